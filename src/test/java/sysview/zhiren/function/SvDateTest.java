/*
 * Checks SvDate date arithmetic, formatting and ROC-calendar parsing, including the contract that
 * bad input returns null and sets an error message.
 */
package sysview.zhiren.function;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class SvDateTest {
    @Test
    void addsSubtractsFormatsAndParses() {
        Date d = SvDate.toDate("2011-03-05", "yyyy-MM-dd");
        // March 2011 has 31 days, so 30 days after the 5th is April 4; 7 days before is February
        // 26 in a non-leap year.
        assertEquals("2011-04-04", SvDate.format(SvDate.addDays(30, d), "yyyy-MM-dd"));
        assertEquals("2011-02-26", SvDate.format(SvDate.subDays(7, d), "yyyy-MM-dd"));
        assertNull(SvDate.toDate("5/3/2011", "yyyy-MM-dd"));
        assertTrue(SvDate.getErrorMsg().startsWith("SvDate.toDate error"));
    }

    @Test
    void rocDatesInDigitsAndChineseNumerals() {
        // Each expected year is the ROC year plus 1911, e.g. 100 + 1911 = 2011. The M and d
        // patterns drop leading zeros.
        assertEquals("2011-3-5", SvDate.parseChinaTime("民國 100 年 3 月 5 日", "yyyy-M-d"));
        assertEquals("2010-12-31", SvDate.parseChinaTime("中華民國九十九年十二月三十一日", "yyyy-M-d"));
        assertEquals("2011-3-5", SvDate.parseChinaTime("一〇〇年三月五日", "yyyy-M-d"));
        assertEquals("2016-2-10", SvDate.parseChinaTime("民國一百零五年兩月十日", "yyyy-M-d"));
    }

    @Test
    void badRocDateGivesNull() {
        assertNull(SvDate.parseChinaTime("民國 100 年 3 月", "yyyy-M-d"));
        assertTrue(SvDate.getErrorMsg().startsWith("SvDate.parseChinaTime error"));
        assertNull(SvDate.parseChinaTime("民國 abc 年 3 月 5 日", "yyyy-M-d"));
        assertTrue(SvDate.getErrorMsg().contains("NumberFormatException"));
    }
}
