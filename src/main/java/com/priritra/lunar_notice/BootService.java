/*
 * A long-lived service that keeps the lunar calendar current and posts reminder notifications.
 * Construction schedules a persisted periodic job whose JobSchedulerService restarts this service.
 * onCreate starts a timer thread that ticks every 20 seconds, re-enables the day's reminders
 * during 01:00–01:04, refreshes the calendar when the date changes, and sends MSG_TIMER_NOTICE to
 * a handler that calls Notice. Bound clients get the service itself through BootBinder and share
 * its config and calendarCalc with that thread.
 */
package com.priritra.lunar_notice;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

public class BootService extends Service {

    public BootService() {
        // Field initializers run before this body, so calendarCalc is already built and config is
        // null until here. The app-wide context is used because a service's own context is
        // attached only after construction.
        config = new ConfigLN(LunarNoticeApp.getContext());

        /* 启动JobScheduler, 使 BootService服务休眠一段时间是被唤醒 */
        int JOB_ID = 1;
        // Scheduling again with the same id replaces any existing job, so each new service
        // instance reschedules job 1 rather than adding another job.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(LunarNoticeApp.getContext().getPackageName(), JobSchedulerService.class.getName()));
        builder.setPeriodic(1000 * 60 * 2);// 每X ms执行一次
        builder.setPersisted(true);
        JobScheduler jobScheduler = (JobScheduler) LunarNoticeApp.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
        Log.v("maxsu.Lunar_notice", "BootService->BootService: start JobScheduler(loop 60 seconds)");
    }

    public CalendarCalc calendarCalc = new CalendarCalc(this);
    public ConfigLN config = null;
    Thread timerThread = new Thread(new TimerThread());
    Context activityCtxt = null;
    AlertDialog.Builder builder = null;

    @Override
    public IBinder onBind(Intent intent) {
        return bootBinder;
    }
    private  final  BootBinder bootBinder= new BootBinder();
    public class BootBinder extends Binder{
        public BootService getService(){
            return BootService.this;
        }
    }

    /**
     * Optional listener for month messages; it stays null until a client calls SetCallback, and
     * while null the timer thread skips the message.
     */
    private BootServiceCallbackIf bootServiceCallbackIf = null;
    public void SetCallback(BootServiceCallbackIf callback)
    {
        bootServiceCallbackIf = callback;
    }

    public void SetActivityCtxt(Context context)
    {
        activityCtxt = context;
    }

    public CalendarCalc GetCalendarCalc()
    {
        return calendarCalc;
    }

    public ConfigLN GetConfigLN()
    {
        return config;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so Notice
     * runs there and not on the timer thread.
     */
    public Handler handler = new Handler()
    {
        String oldDay = "";
        public void handleMessage(Message msg)
        {
            if (msg.what == BootServiceCallbackIf.MSG_TIMER_NOTICE)
            {
                Notice();
            }

            super.handleMessage(msg);
        }
    };

    public class TimerThread implements Runnable
    {
        boolean oldFocus = true;
        String oldDay = "";

        public void run()
        {
            // 刚打开程序,初始化当前月历
            calendarCalc.CalcThisMonth();

            try {
                Thread.sleep(1000);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // 刚打开程序,初始化当前月历
            Message message = new Message();
            message.what = BootServiceCallbackIf.MSG_THIS_MONTH;
            if (bootServiceCallbackIf != null)
                bootServiceCallbackIf.SendHandleMessagae(message);

            // 是否需要通知
            if (calendarCalc.isNeedNotice)
            {
                message = new Message();
                message.what = BootServiceCallbackIf.MSG_TIMER_NOTICE;
                handler.sendMessage(message);
            }

            long n = 0;
            while (true) {
                try {
                    Thread.sleep(20000);
                    n++;
                    // The wrap keeps n small, and 20 * n stays well inside a long. After a wrap, n
                    // = 0 also satisfies both modulo checks below.
                    if (n >= 0x7FFFFFFE)
                        n = 0;
                    Calendar calenar = Calendar.getInstance();
                    int h = calenar.get(Calendar.HOUR_OF_DAY);
                    int m = calenar.get(Calendar.MINUTE);
                    // Because the check runs every 20 seconds, the flag is reset and saved about
                    // fifteen times inside the five-minute window.
                    if (h == 1 && m < 5) {
                        config.todayContinueNoticeNeed = true;
                        config.SaveConfig();
                    }
                    /* 定时通知 */
                    if (calendarCalc.isNeedNotice && ((20 * n) % (config.noticeInterval * 60)) == 0) {
                        message = new Message();
                        message.what = BootServiceCallbackIf.MSG_TIMER_NOTICE;
                        handler.sendMessage(message);
                    }
                    //定时刷新,主要用于跨天刷新,否则需要 手动才行
                    if ((n%180) == 0)
                    {
                        Calendar cal = Calendar.getInstance();
                        String year = Integer.toString(cal.get(Calendar.YEAR));
                        String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
                        String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
                        if (!oldDay.equals(day)) {
                            calendarCalc.GetCalendar(year, month, day);
                            oldDay = day;
                        }
                    }
                } catch (InterruptedException e) {
                    // 服务销毁时被中断, 线程结束
                    e.printStackTrace();
                    // Returning ends the thread once onDestroy interrupts it. A Thread cannot be
                    // restarted, so each new service instance gets its own thread.
                    return;
                }
            }
        }
    }

    @Override
    public void onCreate()
    {
        timerThread.start();
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        timerThread.interrupt();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // 线程已启动时会抛出异常, 忽略
            timerThread.start();
        } catch(Exception e)
        {
            ;
        }
        super.onStartCommand(intent, flags, startId);
        Log.v("maxsu.Lunar_notice", "BootService->onStartCommand: send BootService to Service.START_STICKY");
        return Service.START_STICKY;
    }

    public void Notice()
    {
        // Nothing is posted once the user has turned off reminders, or reminders for today.
        if (builder != null || config.todayContinueNoticeNeed == false || config.noticeNeed == false)
            return ;

        // Tapping the notification opens AlertActivity with the current flag and text, where
        // today's reminders can be turned off.
        Intent resultIntent=new Intent(this,AlertActivity.class);
        resultIntent.putExtra("todayContinueNoticeNeed", config.todayContinueNoticeNeed);
        resultIntent.putExtra("noticeContent", calendarCalc.noticeContent);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // but takes these new extras.
        PendingIntent resultPendingIntent=PendingIntent.getActivity(BootService.this,
                0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("农历提醒：");

        // Each \r\n-separated segment of noticeContent becomes one line of the expanded view; text
        // without that separator yields a single line.
        String[] tmpStr = calendarCalc.noticeContent.split("\r\n");
        for (int i=0; i < tmpStr.length; i++)
        {
            inboxStyle.addLine(tmpStr[i]);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("农历提醒")
                .setContentText(calendarCalc.noticeContent)
                .setStyle(inboxStyle)
                .setContentIntent(resultPendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS)
                .setColor(0xFFFF0000);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 replaces any earlier notification with that id, including one posted by
        // NotificationExtend.
        mNotificationManager.notify(1, mBuilder.build());
    }

}
