/*
 * Provides static string helpers: literal splitting that keeps empty pieces, the text before or
 * after the first or last occurrence of a character, literal replacement, and field extraction by
 * pattern. parse matches the pattern's tokens in order against a position that moves forward
 * through the text. It reports failure through the shared static errorMsg, which getErrorMsg
 * returns and which a later success does not reset.
 */
package sysview.zhiren.function;

import java.util.ArrayList;
import java.util.List;

public class SvString {
    /**
     * Shared by every caller in the process, so a later failure overwrites an earlier message.
     */
    protected static String errorMsg = "";
    public static String getErrorMsg() {
        return errorMsg;
    }

    // 按分隔字符切开, 保留空字串, 不去空白
    public static String[] split(String s, int ch) {
        return split(s, String.valueOf((char) ch));
    }

    public static String[] split(String s, String sep) {
        if (s == null)
            return null;
        List<String> list = new ArrayList<String>();
        int start = 0, idx;
        // split("a,,b", ",") yields a, an empty string and b; a string without the separator
        // yields a one-element array holding the whole string.
        while ((idx = s.indexOf(sep, start)) >= 0) {
            list.add(s.substring(start, idx));
            start = idx + sep.length();
        }
        list.add(s.substring(start));
        return list.toArray(new String[list.size()]);
    }

    // 第一个 ch 之前 / 之后的字串
    public static String left(String s, int ch) {
        return before(s, s.indexOf(ch));
    }

    public static String right(String s, int ch) {
        return after(s, s.indexOf(ch));
    }

    // 最后一个 ch 之前 / 之后的字串
    public static String lastLeft(String s, int ch) {
        return before(s, s.lastIndexOf(ch));
    }

    public static String lastRight(String s, int ch) {
        return after(s, s.lastIndexOf(ch));
    }

    // idx 为 -1 (找不到) 时, 之前为整个字串, 之后为空字串
    private static String before(String s, int idx) {
        return idx < 0 ? s : s.substring(0, idx);
    }

    private static String after(String s, int idx) {
        return idx < 0 ? "" : s.substring(idx + 1);
    }

    // split 所得的第一段 / 最后一段
    public static String first(String s, int ch) {
        return left(s, ch);
    }

    public static String last(String s, int ch) {
        // Without this check lastRight would return the empty string. With it, last("abc", '.')
        // gives abc, the single piece split would return, and last("a.b.c", '.') gives c.
        return s.indexOf(ch) < 0 ? s : lastRight(s, ch);
    }

    // 全部替换, 按纯文字处理
    public static String replace(String s, String oldText, String newText) {
        return s.replace(oldText, newText);
    }

    public static String[] parse(String text, String pattern) {
        return parse(text, pattern, ' ', '?', false);
    }

    public static String[] parseIgnoreCase(String text, String pattern) {
        return parse(text, pattern, ' ', '?', true);
    }

    public static String[] parse(String text, String pattern, char sep, char wild) {
        return parse(text, pattern, sep, wild, false);
    }

    /**
     * 按样式取值: 样式以 sep 切成记号(空记号略过), 等于 wild 的记号取值, 其余须依序出现在 text 中。
     * 取值为前一记号之后至下一记号首次出现处(最后一个记号时至结尾)的文字, 去除前后空白。
     * @return 依序的取值, 记号找不到时为 null
     */
    private static String[] parse(String text, String pattern, char sep, char wild, boolean ignoreCase) {
        String w = String.valueOf(wild);
        List<String> results = new ArrayList<String>();
        // Example: pattern "? 年 ? 月" on "100 年 3 月". The first ? sets start to 0, 年 is found at 4
        // and yields 100, and pos becomes 5. The second ? sets start to 5, and 月 is found at 8,
        // yielding 3.
        int pos = 0, start = -1; // start: 待取值的起点
        for (String token : split(pattern, sep)) {
            if (token.length() == 0)
                continue;
            if (token.equals(w)) {
                // Two wild tokens in a row only reset start, so together they produce one value.
                start = pos;
                continue;
            }
            int idx = indexOf(text, token, pos, ignoreCase);
            if (idx < 0) {
                errorMsg = "SvString.parse error: \"" + token + "\" not found in " + text;
                return null;
            }
            if (start >= 0)
                results.add(text.substring(start, idx).trim());
            // A literal token that has no wild token before it is matched and skipped without
            // adding a value.
            start = -1;
            pos = idx + token.length();
        }
        // A trailing wild token takes the rest of the text.
        if (start >= 0)
            results.add(text.substring(start).trim());
        return results.toArray(new String[results.size()]);
    }

    private static int indexOf(String text, String token, int from, boolean ignoreCase) {
        if (!ignoreCase)
            return text.indexOf(token, from);
        // The case-insensitive search compares one region at a time because String.indexOf has no
        // such option.
        for (int i = from; i + token.length() <= text.length(); i++)
            if (text.regionMatches(true, i, token, 0, token.length()))
                return i;
        return -1;
    }
}
