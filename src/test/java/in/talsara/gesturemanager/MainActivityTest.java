/*
 * Robolectric tests that run MainActivity against the real services. A setting changed on screen
 * is then checked through the action that iGestueAccessibilityService or TouchService performs, so
 * the preference file and key names must agree on both sides. Other tests cover the launcher
 * entry, the overlay gate on the double-tap switch, and the More apps button with its
 * request-queue singleton.
 */
package in.talsara.gesturemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.Switch;

import app.moreapps.AppSingleton;

import com.android.volley.RequestQueue;

import common.app.util.ServiceState;

import in.talsara.gesturemanager.service.iGestueAccessibilityService;
import in.talsara.gesturemanager.service.iGestueAccessibilityServiceTest;
import in.talsara.moreapps.MoreActivity;

import org.junit.Before;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ServiceState.running is static and the activity's switch starts from it, so it is reset
        // before each screen is built.
        ServiceState.running = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void pick(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idling the main looper runs any queued UI work, so the selection listener has stored the
        // position before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The README's start command: opens the manifest's launcher activity. */
    @Test
    public void launcherOpensTheSettingsScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher activity must be declared for this package.
        assertEquals(1, found.size());
        Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The class that was resolved is built, not MainActivity by name, so the test follows
        // whatever the manifest declares.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.swipe_left_spinner));
        assertNotNull(activity.findViewById(R.id.more_apps_button));
    }

    @Test
    public void spinnerPickIsWhatTheServicesRun() throws Exception {
        pick(R.id.swipe_right_spinner, 2);
        iGestueAccessibilityService service = Robolectric.setupService(iGestueAccessibilityService.class);
        // Choosing position 2 on the right spinner must make the gesture named backhome_actionv
        // perform the recents action.
        service.onAccessibilityEvent(iGestueAccessibilityServiceTest.gesture("backhome_actionv"));
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());

        pick(R.id.double_tap_spinner, 5);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        TouchService touch = Robolectric.setupService(TouchService.class);
        // Two touches with no delay between them form a double tap, and the stored position 5
        // switches the ringer from normal to vibrate.
        TouchServiceTest.touchAfter(touch, 0);
        TouchServiceTest.touchAfter(touch, 0);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // A fresh screen reads the stored 5 back into the double-tap spinner.
        assertEquals(5, ((Spinner) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.double_tap_spinner)).getSelectedItemPosition());
    }

    @Test
    public void keySwitchOnStopsThatKeysRemap() {
        ((Switch) activity.findViewById(R.id.back_button_switch)).setChecked(true);
        iGestueAccessibilityService service = Robolectric.setupService(iGestueAccessibilityService.class);
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void doubleTapSwitchStartsTouchServiceOnlyWithTheOverlayGrant() {
        Switch doubleTap = activity.findViewById(R.id.double_tap_switch);
        ShadowSettings.setCanDrawOverlays(false);
        doubleTap.setChecked(true);
        // Without the overlay grant, the listener unchecks the switch and leaves the flag false.
        assertFalse(doubleTap.isChecked());
        assertFalse(ServiceState.running);

        ShadowSettings.setCanDrawOverlays(true);
        doubleTap.setChecked(true);
        assertTrue(ServiceState.running);
        // The shadow hands back started and stopped intents in order, so each assertion sees the
        // call made by the toggle just before it.
        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        doubleTap.setChecked(false);
        assertFalse(ServiceState.running);
        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void moreAppsButtonStartsMoreActivityWithTheUrlSetting() {
        activity.findViewById(R.id.more_apps_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.more_apps_url), MoreActivity.moreAppsUrl);

        // Creating the settings screen again keeps the request queue that More apps built.
        Robolectric.buildActivity(MoreActivity.class, started).setup();
        // After MoreActivity is built, the singleton must already hold a request queue.
        RequestQueue queue = AppSingleton.getInstance().requestQueue;
        assertNotNull(queue);
        Robolectric.buildActivity(MainActivity.class).setup();
        // assertSame checks object identity, so a freshly created queue would fail here even
        // though it is non-null.
        assertSame(queue, AppSingleton.getInstance().requestQueue);
    }
}
