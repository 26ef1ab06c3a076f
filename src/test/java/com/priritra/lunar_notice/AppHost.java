/*
 * Test helpers that stand in for the system around BootService. StartService builds and creates a
 * real service under Robolectric and waits until its calculation thread has computed the month and
 * posted its first messages. HandBinder registers that service's binder, so a later bindService
 * from LunarNoticeActivity connects to the same instance. AddSolarHoliday writes an extra holiday
 * into config.xml and must run before the service that should read it is started. The tests call
 * StartService and then HandBinder before building the activity.
 */
package com.priritra.lunar_notice;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试里代替系统的部分: 建立真实的BootService, 把它的binder交给bindService.
 */
final class AppHost {

    /* 建立BootService并等计时线程算完本月、发出第一批消息 */
    static BootService StartService() throws InterruptedException {
        BootService service = Robolectric.buildService(BootService.class).create().get();
        long end = System.currentTimeMillis() + 30000;
        // Polls isFinished every 50 ms and gives up after 30 seconds without failing, leaving the
        // assertions in the calling test to report the problem.
        while (!service.calendarCalc.isFinished && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra 1.5 seconds let the thread post its messages; idle() then runs them on the
        // main looper.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /* Robolectric不会为bindService建立服务: 交出真实服务的binder */
    static void HandBinder(BootService service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BootService.class), service.onBind(null));
    }

    /* 在config.xml里加阳历节日, 日期为今天加offset天 */
    static void AddSolarHoliday(String name, int offset) {
        ConfigLN config = new ConfigLN(RuntimeEnvironment.getApplication());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar.add carries across month ends, so an offset of 1 on the 31st stores day 1 with
        // the following month. The two "0" fields give a fixed-date holiday, the same row shape
        // the settings test types in.
        config.solar_holiday.add(new String[]{name, Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), "0", "0",
                Integer.toString(cal.get(Calendar.MONTH) + 1)});
        config.SaveConfig();
    }
}
