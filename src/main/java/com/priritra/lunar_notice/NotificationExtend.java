/*
 * Posts or cancels a simple reminder notification with fixed id 1, the same id BootService.Notice
 * uses, so each class replaces or removes the other's notification. ShowNotification also opens
 * LunarNoticeActivity directly before posting.
 */
package com.priritra.lunar_notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationExtend {
    private Context context;
    private String noticeContent;
    public boolean todayContinueNotice = true;

    public NotificationExtend(Context context, String noticeContent)
    {
        this.context = context;
        this.noticeContent = noticeContent;
    }

    public void ShowNotification()
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification.Builder(context)
                .setContentTitle("提醒")
                .setContentText(noticeContent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        notification.tickerText = noticeContent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_SOUND;

        try {
            // The same intent is used twice: startActivity opens the screen now, and the
            // PendingIntent reopens it on tap. NEW_TASK is needed when context is not an Activity.
            Intent intent = new Intent(context, LunarNoticeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pi;
            manager.notify(1, notification);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void CancelNotification()
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Cancels whichever notification currently holds id 1, no matter which class posted it.
        manager.cancel(1);
    }
}
