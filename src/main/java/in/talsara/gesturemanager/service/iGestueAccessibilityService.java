/*
 * Turns gesture events and hardware key presses into device actions from inside an accessibility
 * service. For a gesture-end event, onAccessibilityEvent reads the event's first text item as a
 * gesture key. One of the get...Action readers then returns the action index saved for that key in
 * SharedPreferences, and an inner switch maps the index to a global action or to a helper for
 * volume, brightness, system settings, radios, flashlight, app launch, audio focus, wake lock or
 * screen lock. onKeyEvent separately maps HOME, BACK and MENU to global actions unless a saved
 * switch turns that off. Static fields keep lazily fetched managers, the legacy camera, the torch
 * flag, the focus listener and the wake lock between calls, and onDestroy releases the camera and
 * any held wake lock.
 */
package in.talsara.gesturemanager.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.SearchManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import in.talsara.gesturemanager.R;
import in.talsara.gesturemanager.ScreenOffAdminReceiver;
import in.talsara.gesturemanager.ScreenshotActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in static fields, so it is shared by every instance of this service in the
 * process and outlives a single instance until onDestroy clears the camera and releases the wake
 * lock.
 */
public class iGestueAccessibilityService extends AccessibilityService {


    /**
     * Fetched lazily by whichever volume, ringer or music-focus method first finds it null, then
     * reused by all of them.
     */
    public static AudioManager mAudioManager;
    /**
     * Fetched on the first toggleWifi call and reused afterwards.
     */
    public static WifiManager wifi;

    /**
     * Set only on API levels below 23, between a torch-on press and the matching torch-off press;
     * the off press releases it and sets it back to null so the next on press opens the camera
     * again.
     */
    public static Camera camera;
    /**
     * Torch state for API 23 and up as this class tracks it; it is never read back from
     * CameraManager, starts false, and flips only after setTorchMode returns without throwing.
     */
    public static boolean mFlashlightState = false;
    /**
     * Non-null from a focus request until the matching abandon in toggleMusicFocus;
     * abandonAudioFocus needs the same listener object that was registered, which is why it is
     * kept here.
     */
    public static AudioManager.OnAudioFocusChangeListener afChangeListener;



    /**
     * The foreground launcher app and the one before it. Because mCurrentPackage starts as "1",
     * the first tracked package always differs from it; after that first event mLastPackage holds
     * "1" and mCurrentPackage holds the new package.
     */
    public static String mCurrentPackage = "1", mLastPackage = "";
    /**
     * Created once by toggleScreenAlwaysOn and reused; each call acquires it or releases it
     * depending on isHeld.
     */
    public static PowerManager.WakeLock mWakeLock;
    /**
     * Fetched lazily, only to create the wake lock.
     */
    public static PowerManager mPowerManager;




    /**
     * Handles two event types in one pass. Window-state changes update the pair of foreground
     * packages, and gesture-detection-end events run the action saved for the gesture key. The
     * gesture keys arrive as text in events, because onServiceConnected limits delivery to this
     * app's own package.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        int accessEvent = event.getEventType();

        // Logs every delivered event type before either branch filters it.
        Log.d("getEventType: ", String.valueOf(accessEvent));


        if (accessEvent == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            // app feeds only the logs below. If the package lookup fails it stays null, and the
            // system-flag log is then skipped.
            ApplicationInfo app = null;
            try {

                PackageManager packageManager = getPackageManager();
                // A null package name turns into the string "null" through String.valueOf and is
                // looked up like any other name.
                app = packageManager.getApplicationInfo(String.valueOf(event.getPackageName()), 0);
                Log.i("event", String.valueOf(app));
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package only prints a stack trace, and the method carries on with app
                // still null.
                e.printStackTrace();
            }


            if (app != null) {
                Log.i("isSYSTEM", String.valueOf((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
            }
            Log.i("app", String.valueOf(app));

            // An event without a package or class name leaves both tracked packages as they are.
            if (event.getPackageName() != null && event.getClassName() != null) {
                //If the application has changed
                if (!mCurrentPackage.contentEquals(event.getPackageName())) {
                    // Tracks only packages that have a launcher entry, so overlays and services
                    // without a launcher activity do not displace the last real app.
                    PackageManager pm = getPackageManager();

                    // Only apps with a launcher entry are tracked
                    if (pm.getLaunchIntentForPackage(String.valueOf(event.getPackageName())) == null) {
                        // Returning here also skips the gesture block below. That loses nothing,
                        // because this event's type is window-state-changed and so cannot also be
                        // gesture-end.
                        return;
                    }

                    // Shifts the outgoing package into mLastPackage. Example: with last A and
                    // current B, a switch to C gives last B and current C; switching back to B
                    // then gives last C and current B.
                    if (!mLastPackage.equals(mCurrentPackage)) {
                        mLastPackage = mCurrentPackage;
                    }
                    mCurrentPackage = String.valueOf(event.getPackageName());


                    Log.i("TEST currentApp", "Current application: " + mCurrentPackage);
                    Log.i("TEST lastApp", "Last application: " + mLastPackage);
                    Log.i("TEST", "--------------------------------------");



                }
            }
        }


        // Gesture-end events carry their gesture key as the first text item. An event with an
        // empty text list does nothing.
        if (accessEvent == AccessibilityEvent.TYPE_GESTURE_DETECTION_END) {

            List<CharSequence> texts = event.getText();

            if (texts.size() > 0) {
                // The key decides which preference reader supplies the action index. A key that
                // matches no case does nothing.
                String key = texts.get(0).toString();


                // Index 0 is each reader's default, so a gesture whose preference was never saved
                // runs the first inner case. That is BACK for backclick_actionv, NOTIFICATIONS for
                // notificationsv, HOME for backhome_actionv, RECENTS for
                // recentapplsication_actionv, and NOTIFICATIONS for both backhome_action_btnv and
                // longpressnotifv.
                switch (key) {
                    case "backclick_actionv":
                        // Indices 0 to 31. Slots 0 to 5 are global actions, starting with BACK,
                        // then HOME, RECENTS, NOTIFICATIONS, POWER_DIALOG and split screen. Slots
                        // 6 to 12 raise a volume stream or the brightness, and 13 to 31 are
                        // toggles and launchers. Any index outside 0 to 31 matches no case and
                        // does nothing.
                        switch (getSwipeLeftAction()) {

                            case 0:
                                performGlobalAction(GLOBAL_ACTION_BACK);
                                break;

                            case 1:
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                break;

                            case 2:
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                                break;

                            case 3:
                                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                                break;

                            case 4:
                                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                                break;

                            case 5:
                                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                                break;

                            // The raising variants sit at 6 to 11 here. The right-swipe and
                            // long-right lists put the matching lowering variants in the same
                            // slots.
                            case 6:
                                volumeUpRing();
                                break;

                            case 7:
                                volumeUpMusic();
                                break;

                            case 8:
                                volumeUpNotification();
                                break;

                            case 9:
                                volumeUp();
                                break;

                            case 10:
                                volumeUpAlarm();
                                break;

                            case 11:
                                volumeUpDefault();
                                break;

                            // On API 23 and up this first needs write-settings permission. Without
                            // it the press opens the grant screen instead of changing brightness.
                            case 12:
                                increaseBrightness();
                                break;

                            // Locks only while the app is an active device admin. Otherwise the
                            // press opens the admin prompt.
                            case 13:
                                lockScreen();
                                break;

                            case 14:
                                showInputPicker();
                                break;

                            case 15:
                                takeScreenshot();
                                break;

                            case 16:
                                toggleBluetooth();
                                break;

                            case 17:
                                toggleWifi();
                                break;

                            case 18:
                                toggleFlashlight();
                                break;

                            case 19:
                                toggleRingerMode();
                                break;

                            case 20:
                                toggleAutoRotate();
                                break;

                            case 21:
                                toggleAutoBrightness();
                                break;

                            case 22:
                                toggleHapticFeedback();
                                break;

                            case 23:
                                toggleSoundEffects();
                                break;

                            case 24:
                                toggleVibrateWhenRinging();
                                break;

                            case 25:
                                toggleTimeFormat();
                                break;

                            case 26:
                                openCalculator();
                                break;

                            case 27:
                                openClockApp();
                                break;

                            case 28:
                                webSearch();
                                break;

                            case 29:
                                openContacts();
                                break;

                            // Pauses or releases music through audio focus, depending on whether
                            // music is playing at the moment of the press.
                            case 30:
                                toggleMusicFocus();
                                break;

                            case 31:
                                toggleScreenAlwaysOn();
                                break;
                        }
                        break;
                    case "notificationsv":
                        // Uses the same 32-slot layout as the left swipe, but slots 0 to 3 run
                        // NOTIFICATIONS, BACK, HOME, RECENTS, and 6 to 12 also raise volume and
                        // brightness.
                        switch (getSwipeLongLeftAction()) {

                            case 0:
                                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                                break;

                            case 1:
                                performGlobalAction(GLOBAL_ACTION_BACK);
                                break;

                            case 2:
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                break;

                            case 3:
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                                break;

                            case 4:
                                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                                break;

                            case 5:
                                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                                break;

                            case 6:
                                volumeUpRing();
                                break;

                            case 7:
                                volumeUpMusic();
                                break;

                            case 8:
                                volumeUpNotification();
                                break;

                            case 9:
                                volumeUp();
                                break;

                            case 10:
                                volumeUpAlarm();
                                break;

                            case 11:
                                volumeUpDefault();
                                break;

                            case 12:
                                increaseBrightness();
                                break;

                            case 13:
                                lockScreen();
                                break;

                            case 14:
                                showInputPicker();
                                break;

                            case 15:
                                takeScreenshot();
                                break;

                            case 16:
                                toggleBluetooth();
                                break;

                            case 17:
                                toggleWifi();
                                break;

                            case 18:
                                toggleFlashlight();
                                break;

                            case 19:
                                toggleRingerMode();
                                break;

                            case 20:
                                toggleAutoRotate();
                                break;

                            case 21:
                                toggleAutoBrightness();
                                break;

                            case 22:
                                toggleHapticFeedback();
                                break;

                            case 23:
                                toggleSoundEffects();
                                break;

                            case 24:
                                toggleVibrateWhenRinging();
                                break;

                            case 25:
                                toggleTimeFormat();
                                break;

                            case 26:
                                openCalculator();
                                break;

                            case 27:
                                openClockApp();
                                break;

                            case 28:
                                webSearch();
                                break;

                            case 29:
                                openContacts();
                                break;

                            case 30:
                                toggleMusicFocus();
                                break;

                            case 31:
                                toggleScreenAlwaysOn();
                                break;
                        }
                        break;
                    case "backhome_actionv":
                        // Slots 0 to 3 run HOME, BACK, RECENTS, NOTIFICATIONS. Slots 6 to 12 hold
                        // the lowering counterparts, which are the volume-down methods and
                        // decreaseBrightness.
                        switch (getSwipeRightAction()) {

                            case 0:
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                break;

                            case 1:
                                performGlobalAction(GLOBAL_ACTION_BACK);
                                break;

                            case 2:
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                                break;

                            case 3:
                                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                                break;

                            case 4:
                                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                                break;

                            case 5:
                                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                                break;

                            case 6:
                                volumeDownRing();
                                break;

                            case 7:
                                volumeDownMusic();
                                break;

                            case 8:
                                volumeDownNotification();
                                break;

                            case 9:
                                volumeDown();
                                break;

                            case 10:
                                volumeDownAlarm();
                                break;

                            case 11:
                                volumeDownDefault();
                                break;

                            case 12:
                                decreaseBrightness();
                                break;

                            case 13:
                                lockScreen();
                                break;

                            case 14:
                                showInputPicker();
                                break;

                            case 15:
                                takeScreenshot();
                                break;

                            case 16:
                                toggleBluetooth();
                                break;

                            case 17:
                                toggleWifi();
                                break;

                            case 18:
                                toggleFlashlight();
                                break;

                            case 19:
                                toggleRingerMode();
                                break;

                            case 20:
                                toggleAutoRotate();
                                break;

                            case 21:
                                toggleAutoBrightness();
                                break;

                            case 22:
                                toggleHapticFeedback();
                                break;

                            case 23:
                                toggleSoundEffects();
                                break;

                            case 24:
                                toggleVibrateWhenRinging();
                                break;

                            case 25:
                                toggleTimeFormat();
                                break;

                            case 26:
                                openCalculator();
                                break;

                            case 27:
                                openClockApp();
                                break;

                            case 28:
                                webSearch();
                                break;

                            case 29:
                                openContacts();
                                break;

                            case 30:
                                toggleMusicFocus();
                                break;

                            case 31:
                                toggleScreenAlwaysOn();
                                break;
                        }
                        break;
                    case "recentapplsication_actionv":
                        // A shorter 18-slot list that goes from the six global actions straight to
                        // lockScreen at 6, with no volume, brightness, launcher, music-focus or
                        // wake-lock entries. The same saved index therefore means something else
                        // here than on a swipe: 13 locks the screen on a swipe but toggles
                        // auto-rotate here, and any index from 18 up does nothing.
                        switch (getLongBottomSpinnerAction()) {

                            case 0:
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                                break;

                            case 1:
                                performGlobalAction(GLOBAL_ACTION_BACK);
                                break;

                            case 2:
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                break;

                            case 3:
                                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                                break;

                            case 4:
                                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                                break;

                            case 5:
                                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                                break;

                            case 6:
                                lockScreen();
                                break;

                            case 7:
                                showInputPicker();
                                break;

                            case 8:
                                takeScreenshot();
                                break;

                            case 9:
                                toggleBluetooth();
                                break;

                            case 10:
                                toggleWifi();
                                break;

                            case 11:
                                toggleFlashlight();
                                break;

                            case 12:
                                toggleRingerMode();
                                break;

                            case 13:
                                toggleAutoRotate();
                                break;

                            case 14:
                                toggleAutoBrightness();
                                break;

                            case 15:
                                toggleHapticFeedback();
                                break;

                            case 16:
                                toggleSoundEffects();
                                break;

                            case 17:
                                toggleVibrateWhenRinging();
                                break;
                        }
                        break;
                    case "backhome_action_btnv":
                        // The same 18-slot layout as the long-bottom list, except that slots 0 to
                        // 3 start with NOTIFICATIONS, then BACK, HOME and RECENTS.
                        switch (getBottomSpinnerAction()) {

                            case 0:
                                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                                break;

                            case 1:
                                performGlobalAction(GLOBAL_ACTION_BACK);
                                break;

                            case 2:
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                break;

                            case 3:
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                                break;

                            case 4:
                                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                                break;

                            case 5:
                                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                                break;

                            case 6:
                                lockScreen();
                                break;

                            case 7:
                                showInputPicker();
                                break;

                            case 8:
                                takeScreenshot();
                                break;

                            case 9:
                                toggleBluetooth();
                                break;

                            case 10:
                                toggleWifi();
                                break;

                            case 11:
                                toggleFlashlight();
                                break;

                            case 12:
                                toggleRingerMode();
                                break;

                            case 13:
                                toggleAutoRotate();
                                break;

                            case 14:
                                toggleAutoBrightness();
                                break;

                            case 15:
                                toggleHapticFeedback();
                                break;

                            case 16:
                                toggleSoundEffects();
                                break;

                            case 17:
                                toggleVibrateWhenRinging();
                                break;

                        }
                        break;

                    // The last outer case, so it ends without a break; a case added after it would
                    // need one. Slots 0 to 5 follow notificationsv, and 6 to 12 lower volume and
                    // brightness as the right swipe does.
                    case "longpressnotifv":
                        switch (getLongRightSpinnerAction()) {

                            case 0:
                                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                                break;

                            case 1:
                                performGlobalAction(GLOBAL_ACTION_BACK);
                                break;

                            case 2:
                                performGlobalAction(GLOBAL_ACTION_HOME);
                                break;

                            case 3:
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                                break;

                            case 4:
                                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                                break;

                            case 5:
                                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                                break;

                            case 6:
                                volumeDownRing();
                                break;

                            case 7:
                                volumeDownMusic();
                                break;

                            case 8:
                                volumeDownNotification();
                                break;

                            case 9:
                                volumeDown();
                                break;

                            case 10:
                                volumeDownAlarm();
                                break;

                            case 11:
                                volumeDownDefault();
                                break;

                            case 12:
                                decreaseBrightness();
                                break;

                            case 13:
                                lockScreen();
                                break;

                            case 14:
                                showInputPicker();
                                break;

                            case 15:
                                takeScreenshot();
                                break;

                            case 16:
                                toggleBluetooth();
                                break;

                            case 17:
                                toggleWifi();
                                break;

                            case 18:
                                toggleFlashlight();
                                break;

                            case 19:
                                toggleRingerMode();
                                break;

                            case 20:
                                toggleAutoRotate();
                                break;

                            case 21:
                                toggleAutoBrightness();
                                break;

                            case 22:
                                toggleHapticFeedback();
                                break;

                            case 23:
                                toggleSoundEffects();
                                break;

                            case 24:
                                toggleVibrateWhenRinging();
                                break;

                            case 25:
                                toggleTimeFormat();
                                break;

                            case 26:
                                openCalculator();
                                break;

                            case 27:
                                openClockApp();
                                break;

                            case 28:
                                webSearch();
                                break;

                            case 29:
                                openContacts();
                                break;

                            case 30:
                                toggleMusicFocus();
                                break;

                            case 31:
                                toggleScreenAlwaysOn();
                                break;
                        }
                }
            }


        }

    }

    /**
     * Flips VIBRATE_WHEN_RINGING between 0 and 1 and shows a toast naming the new state. On API 23
     * and up a missing write-settings grant opens the grant screen and returns with nothing
     * changed.
     */
    public final void toggleVibrateWhenRinging() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasWriteSettingsPermission()) {
                return;
            }
        }
        ContentResolver cResolver = getContentResolver();
        // -1 marks "not read". A missing setting leaves it at -1, and so does any stored value
        // other than 0 or 1 fail both checks, so nothing is written and no toast appears.
        int val = -1;
        try {
            val = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.VIBRATE_WHEN_RINGING);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("VIBRATE_WHEN_RINGING", String.valueOf(val));
        if (val == 0) {
            Settings.System.putInt(cResolver, Settings.System.VIBRATE_WHEN_RINGING, 1);
            Toast.makeText(this, "VIBRATE WHEN RINGING is turned on", Toast.LENGTH_SHORT).show();
        } else {
            if (val == 1) {
                Settings.System.putInt(cResolver, Settings.System.VIBRATE_WHEN_RINGING, 0);
                Toast.makeText(this, "VIBRATE WHEN RINGING is turned off", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Flips SOUND_EFFECTS_ENABLED between 0 and 1 with a toast, behind the same permission gate.
     * An unreadable setting keeps val at -1 and changes nothing.
     */
    public final void toggleSoundEffects() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasWriteSettingsPermission()) {
                return;
            }
        }

        ContentResolver cResolver = getContentResolver();
        int val = -1;
        try {
            val = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


        Log.d("sound effect", String.valueOf(val));
        if (val == 0) {
            Settings.System.putInt(cResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1);
            Toast.makeText(this, "Sound effect is turned on", Toast.LENGTH_SHORT).show();
        } else {
            if (val == 1) {
                Settings.System.putInt(cResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0);
                Toast.makeText(this, "Sound effect is turned off", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Switches TIME_12_24 between 12 and 24. If the setting is unset, getInt throws, val stays -1,
     * and neither branch writes. The device then keeps its current format until a value is stored.
     */
    public final void toggleTimeFormat() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasWriteSettingsPermission()) {
                return;
            }
        }

        ContentResolver cResolver = getContentResolver();
        int val = -1;
        try {
            val = Settings.System.getInt(getContentResolver(), Settings.System.TIME_12_24);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Checks only the two numbers 24 and 12; any other stored number is left as it is.
        if (val == 24) {
            Settings.System.putInt(cResolver, Settings.System.TIME_12_24, 12);
            Toast.makeText(this, "Time format change to 12", Toast.LENGTH_SHORT).show();

        } else {
            if (val == 12) {
                Settings.System.putInt(cResolver, Settings.System.TIME_12_24, 24);
                Toast.makeText(this, "Time format change to 24", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Flips HAPTIC_FEEDBACK_ENABLED between 0 and 1 with a toast, behind the same permission gate.
     * Any other reading changes nothing.
     */
    public final void toggleHapticFeedback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasWriteSettingsPermission()) {
                return;
            }
        }
        ContentResolver cResolver = getContentResolver();
        int val = -1;
        try {
            val = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("haptic gravity", String.valueOf(val));

        if (val == 0) {
            Settings.System.putInt(cResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
            Toast.makeText(this, "Haptic feedback is turned on", Toast.LENGTH_SHORT).show();
        } else {
            if (val == 1) {
                Settings.System.putInt(cResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
                Toast.makeText(this, "Haptic feedback is turned off", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Flips ACCELEROMETER_ROTATION between 0 (rotation locked) and 1 (auto-rotate), behind the
     * same permission gate.
     */
    public final void toggleAutoRotate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasWriteSettingsPermission()) {
                return;
            }
        }

        ContentResolver cResolver = getContentResolver();
        int val = -1;
        try {
            val = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (val == 0) {
            Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
            Toast.makeText(this, "Screen rotation is turned on", Toast.LENGTH_SHORT).show();
        } else {
            if (val == 1) {
                Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
                Toast.makeText(this, "Screen rotation is turned off", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Flips SCREEN_BRIGHTNESS_MODE between 0 (manual) and 1 (automatic), behind the same
     * permission gate. With mode 1, SCREEN_BRIGHTNESS is the value the two brightness methods
     * below adjust.
     */
    public final void toggleAutoBrightness() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasWriteSettingsPermission()) {
                return;
            }
        }

        ContentResolver cResolver = getContentResolver();
        int val = -1;
        try {
            val = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (val == 0) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
            Toast.makeText(this, "Autobrightness is turned on", Toast.LENGTH_SHORT).show();
        } else {
            if (val == 1) {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                Toast.makeText(this, "Autobrightness is turned off", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Scans every installed package for a lowercased name containing com.android.contacts and
     * launches the first match's launcher activity, in getInstalledPackages order. With no match
     * it falls back to an ACTION_MAIN intent in the contacts app category. A match that has no
     * launch intent ends the call without launching anything.
     */
    public final void openContacts() {
        ArrayList<HashMap<String, Object>> matchingApps = new ArrayList<HashMap<String, Object>>();
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            // This is a substring test, so a longer package name that contains this text also
            // matches.
            if (packageInfo.packageName.toLowerCase().contains("com.android.contacts")) {
                HashMap<String, Object> appInfo = new HashMap<String, Object>();

                appInfo.put("appName", packageInfo.applicationInfo.loadLabel(pm));

                appInfo.put("packageName", packageInfo.packageName);
                matchingApps.add(appInfo);
            }
        }

        Intent launchIntent;
        if (matchingApps.size() < 1) {
            launchIntent = new Intent();
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_APP_CONTACTS);
            // A service has no activity task of its own, so the intent must ask for a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            launchIntent = pm.getLaunchIntentForPackage((String) matchingApps.get(0).get("packageName"));
            if (launchIntent == null) {
                return;
            }
        }

        startActivity(launchIntent);
    }

    /**
     * Uses the same search-then-fallback as openContacts, but any package name containing "calcul"
     * matches; a name ending in ".calculator" is one example. The fallback targets the calculator
     * app category.
     */
    public final void openCalculator() {
        ArrayList<HashMap<String, Object>> matchingApps = new ArrayList<HashMap<String, Object>>();
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.toLowerCase().contains("calcul")) {
                HashMap<String, Object> appInfo = new HashMap<String, Object>();

                appInfo.put("appName", packageInfo.applicationInfo.loadLabel(pm));

                appInfo.put("packageName", packageInfo.packageName);
                matchingApps.add(appInfo);
            }
        }

        Intent launchIntent;
        if (matchingApps.size() < 1) {
            launchIntent = new Intent();
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            launchIntent = pm.getLaunchIntentForPackage((String) matchingApps.get(0).get("packageName"));
            if (launchIntent == null) {
                return;
            }
        }

        startActivity(launchIntent);
    }

    /**
     * Uses the same search-then-fallback again with the substring "clock". The fallback is
     * AlarmClock.ACTION_SHOW_ALARMS, which asks the clock app to show its alarm list.
     */
    public final void openClockApp() {
        ArrayList<HashMap<String, Object>> matchingApps = new ArrayList<HashMap<String, Object>>();
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.toLowerCase().contains("clock")) {
                HashMap<String, Object> appInfo = new HashMap<String, Object>();

                appInfo.put("appName", packageInfo.applicationInfo.loadLabel(pm));

                appInfo.put("packageName", packageInfo.packageName);
                matchingApps.add(appInfo);
            }
        }

        Intent launchIntent;
        if (matchingApps.size() < 1) {
            launchIntent = new Intent();
            launchIntent.setAction(AlarmClock.ACTION_SHOW_ALARMS);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            launchIntent = pm.getLaunchIntentForPackage((String) matchingApps.get(0).get("packageName"));
            if (launchIntent == null) {
                return;
            }
        }

        startActivity(launchIntent);
    }

    /**
     * Starts a web search for the fixed query "google" in a new task. If no installed app handles
     * ACTION_WEB_SEARCH, startActivity throws ActivityNotFoundException.
     */
    public final void webSearch() {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, "google");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the system keyboard picker, and skips the call if the manager is null.
     */
    public final void showInputPicker() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        }
    }


    /**
     * Returns whether this app may write system settings. When it may not, it also opens the
     * write-settings grant screen before returning false, so the caller returns at once and the
     * user repeats the gesture after granting. Settings.System.canWrite exists only from API 23,
     * which is why every caller checks the SDK level first.
     */
    public boolean hasWriteSettingsPermission() {
        if (!Settings.System.canWrite(this)) {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
            return false;
        }
        return true;
    }


    /**
     * Raises the music stream whenever music is playing, showing the volume panel but playing no
     * feedback sound. Otherwise it raises the ring stream with the panel and the feedback sound.
     * Every volume method below has this shape and differs only in direction and in the stream
     * used when no music plays.
     */
    public void volumeUpRing() {
        // This lazy fetch fills the shared static field once, for every audio method.
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * When no music plays, this adjusts STREAM_VOICE_CALL.
     */
    public void volumeUp() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * When no music plays, this raises STREAM_ALARM.
     */
    public void volumeUpAlarm() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * When no music plays, this raises STREAM_SYSTEM.
     */
    public void volumeUpDefault() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Both branches raise STREAM_MUSIC. The only difference is that the feedback sound plays when
     * no music is active.
     */
    public void volumeUpMusic() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * When no music plays, this raises STREAM_NOTIFICATION.
     */
    public void volumeUpNotification() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * The lowering counterpart of volumeUpRing, with ADJUST_LOWER on the ring stream when no music
     * plays.
     */
    public void volumeDownRing() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Both branches lower STREAM_MUSIC, with the feedback sound only when nothing is playing.
     */
    public void volumeDownMusic() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Lowers STREAM_NOTIFICATION when no music plays.
     */
    public void volumeDownNotification() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Lowers STREAM_SYSTEM when no music plays.
     */
    public void volumeDownDefault() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Lowers STREAM_ALARM when no music plays.
     */
    public void volumeDownAlarm() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Lowers STREAM_VOICE_CALL when no music plays.
     */
    public void volumeDown() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {

            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }


    /**
     * Cycles between normal and vibrate only. Starting from silent, two calls give normal and then
     * vibrate, so silent is never reached from here.
     */
    public final void toggleRingerMode() {
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringermode = mAudioManager.getRingerMode();

        // Normal switches to vibrate, every other mode back to normal
        switch (ringermode) {
            case AudioManager.RINGER_MODE_NORMAL:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;

            default:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;

        }
    }

    /**
     * Lowers SCREEN_BRIGHTNESS by 25 on its 0 to 255 scale. For example, a reading of 100 is
     * written back as 75. A result below 0 is not written, so from 24 down a press changes nothing.
     */
    public final void decreaseBrightness() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (!hasWriteSettingsPermission()) {
                return;
            }
        }

        // If SCREEN_BRIGHTNESS is unset, the value stays 0. Then 0 - 25 is negative and nothing is
        // written.
        int curBrightnessValue = 0;
        int brightnessAmount = 25;
        try {
            curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            Log.d("down curBrightnessValue", String.valueOf(curBrightnessValue));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        curBrightnessValue = curBrightnessValue - brightnessAmount;
        if (curBrightnessValue >= 0) {

            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, (curBrightnessValue));
            Log.d("down bright", String.valueOf(curBrightnessValue));

        }

    }

    /**
     * Raises SCREEN_BRIGHTNESS by 25, but writes the sum only when it is below 255. For example
     * 200 becomes 225, while 230 would give 255 and is not written, so from 230 up a press changes
     * nothing. An unset setting reads as 0 and becomes 25.
     */
    public final void increaseBrightness() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (!hasWriteSettingsPermission()) {
                return;
            }
        }

        int curBrightnessValue = 0;
        int brightnessAmount = 25;
        try {
            curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        int bright = brightnessAmount + curBrightnessValue;
        if (bright < 255) {

            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, (bright));


        }

    }

    /**
     * Sets Wi-Fi to the opposite of what isWifiEnabled reports at the moment of the press. The two
     * logs record the state before the change.
     */
    public final void toggleWifi() {

        if (wifi == null)
            wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        Log.d("wifi", String.valueOf(wifi.getWifiState()));
        Log.d("wifi", String.valueOf(wifi.isWifiEnabled()));

        wifi.setWifiEnabled(!wifi.isWifiEnabled());

    }

    /**
     * Picks disable or enable from isEnabled. Both calls return before the radio finishes changing
     * state, so a second press straight away can still read the old state.
     */
    public final void toggleBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter.
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();

        }

    }

    /**
     * Takes one of two paths by API level. Below 23 it drives the legacy Camera's flash mode. From
     * 23 up it calls setTorchMode on the first listed camera id and keeps the on/off state in
     * mFlashlightState. Each path shows a toast naming the new state.
     */
    public final void toggleFlashlight() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Opening only when null lets an off press reuse the camera that the earlier on press
            // opened.
            if (camera == null) {
                camera = Camera.open();
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Camera.Parameters p = camera.getParameters();
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())) {
                // Switches the torch on with the preview started before the flash mode is set.
                camera.startPreview();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                Toast.makeText(this, "Flashlight on", Toast.LENGTH_SHORT).show();

            } else {

                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                // Releasing the camera on off frees it for other apps and makes the next on press
                // reopen it.
                camera.release();
                camera = null;
                Toast.makeText(this, "Flashlight off", Toast.LENGTH_SHORT).show();
            }


        } else {
            CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String mCameraId;
            try {
                if (!mFlashlightState) {
                    // Takes index 0 of getCameraIdList. An empty list throws, and the catch below
                    // then leaves mFlashlightState unchanged, as it does for any setTorchMode
                    // failure.
                    mCameraId = mCameraManager.getCameraIdList()[0];
                    mCameraManager.setTorchMode(mCameraId, true);
                    mFlashlightState = true;

                    Toast.makeText(this, "Flashlight on", Toast.LENGTH_SHORT).show();
                } else {
                    mCameraId = mCameraManager.getCameraIdList()[0];
                    mCameraManager.setTorchMode(mCameraId, false);
                    mFlashlightState = false;
                    Toast.makeText(this, "Flashlight off", Toast.LENGTH_SHORT).show();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hands the capture to ScreenshotActivity, started in a new task because a service has no task
     * of its own.
     */
    public void takeScreenshot() {
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClass(this, ScreenshotActivity.class);
        startActivity(intent);

    }

    /**
     * While music plays, it requests transient focus on the music stream. The playing app then
     * receives a transient focus loss, which players commonly answer by pausing. When nothing
     * plays, it abandons any focus it still holds so that app may resume. A second press during
     * playback reuses the existing listener.
     */
    public final void toggleMusicFocus() {

        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {
            // The listener ignores focus changes. It exists only as the handle shared by
            // requestAudioFocus and abandonAudioFocus.
            if (afChangeListener == null) {
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                    }
                };
            }
            mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            // With no listener held there is no request to abandon, so the press does nothing.
            if (afChangeListener != null) {
                mAudioManager.abandonAudioFocus(afChangeListener);
                afChangeListener = null;
            }
        }
    }

    /**
     * Creates one SCREEN_DIM_WAKE_LOCK tagged "Remap" on first use, then acquires or releases it
     * on alternate calls, based on isHeld. It is acquired with no timeout, so the screen stays on,
     * possibly dimmed, until the next call or onDestroy releases it. Acquire runs only when the
     * lock is not held, so the reference-counted lock never needs more than one release.
     */
    public void toggleScreenAlwaysOn() {
        if (mWakeLock == null) {

            if (mPowerManager == null) {
                mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            }

            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Remap");

        }

        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
            Toast.makeText(this, "The screen is always on!", Toast.LENGTH_SHORT).show();
        } else {
            mWakeLock.release();
            Toast.makeText(this, "The screen is always off!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * lockNow only works while ScreenOffAdminReceiver is an active device admin. Otherwise this
     * press asks the user to make it one, with the screen-off description, and does not lock the
     * screen.
     */
    public void lockScreen() {

        // lockNow is called only after the admin check, because locking needs this app's admin
        // component to be active.
        DevicePolicyManager mDpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (mDpm.isAdminActive(new ComponentName(this, ScreenOffAdminReceiver.class))) {
            mDpm.lockNow();
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, ScreenOffAdminReceiver.class));
            // The explanation text comes from the app's string resources and is shown on the admin
            // prompt.
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.screenoffdesc));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Action index for backhome_action_btnv, read from its own preferences file on every gesture,
     * so a newly saved choice applies to the next gesture. It returns 0 when unset.
     */
    public int getBottomSpinnerAction() {
        SharedPreferences preferences = getSharedPreferences("mybottomspinner", MODE_PRIVATE);
        return preferences.getInt("bottomspinner", 0);
    }

    /**
     * Action index for recentapplsication_actionv, 0 when unset.
     */
    public int getLongBottomSpinnerAction() {
        SharedPreferences preferences = getSharedPreferences("mylongbottomspinner", MODE_PRIVATE);
        return preferences.getInt("longbottomspinner", 0);
    }

    /**
     * Action index for longpressnotifv, 0 when unset.
     */
    public int getLongRightSpinnerAction() {
        SharedPreferences preferences = getSharedPreferences("mylongrightspinner", MODE_PRIVATE);
        return preferences.getInt("longrightspinner", 0);
    }

    /**
     * Action index for backclick_actionv, stored under "swipeleft1" and 0 when unset.
     */
    public int getSwipeLeftAction() {
        SharedPreferences preferences = getSharedPreferences("swipefunction", MODE_PRIVATE);
        return preferences.getInt("swipeleft1", 0);
    }

    /**
     * Action index for notificationsv, 0 when unset.
     */
    public int getSwipeLongLeftAction() {
        SharedPreferences preferences = getSharedPreferences("swipelongleftfnc", MODE_PRIVATE);
        return preferences.getInt("swipelongleft", 0);
    }

    /**
     * Action index for backhome_actionv, 0 when unset.
     */
    public int getSwipeRightAction() {
        SharedPreferences preferences = getSharedPreferences("swiperightfnc", MODE_PRIVATE);
        return preferences.getInt("swiperight", 0);
    }


    /**
     * Replaces the service configuration at run time. Key events reach onKeyEvent only with the
     * filter-key flag, touch exploration mode is requested, and events of one type arrive at most
     * once per 100 milliseconds.
     */
    @Override
    public void onServiceConnected() {
        // Set the type of events that this service wants to listen to. Others
        // won't be passed to this service.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Assigned, not or-ed, so this mask holds the gesture-end type alone.
        info.eventTypes = AccessibilityEvent.TYPE_GESTURE_DETECTION_END;
        info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        info.notificationTimeout = 100;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // Limits delivered events to the app's own package.
        info.packageNames = new String[]{"in.talsara.gesturemanager"};

        setServiceInfo(info);
    }

    /**
     * No work is left running that an interrupt would need to stop.
     */
    @Override
    public void onInterrupt() {

    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return super.bindService(intent, conn, flags);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Remaps HOME, BACK and MENU to global actions. Each action runs only while its switch is
     * false, which is the default, so remapping is active until the user turns the switch on.
     * Returning true consumes the event, so nothing else sees it. A release is consumed only when
     * its action ran; with the switch on it passes through like the down event.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {

        boolean homebuttonfunction;
        boolean backbuttonfunction;
        boolean recentbuttonfunction;

        int whichKeyCode = event.getKeyCode();

        switch (whichKeyCode) {


            case KeyEvent.KEYCODE_HOME:
                // True for release events and for canceled events. A plain HOME down press skips
                // this block and returns false below.
                if (event.getAction() != KeyEvent.ACTION_DOWN
                        || event.isCanceled()) {

                    // The switch is read on every press, so changing it takes effect on the next
                    // key release.
                    SharedPreferences switchState = getSharedPreferences("myhomebuttonswitch", MODE_PRIVATE);
                    homebuttonfunction = switchState.getBoolean("homebuttonswitch", false);

                    if (!homebuttonfunction) {
                        performGlobalAction(GLOBAL_ACTION_HOME);
                        event.startTracking();
                    }

                    return !homebuttonfunction;

                }

                // HOME down returns false here, while BACK down goes to super.onKeyEvent. Neither
                // one consumes the event.
                return false;

            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() != KeyEvent.ACTION_DOWN
                        || event.isCanceled()) {

                    // Same pattern as HOME, with the back switch's own preferences file and key.
                    SharedPreferences switchState = getSharedPreferences("mybackbuttonswitch", MODE_PRIVATE);
                    backbuttonfunction = switchState.getBoolean("backbuttonswitch", false);

                    if (!backbuttonfunction) {
                        performGlobalAction(GLOBAL_ACTION_BACK);
                        event.startTracking();
                    }

                    return !backbuttonfunction;

                }
                // This is the BACK down press, and the superclass does not consume it.
                return super.onKeyEvent(event);

            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() != KeyEvent.ACTION_DOWN
                        || event.isCanceled()) {

                    // Same pattern again, with the recents switch file and key, mapping MENU to
                    // RECENTS.
                    SharedPreferences switchState = getSharedPreferences("myrecentbuttonswitch", MODE_PRIVATE);
                    recentbuttonfunction = switchState.getBoolean("recentbuttonswitch", false);

                    if (!recentbuttonfunction) {
                        performGlobalAction(GLOBAL_ACTION_RECENTS);
                        event.startTracking();
                    }
                    return !recentbuttonfunction;

                }

        }
        // Every other key, and a MENU down press that falls out of its case above, ends here
        // without being consumed.
        return super.onKeyEvent(event);

    }


    @Override
    public void onDestroy() {
        // Releases what the screen-always-on and pre-M flashlight actions may still hold.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // The field is static, so setting it to null also lets a later instance in the same
        // process open the camera again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
