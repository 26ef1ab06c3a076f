package com.priritra.lunar_notice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Application named in the manifest: keeps the application context for the static getContext()
 * and registers the screen receiver.
 */
public class LunarNoticeApp extends Application {

    private static Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        /* 屏幕广播只发给代码中注册的接收者 */
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(new BootBroadcastReceiver(), filter);
        Log.v("maxsu.Lunar_notice", "LunarNoticeApp->onCreate: register screen receiver");
    }

    public static Context getContext() {
        return context;
    }
}
