/*
 * Reacts to system and app broadcasts by starting BootService or by opening or closing
 * KeepAliveActivity. Boot completion, REPEATING_STARTUP, screen-on and unlock each start the
 * service. Screen-off opens KeepAliveActivity, and unlock first broadcasts a custom action for
 * that activity to close and then starts the service. The checks are separate ifs on the action
 * string, so only the branch whose string matches runs.
 */
package com.priritra.lunar_notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
    public BootBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // 完成开机启动
            Intent serviceIntent = new Intent(context, BootService.class);
            // Calling startService on a service that is already running creates no second
            // instance; it only calls onStartCommand again.
            context.startService(serviceIntent);
            Log.v("maxsu.Lunar_notice", "BootBroadcastReceiver->onReceive: ACTION_BOOT_COMPLETED to start BootService");
        }
        if (intent.getAction().equals("REPEATING_STARTUP")) {
            Intent serviceIntent = new Intent(context, BootService.class);
            context.startService(serviceIntent);
            Log.v("maxsu.Lunar_notice", "BootBroadcastReceiver->onReceive: REPEATING_STARTUP to start BootService");
        }
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            // 启动保活Activity
            Intent keepAliveIntent = new Intent(context, KeepAliveActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            keepAliveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(keepAliveIntent);
            Log.v("maxsu.Lunar_notice", "BootBroadcastReceiver->onReceive: ACTION_SCREEN_OFF to start KeepAliveActivity");
        }
        if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
            // 关闭保活Activity
            Intent killIntent = new Intent();
            // This is an implicit broadcast with no component set, so it reaches any receiver
            // registered for this action.
            killIntent.setAction("priritra.lunar_notice.KILL_KEEPALIVE_ACTIVITY");
            context.sendBroadcast(killIntent);
            Log.v("maxsu.Lunar_notice", "BootBroadcastReceiver->onReceive: ACTION_USER_PRESENT to finish KeepAliveActivity");

            // 解锁后启动BootService
            Intent serviceIntent = new Intent(context, BootService.class);
            context.startService(serviceIntent);
            Log.v("maxsu.Lunar_notice", "BootBroadcastReceiver->onReceive: ACTION_USER_PRESENT to start BootService");
        }
        if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            // 启动
            Intent serviceIntent = new Intent(context, BootService.class);
            context.startService(serviceIntent);
            Log.v("maxsu.Lunar_notice", "BootBroadcastReceiver->onReceive: ACTION_SCREEN_ON to start BootService");
        }

    }
}
