/*
 * Orders JNDI directory entries by a comma-separated list of attribute keys, each key optionally
 * followed by a direction word. The constructor splits that spec once, and compare walks the keys
 * in order, returning the first non-equal result. A key named dn is compared by its
 * comma-separated parts in compareDn, and any other key by plain string order.
 */
package sysview.zhiren.ldap;

import java.util.Comparator;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import sysview.zhiren.function.SvString;

public class SvCmpareAttributes implements Comparator {
    private final int GT = 1;
    private final int LT = -1;
    private final int EQ = 0; // less than greater than equal to

    /**
     * One entry per key from the constructor's spec.
     */
    private String[] tokens = null;

    public SvCmpareAttributes(final String order) {
        tokens = SvString.split(order, ',');
    }

    public int compare(Object attr1, Object attr2) {
        Attributes a1 = (Attributes) attr1;
        Attributes a2 = (Attributes) attr2;
        String attrName;
        boolean asc;
        String val1, val2;
        try {
            for (int i = 0; i < tokens.length; i++) {
                attrName = SvString.left(tokens[i].trim(), ' ');
                // Ascending only when the text lastRight returns for the trimmed token equals asc
                // ignoring case; any other text gives descending.
                asc = SvString.lastRight(tokens[i].trim(), ' ').equalsIgnoreCase("asc");
                Attribute attri1 = a1.get(attrName);
                Attribute attri2 = a2.get(attrName);
                // An entry with neither value gives no decision on this key, so the next key
                // decides.
                if (attri1 == null && attri2 == null) {
                    continue;
                }
                else if (attri1 == null && attri2 != null) {
                    // An entry missing the attribute sorts before one that has it when ascending,
                    // and after it when descending.
                    return asc ? LT : GT;
                }
                else if (attri1 != null && attri2 == null) {
                    return asc ? GT : LT;
                }
                // A value is a String in Unicode mode and raw bytes (byte[]) in Big5 mode. Any
                // exception ends the whole comparison as equal.
                Object o1 = attri1.get(), o2 = attri2.get();
                val1 = (o1 instanceof byte[]) ? new String((byte[]) o1) : (String) o1;
                val2 = (o2 instanceof byte[]) ? new String((byte[]) o2) : (String) o2;
                int compareResult = EQ;
                if (attrName.equalsIgnoreCase("dn")) {
                    compareResult = asc ? compareDn(val1, val2) : compareDn(val2, val1);
                }
                else {
                    // Descending order comes from swapping the arguments instead of negating the
                    // result.
                    compareResult = asc ? val1.compareTo(val2) : val2.compareTo(val1);
                }
                if (compareResult != EQ) { // 如果比较结果不为相等
                    return compareResult;
                }
            }
        }
        catch (NamingException ne) {
        } catch (Exception e) {
        }
        return EQ;
    }

    private int compareDn(final String dn1, final String dn2) {
        try {
            String[] tdn1 = SvString.split(dn1, ',');
            String[] tdn2 = SvString.split(dn2, ',');

            // Compares parts at the same index, from the shorter array's last index down to 0. For
            // example, "cn=a,o=x" against "cn=b,o=x,c=y" checks index 1 ("o=x", equal), then index
            // 0, and returns a negative value.
            for (int i = (tdn1.length < tdn2.length ? tdn1.length : tdn2.length) - 1; i >= 0; --i) {
                final int compareTo = tdn1[i].compareTo(tdn2[i]);
                if (compareTo != EQ) {
                    return compareTo;
                }
            }
            // When every shared index matches, the DN with fewer parts sorts first.
            if (tdn1.length == tdn2.length) {
                return EQ;
            }
            else if (tdn1.length < tdn2.length) {
                return LT;
            }
            else {
                return GT;
            }
        }
        catch (Exception e) {
            return EQ;
        }
    }

}
