/*
 * Robolectric tests for the reminder flow. They check that the boot service posts today's reminder
 * and that the alert it opens can switch off today's reminders, which the service then respects.
 * They also check that the service schedules a restart job and that NotificationExtend posts and
 * cancels notification id 1. Each test seeds state through AppHost and reads results from shadowed
 * system services.
 */
package com.priritra.lunar_notice;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh shadow is fetched on each call, so later calls see notifications posted or cancelled
     * since the previous one.
     */
    ShadowNotificationManager Notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void ServicePostsTodaysReminderThatOpensAlert() throws Exception {
        AppHost.AddSolarHoliday("今天节", 0);
        BootService service = AppHost.StartService();

        // Every test looks up id 1; getNotification returns null when nothing with that id is
        // posted.
        Notification notification = Notifications().getNotification(1);
        String lines = Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue(lines, lines.contains("今日： 今天节"));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        // The alert must receive exactly the text the service computed, not a copy rebuilt
        // elsewhere.
        assertEquals(service.calendarCalc.noticeContent, intent.getStringExtra("noticeContent"));
    }

    @Test
    public void AlertStopsTodaysRemindersAndNeedNoticeOffStopsAll() throws Exception {
        AppHost.AddSolarHoliday("今天节", 0);
        BootService service = AppHost.StartService();
        AppHost.HandBinder(service);
        Intent intent = new Intent(app, AlertActivity.class).putExtra("noticeContent", service.calendarCalc.noticeContent);
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, intent).create().get();
        // 服务连上前按钮不可用
        assertFalse(alert.findViewById(R.id.button_Alert).isEnabled());
        // The button is disabled right after creation; idling the main looper runs the queued
        // main-thread work that enables it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.findViewById(R.id.button_Alert).isEnabled());
        assertEquals(service.calendarCalc.noticeContent, ((TextView) alert.findViewById(R.id.textView_Alert)).getText().toString());

        ((CheckBox) alert.findViewById(R.id.checkBox_Alert)).setChecked(true);
        // With the checkbox ticked, the click finishes the alert and writes need="false" into the
        // stored config.
        alert.findViewById(R.id.button_Alert).performClick();
        assertTrue(alert.isFinishing());
        assertTrue(LunarNoticeActivityTest.Config().contains("<today_continue_notice need=\"false\""));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        service.Notice();
        assertEquals(0, Notifications().size());

        // These flags are set on the live config: with noticeNeed false nothing is posted even
        // though today's reminders are back on, and only with both true is one notification
        // posted.
        service.config.todayContinueNoticeNeed = true;
        service.config.noticeNeed = false;
        service.Notice();
        assertEquals(0, Notifications().size());
        service.config.noticeNeed = true;
        service.Notice();
        assertEquals(1, Notifications().size());
    }

    @Test
    public void ServiceSchedulesRestartJob() throws Exception {
        AppHost.StartService();
        // This assumes the restart job is the first pending job.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(1, job.getId());
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());

        // Running the job with null parameters must start BootService again.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        assertEquals(BootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void NotificationExtendShowsAndCancels() {
        NotificationExtend notificationExtend = new NotificationExtend(app, "提醒内容");
        notificationExtend.ShowNotification();
        Notification notification = Notifications().getNotification(1);
        assertEquals("提醒内容", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // ShowNotification also launches LunarNoticeActivity, as the next started activity shows.
        assertEquals(LunarNoticeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        notificationExtend.CancelNotification();
        // Cancelling removes id 1, so the lookup returns null.
        assertNull(Notifications().getNotification(1));
    }
}
