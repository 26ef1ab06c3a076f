/*
 * Shows an activity whose window is one pixel at the top-left corner and keeps it open until a
 * broadcast with the action priritra.lunar_notice.KILL_KEEPALIVE_ACTIVITY arrives. onCreate
 * shrinks the window and registers the receiver, and onDestroy unregisters it, so the registration
 * lasts as long as the activity.
 */
package com.priritra.lunar_notice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 保活Activity: started on screen off, a 1x1-pixel window with no content; it finishes when
 * BootBroadcastReceiver sends the kill action on unlock.
 */
public class KeepAliveActivity extends Activity {

    /**
     * The receiver only calls finish(); the resulting onDestroy is what removes the receiver
     * again.
     */
    BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("maxsu.Lunar_notice", "KeepAliveActivity->onReceive: finish");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 1像素窗口 */
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        // The attributes object is edited and then passed back to setAttributes, which applies the
        // one-pixel size and the zero offset from the START|TOP corner.
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);

        registerReceiver(killReceiver, new IntentFilter("priritra.lunar_notice.KILL_KEEPALIVE_ACTIVITY"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; without it Android reports a
        // leaked receiver when the activity is destroyed.
        unregisterReceiver(killReceiver);
        super.onDestroy();
    }
}
