/*
 * Exercises the gesture accessibility service under Robolectric. Each test writes a table index
 * into a named SharedPreferences file, feeds the service a synthetic gesture or key event, and
 * checks what the shadows recorded: global actions performed, activities started, system settings
 * changed or the keyguard state. Each gesture name reads its index from its own file and key, so
 * the same index can mean a different action in a different table. The service's current and last
 * package fields are static, so the window-change test sets them explicitly before sending events.
 */
package in.talsara.gesturemanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.RuntimeEnvironment;

import in.talsara.gesturemanager.ScreenOffAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class iGestueAccessibilityServiceTest {

    private Application app;
    private iGestueAccessibilityService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service is created fresh for every test, so the shadow's list of performed global
        // actions starts empty each time.
        service = Robolectric.setupService(iGestueAccessibilityService.class);
    }

    public static AccessibilityEvent gesture(String name) {
        // Builds the event the service treats as a finished gesture. The gesture name is the
        // event's only text entry, and names such as backclick_actionv select which preferences
        // table is read.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_GESTURE_DETECTION_END);
        event.getText().add(name);
        return event;
    }

    private void store(String file, String key, int index) {
        // commit writes synchronously, so the index is already readable when the next run call
        // reaches the service.
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, index).commit();
    }

    private void run(String gesture) {
        service.onAccessibilityEvent(gesture(gesture));
    }

    @Test
    public void gestureRunsTheStoredEntryOfItsTable() {
        // The first run happens before any index is stored, and the expected list shows it
        // performing GLOBAL_ACTION_BACK. Index 3 then gives NOTIFICATIONS from swipefunction but
        // RECENTS from mybottomspinner.
        run("backclick_actionv");
        store("swipefunction", "swipeleft1", 3);
        run("backclick_actionv");
        store("mybottomspinner", "bottomspinner", 3);
        run("backhome_action_btnv");
        assertEquals(java.util.Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK,
                        AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void contactsWithoutAContactsPackageAsksForAContactsApp() {
        // Robolectric's package manager has no app in the contacts category, so index 29 is
        // expected to start an intent that asks for one.
        store("swipefunction", "swipeleft1", 29);
        run("backclick_actionv");
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_CONTACTS));
    }

    @Test
    public void indexOutsideTheTableRunsNothing() {
        // Index 18 lies beyond the long-press table, and an unrecognised gesture name has no table
        // at all. Both must leave the action list empty and start no activity.
        store("mylongbottomspinner", "longbottomspinner", 18);
        run("recentapplsication_actionv");
        run("unknown_gesture");
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingToggleFlipsZeroToOneAndLeavesAMissingSettingAlone() throws Exception {
        // Rotation starts at 0 so index 20 has something to flip. HAPTIC_FEEDBACK_ENABLED is never
        // written, and index 22 must not create it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        store("swipefunction", "swipeleft1", 20);
        run("backclick_actionv");
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        store("swipefunction", "swipeleft1", 22);
        run("backclick_actionv");
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));
    }

    private int brightnessAfter(String gesture, int reading) throws Exception {
        // Seeds SCREEN_BRIGHTNESS before each run and reads it back afterwards, so every call is
        // independent of the one before.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, reading);
        run(gesture);
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    @Test
    public void brightnessStaysWithin0To255() throws Exception {
        store("swipefunction", "swipeleft1", 12);
        // Raising steps by 25, so 100 becomes 125. But 240 plus 25 is 265, above 255, so the value
        // stays at 240 rather than being clamped to 255.
        assertEquals(125, brightnessAfter("backclick_actionv", 100));
        assertEquals(240, brightnessAfter("backclick_actionv", 240));

        store("swiperightfnc", "swiperight", 12);
        // Lowering also steps by 25, so 100 becomes 75. But 10 minus 25 would be negative, so 10
        // is left unchanged.
        assertEquals(75, brightnessAfter("backhome_actionv", 100));
        assertEquals(10, brightnessAfter("backhome_actionv", 10));
    }

    @Test
    public void keyReleaseRunsItsActionUnlessItsSwitchIsOn() {
        // Only the key release is handled. The press returns false, and the first release returns
        // true and performs HOME. Once homebuttonswitch is true, the release returns false and
        // does nothing, which leaves exactly one HOME in the list.
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME)));
        app.getSharedPreferences("myhomebuttonswitch", Context.MODE_PRIVATE).edit().putBoolean("homebuttonswitch", true).commit();
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME)));
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void windowChangeOfALauncherAppMovesCurrentToLast() {
        ComponentName other = new ComponentName("com.example.notes", "com.example.notes.Main");
        // A MAIN/LAUNCHER filter makes the notes activity count as a launchable app, while
        // com.example.nolauncher is never registered.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        // These fields are static, so they are reset here to keep earlier tests from deciding the
        // outcome.
        iGestueAccessibilityService.mCurrentPackage = "1";
        iGestueAccessibilityService.mLastPackage = "";

        // The app's own package replaces the placeholder current package. The unregistered package
        // is then ignored, and the notes package pushes the app's package into the last slot.
        service.onAccessibilityEvent(windowChange(app.getPackageName()));
        service.onAccessibilityEvent(windowChange("com.example.nolauncher"));
        service.onAccessibilityEvent(windowChange("com.example.notes"));

        assertEquals("com.example.notes", iGestueAccessibilityService.mCurrentPackage);
        assertEquals(app.getPackageName(), iGestueAccessibilityService.mLastPackage);
    }

    private static AccessibilityEvent windowChange(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName("Main");
        return event;
    }

    @Test
    public void lockScreenLocksWithAnActiveAdminAndOtherwiseAsksForIt() {
        ComponentName admin = new ComponentName(app, ScreenOffAdminReceiver.class);
        // With no active admin, lockScreen must ask for one. The request names
        // ScreenOffAdminReceiver and carries FLAG_ACTIVITY_NEW_TASK, which is needed to start an
        // activity from a service context.
        service.lockScreen();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue((request.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Once the receiver is an active admin, the same call locks the keyguard directly and
        // starts nothing.
        shadowOf(dpm).setActiveAdmin(admin);
        service.lockScreen();
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
