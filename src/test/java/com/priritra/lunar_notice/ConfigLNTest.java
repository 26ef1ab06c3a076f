/*
 * Tests ConfigLN against config.xml on Robolectric's external storage. The first construction
 * creates the file with the default holidays and settings, and a saved change is read back by a
 * new instance, while the email password is left out of the file. GetHolidayName matches lunar
 * dates, solar terms and weekday rules such as the nth weekday of a month. GetBirthdayName treats
 * a leap lunar month as different from the ordinary month and returns "..." when two birthdays
 * fall on one day. Both return the name or null and append a notice line, whose wording depends on
 * the final boolean.
 */
package com.priritra.lunar_notice;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigLNTest {

    static ConfigLN NewConfig() {
        return new ConfigLN(RuntimeEnvironment.getApplication());
    }

    @Test
    public void FirstRunCopiesDefaultAndSavedChangeIsReadBack() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "lunar_notice/config.xml");
        // No config.xml is expected before the first ConfigLN; the constructor is what creates it.
        assertFalse(file.exists());
        ConfigLN config = NewConfig();
        assertTrue(file.exists());
        assertEquals("春节", config.lunar_holiday.get(0)[0]);
        assertEquals("母亲节", config.solar_holiday.get(config.solar_holiday.size() - 1)[0]);
        assertTrue(config.noticeNeed);
        assertEquals(1, config.noticeAdvance_days);
        assertEquals(120, config.noticeInterval);

        config.noticeAdvance_days = 3;
        config.todayContinueNoticeNeed = false;
        config.lunar_birthday.add(new String[]{"小明", "2000-闰4-8"});
        config.emailPassword = "mima123";
        assertTrue(config.SaveConfig());
        // 邮箱密码不写进外部存储上的config.xml
        assertFalse(LunarNoticeActivityTest.Config().contains("mima123"));

        // A fresh instance rereads the saved data. The password still comes back even though
        // config.xml does not contain it.
        ConfigLN reread = NewConfig();
        assertEquals(3, reread.noticeAdvance_days);
        assertFalse(reread.todayContinueNoticeNeed);
        assertEquals("2000-闰4-8", reread.lunar_birthday.get(0)[1]);
        assertEquals(0, reread.solar_birthday.size());
        assertEquals("mima123", reread.emailPassword);
        assertEquals(config.lunar_holiday.size(), reread.lunar_holiday.size());
        assertEquals(config.solar_holiday.size(), reread.solar_holiday.size());
    }

    @Test
    public void HolidaysMatchByLunarDateSolarTermAndWeekday() {
        ConfigLN config = NewConfig();
        StringBuilder notice = new StringBuilder();
        // The arguments are the solar year, month and day, the lunar year, month and day, the
        // solar term or null, the notice buffer and a flag; true gives "今日：" and false gives
        // "1日后：".
        assertEquals("春节", config.GetHolidayName("2024", "2", "10", "2024", "1", "1", null, notice, true));
        assertTrue(notice.toString().startsWith("今日： 春节： 农历1月1日。"));
        // 闰月不是同一个月
        assertNull(config.GetHolidayName("2020", "6", "25", "2020", "闰5", "5", null, new StringBuilder(), true));

        notice = new StringBuilder();
        assertEquals("清明", config.GetHolidayName("2024", "4", "4", "2024", "2", "26", "清明", notice, false));
        assertTrue(notice.toString().startsWith("1日后： 清明"));
        // A solar term that matches no configured holiday gives null.
        assertNull(config.GetHolidayName("2024", "3", "20", "2024", "2", "11", "春分", new StringBuilder(), true));

        // 母亲节: 五月第二个星期日
        assertEquals("母亲节", config.GetHolidayName("2026", "5", "10", "2026", "3", "24", null, new StringBuilder(), true));
        assertEquals("母亲节", config.GetHolidayName("2022", "5", "8", "2022", "4", "8", null, new StringBuilder(), true));
        assertNull(config.GetHolidayName("2026", "5", "3", "2026", "3", "17", null, new StringBuilder(), true));
        assertEquals("国庆节", config.GetHolidayName("2026", "10", "1", "2026", "8", "21", null, new StringBuilder(), true));
        // 感恩节: 十一月第四个星期四; 2026-11-1是星期日, 第四个星期四是26日
        config.solar_holiday.add(new String[]{"感恩节", "0", "4", "4", "11"});
        assertEquals("感恩节", config.GetHolidayName("2026", "11", "26", "2026", "10", "18", null, new StringBuilder(), true));
        // The 19th is the third Thursday, one week early, so it does not match.
        assertNull(config.GetHolidayName("2026", "11", "19", "2026", "10", "11", null, new StringBuilder(), true));
    }

    @Test
    public void BirthdaysMatchLeapMonthAndCollide() {
        ConfigLN config = NewConfig();
        config.lunar_birthday.add(new String[]{"小明", "2000-闰4-8"});
        config.solar_birthday.add(new String[]{"小红", "2001-5-20"});
        // Ordinary month 4 does not match a birthday stored in leap month 4.
        assertNull(config.GetBirthdayName("2026", "5", "24", "2026", "4", "8", new StringBuilder(), true));

        StringBuilder notice = new StringBuilder();
        assertEquals("小明", config.GetBirthdayName("2028", "6", "1", "2028", "闰4", "8", notice, true));
        // The age uses the current year minus the birth year, not the queried year 2028.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        assertEquals("今日： 小明： 农历2000-闰4-8日生，今年" + age + "岁。\r\n", notice.toString());

        // 同一天两个生日只显示"..."
        notice = new StringBuilder();
        // The solar birthday on 5-20 and the leap-month lunar birthday both match, so the name
        // becomes "..." while both notice lines are still appended.
        assertEquals("...", config.GetBirthdayName("2028", "5", "20", "2028", "闰4", "8", notice, false));
        assertTrue(notice.toString().contains("1日后： 小明"));
        assertTrue(notice.toString().contains("1日后： 小红"));
    }
}
