/*
 * Drives LunarNoticeActivity with a real service in Robolectric and checks what the user would
 * see. It covers the HTML page loaded into the WebView, the title, today's cell, month navigation
 * across year boundaries and the detail shown after a click through the JavaScript bridge. It also
 * covers the settings dialog, where added and deleted birthdays and holidays change both
 * config.xml and the grid, and general options are written to the file at once. Cells are located
 * by computing their td_row_column id for a day of the current month.
 */
package com.priritra.lunar_notice;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LunarNoticeActivityTest {

    LunarNoticeActivity activity;

    @Before
    public void Open() throws Exception {
        // The service and its binder must exist before the activity is built, so that its
        // bindService connects to this instance.
        AppHost.HandBinder(AppHost.StartService());
        activity = Robolectric.buildActivity(LunarNoticeActivity.class).setup().get();
        Idle();
    }

    static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String Page() {
        WebView webView = activity.findViewById(R.id.webViewCalendar);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    String Title() {
        return ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString();
    }

    /* 页面里某格的class和内容 */
    String[] Cell(String id) {
        // Captures the class (possibly empty, hence \w*) and the cell content up to the first
        // </td>.
        Matcher m = Pattern.compile("<td id=\"" + id + "\" class=\"(\\w*)\"[^>]*>(.*?)</td>").matcher(Page());
        assertTrue(id, m.find());
        return new String[]{m.group(1), m.group(2)};
    }

    /* 本月某日所在格的id */
    static String CellOf(int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 makes Sunday column 0. A month starting on
        // Wednesday gives first=3, and day 15 gives index 17, id td_3_4.
        int first = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int index = first + day - 1;
        return "td_" + (index / 7 + 1) + "_" + (index % 7 + 1);
    }

    static String Config() throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "lunar_notice/config.xml").toPath()), "UTF-8");
    }

    Dialog OpenSettings() {
        activity.findViewById(R.id.buttonSettings).performClick();
        Idle();
        // The tag "settings" is the one the activity uses when it shows the dialog.
        return ((SettingsDialog) activity.getFragmentManager().findFragmentByTag("settings")).getDialog();
    }

    void CloseSettings() {
        ((SettingsDialog) activity.getFragmentManager().findFragmentByTag("settings")).dismiss();
        Idle();
    }

    @Test
    public void OpeningShowsThisMonthWithToday() {
        Calendar cal = Calendar.getInstance();
        assertEquals(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月", Title());
        // Splitting on id="td_ gives one more piece than there are cells, so 42 cells give 43
        // pieces.
        assertEquals(42, Page().split("id=\"td_").length - 1);
        String[] today = Cell(CellOf(cal.get(Calendar.DAY_OF_MONTH)));
        assertEquals("today", today[0]);
        assertTrue(today[1].startsWith(cal.get(Calendar.DAY_OF_MONTH) + "<br/>"));
    }

    @Test
    public void NextFromDecemberAndPreviousFromJanuaryCrossTheYear() {
        Message message = new Message();
        message.what = BootServiceCallbackIf.MSG_YEAR_MONTH;
        message.arg1 = 2030;
        message.arg2 = 12;
        // Jumps straight to December 2030, so the next click has to cross into January 2031.
        activity.handler.sendMessage(message);
        Idle();
        activity.findViewById(R.id.buttonNextMonth).performClick();
        Idle();
        assertEquals("2031年1月", Title());
        // 2031-1-1是星期三, 2031-1-31是星期五
        assertTrue(Cell("td_1_4")[1].startsWith("1<br/>"));
        assertTrue(Cell("td_5_6")[1].startsWith("31<br/>"));

        // Two clicks go from January 2031 to December 2030 and then November 2030.
        activity.findViewById(R.id.buttonPrevMonth).performClick();
        Idle();
        activity.findViewById(R.id.buttonPrevMonth).performClick();
        Idle();
        assertEquals("2030年11月", Title());
        // 2030-11-1是星期五
        assertTrue(Cell("td_1_6")[1].startsWith("1<br/>"));
    }

    @Test
    public void ClickOnDayShowsItsDetail() {
        WebView webView = activity.findViewById(R.id.webViewCalendar);
        // Calls the object registered under "lunar" directly, the same call a cell's onclick
        // makes.
        LunarNoticeActivity.CalendarJs js = (LunarNoticeActivity.CalendarJs) shadowOf(webView).getJavascriptInterface("lunar");
        Calendar cal = Calendar.getInstance();
        js.ShowDetail(CellOf(1));
        Idle();
        String detail = ((TextView) activity.findViewById(R.id.textViewDetail)).getText().toString();
        assertTrue(detail, detail.contains("公历：" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-1"));
        assertTrue(detail, detail.contains("农历："));

        // td_6_7 is index 41, which would be day 42 − first ≥ 36, so this cell is always padding
        // and its detail is empty.
        js.ShowDetail("td_6_7");
        Idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.textViewDetail)).getText().toString());
    }

    /* 生日、节日表: 添加一行, 填本月的日期, 保存后关闭对话框 */
    String AddRow(int addId, int saveId, int tableId, String... cells) {
        Dialog dialog = OpenSettings();
        dialog.findViewById(addId).performClick();
        // The table child at index 1 is taken as the row that the add button created.
        TableRow row = (TableRow) ((TableLayout) dialog.findViewById(tableId)).getChildAt(1);
        ((EditText) row.getChildAt(0)).setText(cells[0]);
        ((CheckBox) row.getChildAt(1)).setChecked(false);
        // cells[i] goes to row child i+1, because child 1 is the checkbox that is cleared above.
        for (int i = 1; i < cells.length; i++) {
            ((EditText) row.getChildAt(i + 1)).setText(cells[i]);
        }
        dialog.findViewById(saveId).performClick();
        CloseSettings();
        return cells[0];
    }

    void DeleteRow(int saveId, int tableId, String name) {
        Dialog dialog = OpenSettings();
        TableLayout table = dialog.findViewById(tableId);
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (((EditText) row.getChildAt(0)).getText().toString().equals(name)) {
                // The last child of a row is clicked as its delete control before saving.
                row.getChildAt(row.getChildCount() - 1).performClick();
                break;
            }
        }
        dialog.findViewById(saveId).performClick();
        CloseSettings();
    }

    /* 本月里不是今天的一天 */
    static int OtherDay() {
        // Returns 15 or 16, whichever is not today; both exist in every month.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
    }

    @Test
    public void SettingsBirthdayAddedShowsInCalendarAndDeleteRemovesIt() throws Exception {
        Calendar cal = Calendar.getInstance();
        int day = OtherDay();
        AddRow(R.id.buttonAddBirthday, R.id.buttonSaveBirthday, R.id.birthdayTable,
                "小明", "1990", Integer.toString(cal.get(Calendar.MONTH) + 1), Integer.toString(day));
        // The three date fields are saved as one "year-month-day" birthday attribute.
        assertTrue(Config().contains("name=\"小明\" birthday=\"1990-" + (cal.get(Calendar.MONTH) + 1) + "-" + day + "\""));
        String[] cell = Cell(CellOf(day));
        assertEquals("birthday", cell[0]);
        assertTrue(cell[1].endsWith("<br/>小明"));

        DeleteRow(R.id.buttonSaveBirthday, R.id.birthdayTable, "小明");
        assertFalse(Config().contains("小明"));
        assertFalse(Cell(CellOf(day))[1].contains("小明"));

        // 日期的"日"清空后保存: 对话框还能再打开, 月历照常
        AddRow(R.id.buttonAddBirthday, R.id.buttonSaveBirthday, R.id.birthdayTable,
                "小刚", "1990", Integer.toString(cal.get(Calendar.MONTH) + 1), "");
        // The reopened dialog still shows the empty day field, and the grid afterwards still marks
        // today.
        TableRow row = (TableRow) ((TableLayout) OpenSettings().findViewById(R.id.birthdayTable)).getChildAt(1);
        assertEquals("", ((EditText) row.getChildAt(4)).getText().toString());
        CloseSettings();
        assertEquals("today", Cell(CellOf(cal.get(Calendar.DAY_OF_MONTH)))[0]);
    }

    @Test
    public void SettingsHolidayAddedShowsInCalendarAndDeleteRemovesIt() throws Exception {
        Calendar cal = Calendar.getInstance();
        int day = OtherDay();
        // The fields are typed in the same order AddSolarHoliday stores: name, day, "0", "0",
        // month.
        AddRow(R.id.buttonAddHoliday, R.id.buttonSaveHoliday, R.id.holidayTable,
                "植树", Integer.toString(day), "0", "0", Integer.toString(cal.get(Calendar.MONTH) + 1));
        assertTrue(Config().contains("name=\"植树\" day=\"" + day + "\""));
        String[] cell = Cell(CellOf(day));
        assertEquals("festival", cell[0]);
        assertTrue(cell[1].endsWith("<br/>植树"));

        DeleteRow(R.id.buttonSaveHoliday, R.id.holidayTable, "植树");
        assertFalse(Config().contains("植树"));
        assertFalse(Cell(CellOf(day))[1].contains("植树"));
    }

    @Test
    public void SettingsGeneralAreSavedAtOnce() throws Exception {
        Dialog dialog = OpenSettings();
        ((CheckBox) dialog.findViewById(R.id.needNotice)).setChecked(false);
        assertTrue(Config().contains("<notice need=\"false\""));

        Spinner advanceDays = dialog.findViewById(R.id.advance_days);
        advanceDays.setSelection(3);
        Spinner interval = dialog.findViewById(R.id.noticeInterval);
        interval.setSelection(0);
        // Idling lets the spinner selection callbacks run before the file is read; the expected
        // values are the selected items' text.
        Idle();
        String config = Config();
        assertTrue(config, config.contains("advance_days=\"" + advanceDays.getItemAtPosition(3) + "\""));
        assertTrue(config, config.contains("interval=\"" + interval.getItemAtPosition(0) + "\""));
    }
}
