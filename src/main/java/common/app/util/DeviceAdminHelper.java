/*
 * Holds two static references shared app-wide; both start null and keep whatever was last
 * assigned.
 */
package common.app.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

/**
 * The device admin that locks the screen, filled by TouchService before it locks.
 */
public class DeviceAdminHelper {
    public static ComponentName adminComponent;
    public static DevicePolicyManager devicePolicyManager;
}
