/*
 * Robolectric tests of TouchService's double-tap button and its timer. Touches go straight to the
 * service's overlay button after real sleeps, because the service compares wall-clock times.
 * Actions are observed through the ringer mode, the keyguard, and the recorded service starts and
 * stops.
 */
package in.talsara.gesturemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import common.app.util.ServiceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


@RunWith(RobolectricTestRunner.class)
public class TouchServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and would otherwise carry over between tests; false keeps the timer
        // from restarting the service unless a test sets it.
        ServiceState.running = false;
    }

    /**
     * A touch event on the service's overlay button, the given real time after the last one: the
     * service reads the wall clock.
     */
    public static void touchAfter(TouchService service, long afterMs) throws InterruptedException {
        Thread.sleep(afterMs);
        // ACTION_OUTSIDE at 0,0 is handed to the service's listener directly, with no window
        // dispatch involved.
        service.onTouch(service.touchButton, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }

    @Test
    public void twoTouchesUnder300MsApartRunTheStoredAction() throws Exception {
        // commit writes synchronously, so the value is stored before the service is created.
        app.getSharedPreferences("mydoubleclickspinner", Context.MODE_PRIVATE).edit().putInt("mydoubleclick", 5).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ServiceController<TouchService> controller = Robolectric.buildService(TouchService.class).create();
        TouchService service = controller.get();

        touchAfter(service, 0);
        // 400 ms is past the 300 ms limit, so the ringer stays normal. The third touch, 100 ms
        // later, pairs with this one and switches the ringer to vibrate.
        touchAfter(service, 400);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        touchAfter(service, 100);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        controller.destroy();
        // Destroying the service must remove every overlay view it added.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }

    @Test
    public void doubleTapActionZeroLocksWithAnActiveAdmin() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, ScreenOffAdminReceiver.class));
        // No preference is written, so the action reads as position 0, which locks the screen
        // while the admin is active.
        TouchService service = Robolectric.setupService(TouchService.class);
        touchAfter(service, 0);
        touchAfter(service, 0);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void timerStopsTheServiceAwayFromTheLauncherAndRestartsItThere() throws Exception {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.notes", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The service is created and then given two start commands, while the usage event says a
        // non-launcher app came to the front a second ago.
        Robolectric.buildService(TouchService.class).create().startCommand(0, 1).startCommand(0, 2);

        // The real sleep gives the service's timer time to run.
        Thread.sleep(2000);
        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Exactly one stop and no start are expected: with ServiceState.running false, the timer
        // must not restart the service.
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(usage).addEvent("com.android.launcher3", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ServiceState.running = true;
        // With a launcher now in front and the flag set, the timer restarts the service.
        Thread.sleep(2000);
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(TouchService.class.getName(), restarted.getComponent().getClassName());
    }
}
