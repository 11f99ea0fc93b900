/*
 * Shifts dates by whole days, formats and parses them with SimpleDateFormat patterns, and turns a
 * Republic-of-China calendar date string into a formatted Gregorian date. Parsing failures do not
 * throw: they return null and store the message in the shared static errorMsg, which getErrorMsg
 * reads.
 */
package sysview.zhiren.function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SvDate {
    /**
     * Holds only the latest failure message; successful calls leave it unchanged.
     */
    protected static String errorMsg = "";
    public static String getErrorMsg() {
        return errorMsg;
    }

     // 日期加减法
    public static Date addDays(int days, Date date){
        // A day is counted as exactly 86,400,000 ms, so days=2 adds 172,800,000 ms and the
        // wall-clock time can move across a daylight-saving change.
        long t = date.getTime() + (1000L*60*60*24) * days;
        return new Date(t);
    }
    public static Date subDays(int days, Date date){
        long t = date.getTime() - (1000L*60*60*24) * days;
        return new Date(t);
    }

    public static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        return f.format(date);
    }

    // 当前日期
    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    // 字串转成日期
    public static Date toDate(String strDate, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            return f.parse(strDate);
        } catch (ParseException e) {
            errorMsg = "SvDate.toDate error: " + e.toString();
        }
        return null;
    }

    /**
     * 转换中华民国纪年为西元日期（民国年 + 1911）
     * @param strDate 中华民国時間， 格式：中華/民國 999 年 9 月 9 日
     * @param pattern 目的格式:  yyyy-M-d
     * @return 格式化后的日期字串，失败时为 null
     */
    public static String parseChinaTime(String strDate, String pattern) {
        try {
            String[] China_Title = {"\u4e2d\u83ef\u6c11\u570b", "\u6c11\u570b"};
            int chinaIdx = 0;
            // Tries each title in order; on a match chinaIdx points just past it, otherwise it
            // stays 0 and the whole string is parsed.
            for (int i = 0; i < China_Title.length; i++) {
                chinaIdx = strDate.indexOf(China_Title[i]);
                if (chinaIdx >= 0) {
                    chinaIdx += China_Title[i].length();
                    break;
                } else {
                    chinaIdx = 0;
                }
            }
            // Year 99 becomes 99+1911 = 2010, passed as 110; the month is made zero-based.
            String parts[] = SvString.parse(strDate.substring(chinaIdx),
                                    "? \u5e74 ? \u6708 ? \u65e5");
            // Date 的年份以 1900 为基准
            return format(new Date((int)SvNumber.cn2l(parts[0]) + 1911 - 1900,
                                   (int)SvNumber.cn2l(parts[1]) - 1,
                                   (int)SvNumber.cn2l(parts[2])), pattern);
        } catch (Exception e) {
            errorMsg = "SvDate.parseChinaTime error: " + e.toString();
        }
        return null;
    }
}
