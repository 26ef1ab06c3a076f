/*
 * Tests CalendarCalc through a real BootService: the month grid cells and their classes for
 * February 2024, leap-month and solar-term labels, day details addressed by cell id, lookup of the
 * last day in a time zone with daylight saving, and the notice text built for today and the
 * following days. Grid positions follow Sunday-first columns: index = weekday of the 1st + day −
 * 1, row = index / 7, column = index % 7.
 */
package com.priritra.lunar_notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarCalcTest {

    @Test
    public void MonthGridMarksFestivalAndBirthdayAndGivesDetail() throws Exception {
        BootService service = AppHost.StartService();
        service.config.solar_birthday.add(new String[]{"小红", "1990-2-14"});
        CalendarCalc calc = service.calendarCalc;

        // The arguments are year, month and today's day, all as strings; the result reports
        // success.
        assertTrue(calc.GetCalendar("2024", "2", "1"));
        assertEquals("2024", calc.displayYear);
        assertEquals("2", calc.displayMonth);
        // 2024-2-1是星期四, 2-29是星期四
        assertTrue(calc.calendar[0][3].startsWith("&nbsp;"));
        // A cell holds the day, the zodiac and lunar month, the lunar day, and then a label or
        // &nbsp;.
        assertEquals("1<br/>兔腊月<br/>廿二日<br/>&nbsp;", calc.calendar[0][4]);
        assertTrue(calc.calendar[4][4].startsWith("29<br/>"));
        assertTrue(calc.calendar[5][0].startsWith("&nbsp;"));
        // 表中的节日作标签, 不标颜色
        assertEquals("9<br/>兔腊月<br/>三十日<br/>除夕", calc.calendar[1][5]);
        assertEquals("", calc.color[1][5]);
        assertEquals("10<br/>龙正月<br/>初一日<br/>春节", calc.calendar[1][6]);
        assertEquals("festival", calc.color[1][6]);
        assertEquals("14<br/>龙正月<br/>初五日<br/>小红", calc.calendar[2][3]);
        assertEquals("birthday", calc.color[2][3]);

        // td_2_7 is row 1, column 6, index 13, which is day 13−4+1=10.
        String detail = calc.GetDetail("2024", "2", "td_2_7");
        assertTrue(detail, detail.startsWith("公历：2024-2-10<br/>农历：2024-1-1<br/>星期：星期六<br/>"));
        assertTrue(detail, detail.contains("提醒假日：今日： 春节"));
        assertTrue(calc.GetDetail("2024", "2", "td_3_4").contains("提醒生日：今日： 小红"));
        // td_1_1 is a padding cell before the 1st, so its detail is empty.
        assertEquals("", calc.GetDetail("2024", "2", "td_1_1"));
        // td_4_4 is index 24, day 21. The xiu text ends at 壁水 because the table generator leaves
        // out an animal character that GB2312 cannot encode.
        assertTrue(calc.GetDetail("2024", "2", "td_4_4").contains("廿八星宿：壁水<br/>"));

        // 有夏令时的时区里也查得到月末一天: 2024-4-30是星期二
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // April 2024 starts on Monday, so td_5_3 is index 30, day 30, the last day of the
            // month.
            assertTrue(calc.GetCalendar("2024", "4", "1"));
            assertTrue(calc.GetDetail("2024", "4", "td_5_3").startsWith("公历：2024-4-30<br/>"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void LeapMonthAndSolarTermLabels() throws Exception {
        CalendarCalc calc = AppHost.StartService().calendarCalc;
        // 2023-3-22是闰二月初一, 星期三
        assertTrue(calc.GetCalendar("2023", "3", "1"));
        // March 2023 starts on Wednesday, so the 22nd is at index 3+21=24, row 3, column 3. The
        // leap month is shown as 闰二 without 月.
        assertEquals("22<br/>兔闰二<br/>初一日<br/>&nbsp;", calc.calendar[3][3]);
        // 2024-4-4清明, 星期四; 节气名来自描述列
        assertTrue(calc.GetCalendar("2024", "4", "1"));
        // April 2024 starts on Monday, so the 4th sits at index 4; the solar term counts as a
        // festival and gets that class.
        assertEquals("4<br/>龙二月<br/>廿六日<br/>清明", calc.calendar[0][4]);
        assertEquals("festival", calc.color[0][4]);
    }

    @Test
    public void RemindersForTodayAndAdvanceDays() throws Exception {
        // The holidays are written to config.xml before StartService so the new service reads them
        // when it computes.
        AppHost.AddSolarHoliday("今天节", 0);
        AppHost.AddSolarHoliday("明天节", 1);
        AppHost.AddSolarHoliday("后天节", 2);
        CalendarCalc calc = AppHost.StartService().calendarCalc;

        assertTrue(calc.CalcThisMonth());
        assertTrue(calc.isNeedNotice);
        assertTrue(calc.noticeContent, calc.noticeContent.contains("今日： 今天节"));
        assertTrue(calc.noticeContent, calc.noticeContent.contains("1日后： 明天节"));
        // With the default advance of one day, a holiday two days ahead is left out of the notice.
        assertFalse(calc.noticeContent, calc.noticeContent.contains("后天节"));
    }
}
