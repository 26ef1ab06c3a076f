/*
 * Checks BootBroadcastReceiver's dispatch through Robolectric's record of started services and
 * activities. Boot, the repeating startup action, screen on and user present each start
 * BootService. Screen off starts KeepAliveActivity instead, and an unknown action starts nothing.
 * The other tests check that user present finishes a running KeepAliveActivity and that a
 * broadcast reaches the receiver registered by LunarNoticeApp.
 */
package com.priritra.lunar_notice;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    String NextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Each call takes the next recorded start, so every assertion sees only the start caused
        // by the action just sent; null means nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void ActionsStartServiceOrKeepAlive() {
        BootBroadcastReceiver receiver = new BootBroadcastReceiver();
        // All four actions are expected to start BootService.
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, "REPEATING_STARTUP", Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT};
        for (String action : actions) {
            receiver.onReceive(app, new Intent(action));
            assertEquals(action, BootService.class.getName(), NextStartedService());
        }

        // Screen off must start no service, only the keep-alive activity.
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(NextStartedService());
        assertEquals(KeepAliveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An unrecognised action must start neither a service nor an activity.
        receiver.onReceive(app, new Intent("other.ACTION"));
        assertNull(NextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void UserPresentFinishesKeepAlive() {
        KeepAliveActivity keepAlive = Robolectric.buildActivity(KeepAliveActivity.class).setup().get();
        // Confirms onCreate shrank the window to one pixel before the unlock is simulated.
        assertEquals(1, keepAlive.getWindow().getAttributes().width);
        assertFalse(keepAlive.isFinishing());
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // The finish comes through a broadcast to the activity's own receiver, which is only
        // delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keepAlive.isFinishing());
    }

    @Test
    public void AppRegistersScreenReceiver() {
        // No receiver is created here; the service is started only if the application's onCreate
        // registered one for screen broadcasts.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BootService.class.getName(), NextStartedService());
    }
}
