/*
 * Main calendar screen, driven by messages on one Handler. onCreate sets up the views and the
 * WebView bridge, then starts and binds BootService; when the connection arrives the activity
 * takes the service's CalendarCalc and ConfigLN, attaches the three buttons and posts
 * MSG_THIS_MONTH. Month navigation, refreshes that the service sends through SendHandleMessagae,
 * and clicks on day cells in the page all reach handleMessage. handleMessage asks CalendarCalc to
 * recompute and then redraws the title and a 6x7 HTML table from its calendar and color arrays.
 * The displayed year and month are stored as strings in CalendarCalc, not in this class.
 */
package com.priritra.lunar_notice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Main screen: the month calendar drawn in a WebView, month navigation, a day's detail and the
 * settings. The calendar and the config are BootService's own objects.
 */
public class LunarNoticeActivity extends AppCompatActivity implements BootServiceCallbackIf {

    /* 月历页面的样式: 节日、生日、今天各用一种颜色 */
    static final String CALENDAR_STYLE = "table{width:100%;border-collapse:collapse;table-layout:fixed}"
            + "th,td{border:1px solid #CCCCCC;text-align:center;font-size:12px}"
            + ".festival{background:#FDE2E2;color:#B00020}"
            + ".birthday{background:#DFF3E0;color:#1B5E20}"
            + ".today{background:#FFE082;color:#000000;font-weight:bold}";

    /**
     * Stays null until the service connects; handleMessage dereferences calendarCalc, so its
     * messages are only posted after onServiceConnected.
     */
    public ConfigLN config = null;
    CalendarCalc calendarCalc = null;
    BootService bootService;
    TextView textViewTitle;
    TextView textViewDetail;
    WebView webViewCalendar;

    /**
     * onServiceConnected is the only place these fields are filled, and the buttons are attached
     * only after that, so no click can reach a null calendarCalc.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bootService = ((BootService.BootBinder)service).getService();
            // Registering this activity as the callback lets the service push MSG_FLASH_CALENDAR
            // and similar messages through SendHandleMessagae.
            bootService.SetCallback(LunarNoticeActivity.this);
            bootService.SetActivityCtxt(LunarNoticeActivity.this);
            calendarCalc = bootService.GetCalendarCalc();
            config = bootService.GetConfigLN();

            /* 按钮在服务连上后才可用 */
            Button button = findViewById(R.id.buttonPrevMonth);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowMonth(-1);
                }
            });
            button = findViewById(R.id.buttonNextMonth);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowMonth(1);
                }
            });
            button = findViewById(R.id.buttonSettings);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SettingsDialog().show(getFragmentManager(), "settings");
                }
            });

            // 显示当前月
            Message message = new Message();
            // Posting instead of calling CalcThisMonth directly lets the first calendar be drawn
            // on a later pass of the main loop, after the listeners are in place.
            message.what = MSG_THIS_MONTH;
            handler.sendMessage(message);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * A Handler created without a Looper argument is bound to the thread that constructs the
     * activity, the main thread, so work sent from the JavaScript thread or the service runs where
     * views may be touched.
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // 显示的月份是当前月时标出今天
            String today = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            switch (msg.what) {
                case MSG_THIS_MONTH:
                    // CalcThisMonth also sets displayYear and displayMonth to the current month,
                    // which ShowCalendar and ShowMonth then read.
                    calendarCalc.CalcThisMonth();
                    ShowCalendar();
                    break;
                case MSG_YEAR_MONTH:
                    // The month arrives in arg1 (year) and arg2 (month) as ints and is converted
                    // to strings, because CalendarCalc takes strings.
                    calendarCalc.GetCalendar(Integer.toString(msg.arg1), Integer.toString(msg.arg2), today);
                    ShowCalendar();
                    break;
                case MSG_FLASH_CALENDAR:
                    // 设置可能已改变, 重算显示的月份
                    calendarCalc.GetCalendar(calendarCalc.displayYear, calendarCalc.displayMonth, today);
                    ShowCalendar();
                    break;
                case MSG_SHOW_DETAIL:
                    // msg.obj is a cell id such as "td_2_7"; for a padding cell GetDetail returns
                    // "", which clears the detail text.
                    textViewDetail.setText(Html.fromHtml(calendarCalc.GetDetail(calendarCalc.displayYear,
                            calendarCalc.displayMonth, (String)msg.obj)));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called from the page when a cell is clicked; it runs off the UI thread, so it only posts.
     */
    public class CalendarJs {
        @JavascriptInterface
        public void ShowDetail(String dayId) {
            Message message = new Message();
            message.what = MSG_SHOW_DETAIL;
            message.obj = dayId;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lunar_notice);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDetail = findViewById(R.id.textViewDetail);
        webViewCalendar = findViewById(R.id.webViewCalendar);
        webViewCalendar.getSettings().setJavaScriptEnabled(true);
        // The name "lunar" must match the lunar.ShowDetail(this.id) call in each cell's onclick
        // attribute.
        webViewCalendar.addJavascriptInterface(new CalendarJs(), "lunar");

        /* 启动并绑定bootService, 启动后退出界面服务仍运行 */
        Intent intent = new Intent(this, BootService.class);
        startService(intent);
        // BIND_AUTO_CREATE creates the service if it is not yet running; the earlier startService
        // keeps it alive after this bind is released.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate; the started service keeps running.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void SendHandleMessagae(Message msg) {
        handler.sendMessage(msg);
    }

    /* 显示前后月份, 12月的下一月是下一年1月 */
    void ShowMonth(int offset) {
        // Example: on 2031-1 with offset -1 the month becomes 0, wraps to 12, and the year drops
        // to 2030; on 2030-12 with offset +1 the month becomes 13 and wraps to 2031-1.
        int year = Integer.parseInt(calendarCalc.displayYear);
        int month = Integer.parseInt(calendarCalc.displayMonth) + offset;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        Message message = new Message();
        message.what = MSG_YEAR_MONTH;
        message.arg1 = year;
        message.arg2 = month;
        handler.sendMessage(message);
    }

    /* 标题和月历表格: 每格id为td_行_列(从1起), class为节日/生日/今天 */
    void ShowCalendar() {
        textViewTitle.setText(calendarCalc.displayYear + "年" + calendarCalc.displayMonth + "月");

        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/><style>");
        html.append(CALENDAR_STYLE).append("</style></head><body><table>");
        html.append("<tr><th>日</th><th>一</th><th>二</th><th>三</th><th>四</th><th>五</th><th>六</th></tr>");
        // Six rows of seven give 42 cells. The latest possible last day is a 31st in a month
        // starting on Saturday, at index 6+30=36, so every month fits.
        for (int i = 0; i < 6; i++) {
            html.append("<tr>");
            for (int j = 0; j < 7; j++) {
                // Ids are 1-based: i=1, j=6 gives "td_2_7", the Saturday of the second row, the
                // form GetDetail receives back.
                html.append("<td id=\"td_").append(i + 1).append("_").append(j + 1)
                        .append("\" class=\"").append(calendarCalc.color[i][j])
                        .append("\" onclick=\"lunar.ShowDetail(this.id)\">")
                        .append(calendarCalc.calendar[i][j]).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table></body></html>");
        // The base URL is null; the encoding passed here matches the page's utf-8 meta tag, so the
        // Chinese text displays correctly.
        webViewCalendar.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }
}
