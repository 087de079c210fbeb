/*
 * Runs a background service that places a 1×1 overlay button at the bottom-right of the screen. It
 * turns two touch events on that button within 300 ms into one configurable action: locking the
 * screen, opening a screenshot screen, or toggling Bluetooth, Wi-Fi, the torch, the ringer,
 * auto-rotation, auto-brightness or vibrate-when-ringing. onCreate adds the overlay, onTouch times
 * the events and reads the chosen action code from shared preferences, and onDestroy removes the
 * overlay. Each start command also schedules a timer that polls the foreground app, stops the
 * service when the app name lacks the expected word, and starts it again once the word is back.
 */
package in.talsara.gesturemanager;

import android.annotation.SuppressLint;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import tools.foreground.app.detectors.LegacyForegroundAppDetector;
import tools.foreground.app.detectors.ModernForegroundAppDetector;

import common.app.util.DeviceAdminHelper;
import common.app.util.ServiceState;

import java.util.Timer;
import java.util.TimerTask;

public class TouchService extends Service implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener  {

    /**
     * Static, so the open camera and the torch flag outlive a single service instance. Before
     * Marshmallow the camera stays open while the torch is on. On newer APIs torchOn alone tracks
     * the torch state.
     */
    public static Camera camera;
    public static boolean torchOn = false;
    /**
     * Fetched lazily on the first ringer or Wi-Fi toggle and then reused.
     */
    public static AudioManager audioManager;
    public static WifiManager wifiManager;

    public WindowManager windowManager;
    public Button touchButton;
    public View overlayView;
    /**
     * Time in ms of the pending first touch event; 0 means no event is pending.
     */
    public long lastTapTime;


    /**
     * Written by the timer thread on each poll. atHomeScreen picks which word, launcher or home,
     * the foreground app name must contain. stoppedByService records that the timer itself stopped
     * the service, and only then does the timer restart it.
     */
    public String foregroundApp = "";
    public boolean atHomeScreen = true;
    public boolean stoppedByService = false;

    /**
     * The timer of the latest start command. Each start command cancels the one before it.
     */
    private static Timer homeScreenTimer;

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        touchButton = new Button(TouchService.this);
        touchButton.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

        // A 1×1 window with three flags. Not focusable, so key input stays with the app below. Not
        // touch-modal, so touches outside it reach the windows behind. Watching outside touches,
        // so those touches still reach onTouch as outside events. TYPE_SYSTEM_ALERT needs the
        // draw-over-apps permission, without which addView fails.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                1,
                1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                PixelFormat.TRANSLUCENT);

        touchButton.setOnTouchListener(this);

        mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mParams.setTitle("Load");

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(touchButton, mParams);
        // onDestroy removes it.
        overlayView = touchButton;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset keep a second onDestroy from removing the view again, which
        // WindowManager would reject.
        if(overlayView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(overlayView);
            overlayView = null;
        }
    }



    /**
     * Treats any two events it receives within 300 ms as a double tap, whatever their action type.
     * The first event stores its time; the second runs the action and resets the time to 0.
     * Example: events at 1000 and 1250 ms differ by 250, so the action runs; at 1000 and 1400 the
     * gap is 400, so 1400 becomes the new first event. Returning false leaves every event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (lastTapTime > 0) {
            // Called for every event that follows a stored one, even when the gap turns out too
            // long.
            v.performClick();
            if (System.currentTimeMillis() - lastTapTime < 300) {// double tap

                // The action code is read again for each check. The default 0 locks the screen,
                // but only when ScreenOffAdminReceiver is an active device admin; otherwise
                // nothing happens.
                if (getDoubleTapAction() == 0) {
                    DeviceAdminHelper.adminComponent = new ComponentName(this, ScreenOffAdminReceiver.class);
                    DeviceAdminHelper.devicePolicyManager = (DevicePolicyManager) getSystemService(
                            Context.DEVICE_POLICY_SERVICE);
                    boolean active = DeviceAdminHelper.devicePolicyManager.isAdminActive(DeviceAdminHelper.adminComponent);
                    if (active) {
                        DeviceAdminHelper.devicePolicyManager.lockNow();
                    }
                }

                if (getDoubleTapAction() == 1) {
                    openScreenshotActivity();
                }

                // getDefaultAdapter returns null on devices without Bluetooth, so the toggle is
                // skipped there.
                if (getDoubleTapAction() == 2 && BluetoothAdapter.getDefaultAdapter() != null) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }
                }

                if (getDoubleTapAction() == 3) {

                    if (wifiManager == null) { wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); }
                    // Sets Wi-Fi to the opposite of its current state.
                    wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                }

                if (getDoubleTapAction() == 4) {

                    // Before Marshmallow the torch needs an open Camera with a running preview in
                    // torch mode. The camera is kept in the static field until the next double tap
                    // turns the torch off and releases it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                        if(camera == null) { camera = Camera.open(); }
                        Camera.Parameters params =  camera.getParameters();

                        if(!Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                            camera.startPreview();
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                            Toast.makeText(this,"Flashlight on",Toast.LENGTH_SHORT).show();
                        } else {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(params);
                            camera.release();
                            camera = null;
                            Toast.makeText(this,"Flashlight off",Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // From Marshmallow on, setTorchMode is called on the first listed camera
                        // and torchOn records the state. If anything throws, including an empty
                        // camera list, the trace is printed and torchOn keeps its old value.
                        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

                        if (!torchOn) {
                            try {
                                String camId = cameraManager.getCameraIdList()[0];
                                cameraManager.setTorchMode(camId, true);
                                torchOn = true;
                                Toast.makeText(this,"Flashlight on",Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            try {

                                String camId = cameraManager.getCameraIdList()[0];
                                cameraManager.setTorchMode(camId, false);
                                torchOn = false;
                                Toast.makeText(this,"Flashlight off",Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }


                }


                if (getDoubleTapAction() == 5) {
                    if (audioManager == null) { audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);}
                    // Normal becomes vibrate; any other mode, silent included, becomes normal.
                    audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
                }

                if (getDoubleTapAction() == 6) {
                    // canWrite exists only from Marshmallow, so the short-circuit keeps older
                    // devices from calling it. When permission is missing, the settings screen
                    // opens and this double tap changes nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ensureWriteSettingsPermission()) {
                        ContentResolver cResolver = getContentResolver();
                        // The value stays -1 when the setting is missing, so neither branch below
                        // writes anything; only the values 0 and 1 are toggled.
                        int autoRotate = -1;
                        try {
                            autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (autoRotate == 0) {
                            Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
                            Toast.makeText(this, "Screen rotation is turned on", Toast.LENGTH_SHORT).show();
                        } else if (autoRotate == 1) {
                            Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
                            Toast.makeText(this, "Screen rotation is turned off", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                if (getDoubleTapAction() == 7) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ensureWriteSettingsPermission()){
                        ContentResolver cResolver = getContentResolver();
                        // Same 0/1 toggle for the brightness mode, where 1 is automatic and 0 is
                        // manual.
                        int isAutoBrightness = -1;
                        try {
                            isAutoBrightness=Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (isAutoBrightness == 0){
                            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
                            Toast.makeText(this, "Autobrightness is turned on",
                                    Toast.LENGTH_SHORT).show();
                        }else if (isAutoBrightness == 1){
                            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                            Toast.makeText(this, "Autobrightness is turned off",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                if (getDoubleTapAction() == 8) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ensureWriteSettingsPermission()) {
                        ContentResolver cResolver = getContentResolver();
                        // Same toggle again, for whether the phone vibrates while ringing.
                        int vibrateRing = -1;
                        try {
                            vibrateRing = Settings.System.getInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (vibrateRing == 0) {
                            Settings.System.putInt(cResolver, Settings.System.VIBRATE_WHEN_RINGING, 1);
                            Toast.makeText(this, "VIBRATE WHEN RINGING is turned on", Toast.LENGTH_SHORT).show();
                        } else if (vibrateRing == 1) {
                            Settings.System.putInt(cResolver, Settings.System.VIBRATE_WHEN_RINGING, 0);
                            Toast.makeText(this, "VIBRATE WHEN RINGING is turned off", Toast.LENGTH_SHORT).show();
                        }
                    }
                }



                // Reset so that a third quick event starts a new pair instead of firing the action
                // again.
                lastTapTime = 0;
                return false;
            }
        }

        lastTapTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Returns true when the app may write system settings. Otherwise it opens the system screen
     * for granting that permission and returns false. The screen opens in a new task because a
     * service has no activity task of its own.
     */
    public boolean ensureWriteSettingsPermission() {
        boolean grant = android.provider.Settings.System.canWrite(this);
        if (!grant) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Reads the action code picked in the "mydoubleclickspinner" preferences, or 0 when none was
     * stored.
     */
    public int getDoubleTapAction() {
        SharedPreferences prfs = getSharedPreferences("mydoubleclickspinner", Context.MODE_PRIVATE);
        return prfs.getInt("mydoubleclick", 0);
    }

    /**
     * Started with FLAG_ACTIVITY_NEW_TASK because the caller is a service context.
     */
    public void openScreenshotActivity() {
        startActivity(
                new Intent()
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setClass(this, ScreenshotActivity.class)
        );
    }


    /**
     * The gesture callbacks from here on each only return false or log, so no gesture is consumed
     * by them.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    /**
     * Logs each fling and returns false whatever its distance or speed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("Test", "On Fling");

        if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200)
        {

        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.i("Test", "onLongPress");
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.i("Test", "onDoubleTap");
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }



    /**
     * Each call replaces the previous Timer with a new one: it first runs after 1 s, then every
     * 2 s, on the Timer's thread. stopService does not cancel it, so it keeps running after
     * stopService and is what restarts the service below.
     */
    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {

        if (homeScreenTimer != null) {
            homeScreenTimer.cancel();
        }
        homeScreenTimer = new Timer();
        homeScreenTimer.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run(){
                // Lollipop and later use the modern detector. The result is a string that is
                // searched below for the words launcher and home.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    foregroundApp = new ModernForegroundAppDetector().detect(getApplicationContext());
                } else {
                    foregroundApp = new LegacyForegroundAppDetector().detect(getApplicationContext());
                }

                // Once a name containing home is seen, atHomeScreen becomes false and nothing here
                // sets it back. From then on, home is the word that must match.
                if (foregroundApp.contains("home"))
                {
                    atHomeScreen = false;
                }

                // Stops the service when the foreground name lacks the word for the current mode.
                // Example: with atHomeScreen true, a name without launcher stops it and sets
                // stoppedByService. stopService leads to onDestroy, which removes the overlay,
                // while this timer keeps polling.
                if ((!foregroundApp.contains("launcher") && atHomeScreen) || (!foregroundApp.contains("home") && !atHomeScreen))
                {
                    stopService(new Intent(getApplicationContext(),TouchService.class));
                    stoppedByService = true;
                }


                    // Restarts the service only when all three hold: this timer stopped it,
                    // ServiceState.running is set, and the matching word is back in the foreground
                    // name. The resulting start command cancels this timer and schedules a fresh
                    // one.
                    if (stoppedByService && ServiceState.running && ((foregroundApp.contains("launcher")  && atHomeScreen) || (foregroundApp.contains("home") && !atHomeScreen)))
                    {
                        startService(new Intent(getApplicationContext(),TouchService.class));
                        stoppedByService = false;
                    }
            }
        },1000,2000);



        // START_STICKY asks the system to recreate the service after killing it, and the recreated
        // instance's onStartCommand schedules a new timer.
        return START_STICKY;
    }


}
