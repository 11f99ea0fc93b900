import sysview.zhiren.function.SvDate;
import sysview.zhiren.io.zip.SvZIP;

/**
 * Zips a folder, lists the zip, and turns a ROC date into an AD date.
 * Arguments: folder zipFile rocDate, e.g. docs /tmp/docs.zip "民國 100 年 3 月 5 日"
 */
public class ZipAndDate {
    public static void main(String[] args) {
        if (!SvZIP.zip(args[0], args[1])) {
            System.out.println("zip failed: " + SvZIP.getErrorMsg());
        } else {
            String[] names = SvZIP.list(args[1]);
            if (names == null)
                System.out.println("list failed: " + SvZIP.getErrorMsg());
            else
                for (String name : names)
                    System.out.println(name);
        }
        String ad = SvDate.parseChinaTime(args[2], "yyyy-MM-dd");
        System.out.println(ad != null ? ad : "date failed: " + SvDate.getErrorMsg());
    }
}
