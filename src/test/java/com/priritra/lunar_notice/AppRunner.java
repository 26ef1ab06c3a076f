/*
 * Runs the app in Robolectric the way a launcher would. It starts the real service, hands over its
 * binder, opens the activity and lets the main looper run the connection and the first
 * MSG_THIS_MONTH. It then prints the title and the 6x7 grid from CalendarCalc's arrays and saves
 * the last HTML page loaded into the WebView to target/calendar.html.
 */
package com.priritra.lunar_notice;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动程序(不在普通测试中运行): 像桌面启动器那样打开LunarNoticeActivity, 打印标题和月历,
 * 并把页面写到target/calendar.html. Run with: mvn test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void Start() throws Exception {
        AppHost.HandBinder(AppHost.StartService());
        // setup() takes the activity to resumed; the service connection and the first draw only
        // happen when the main looper is idled afterwards.
        LunarNoticeActivity activity = Robolectric.buildActivity(LunarNoticeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(((TextView) activity.findViewById(R.id.textViewTitle)).getText());
        System.out.println("日\t一\t二\t三\t四\t五\t六");
        CalendarCalc calc = activity.calendarCalc;
        for (int i = 0; i < 6; i++) {
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < 7; j++) {
                // Strips the &nbsp; padding and turns <br/> into spaces, so
                // "1<br/>兔腊月<br/>廿二日<br/>&nbsp;" prints as "1 兔腊月 廿二日" and an empty padding cell
                // prints as "-".
                String cell = calc.calendar[i][j].replace("&nbsp;", "").replace("<br/>", " ").trim();
                String mark = calc.color[i][j].isEmpty() ? "" : "[" + calc.color[i][j] + "]";
                row.append(cell.isEmpty() ? "-" : cell + mark).append('\t');
            }
            System.out.println(row.toString().trim());
        }
        // This is the HTML string that ShowCalendar passed to loadDataWithBaseURL.
        String page = shadowOf((WebView) activity.findViewById(R.id.webViewCalendar)).getLastLoadDataWithBaseURL().data;
        Files.write(new File("target/calendar.html").toPath(), page.getBytes("UTF-8"));
        System.out.println("page: target/calendar.html");
    }
}
