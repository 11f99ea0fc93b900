/*
 * Converts a numeral written in ASCII digits or Chinese characters to a long. Chinese input is
 * read left to right with three running values: number collects digits, section collects tens,
 * hundreds and thousands, and total collects every part closed by 萬 or 億.
 */
package sysview.zhiren.function;

public class SvNumber {
    private static final String DIGITS = "〇一二三四五六七八九";

    /**
     * 阿拉伯数字或中文数字转成 long, 例: "100", "一百", "一〇〇", "一百零五", "一萬零一"
     * 没有单位的一串数字逐位读出。
     * @throws NumberFormatException 不是数字时
     */
    public static long cn2l(String s) {
        // All-ASCII input goes straight to Long.parseLong, which also throws NumberFormatException
        // when the value is too large for a long.
        if (s.matches("[0-9]+"))
            return Long.parseLong(s);
        if (s.length() == 0)
            throw new NumberFormatException("not a number: " + s);
        long total = 0, section = 0, number = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = DIGITS.indexOf(c);
            if (c == '零') d = 0;
            if (c == '兩' || c == '两') d = 2;
            int unit = "十百千".indexOf(c);
            if (d >= 0) {
                // Digits with no unit between them are joined, so 一〇〇 builds number as 1, then 10,
                // then 100.
                number = number * 10 + d;
            } else if (unit >= 0) {
                // "十二" 的十前面没有数字, 视为一十
                section += (number == 0 ? 1 : number) * (long) Math.pow(10, unit + 1);
                number = 0;
            } else if (c == '萬' || c == '万') {
                total += (section + number) * 10000L;
                section = number = 0;
            } else if (c == '億' || c == '亿') {
                // 億 multiplies everything read so far, including any 萬 part already added to
                // total.
                total = (total + section + number) * 100000000L;
                section = number = 0;
            } else {
                throw new NumberFormatException("not a number: " + s);
            }
        }
        return total + section + number;
    }
}
