/*
 * A lazily built singleton whose one check combines the API level with the overlay setting.
 */
package common.app.util.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the app may draw its overlay windows.
 */
public class PermissionChecker {

    private static PermissionChecker instance;

    /**
     * Synchronized so that two threads asking at the same moment still get one shared instance.
     */
    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    /**
     * Below M the manifest's SYSTEM_ALERT_WINDOW grants it at install.
     */
    public boolean check(Context context) {
        // The check short-circuits, so the settings call, which was added in M, never runs on
        // older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
