package in.talsara.gesturemanager;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that may lock the screen (force-lock in res/xml/device_admin.xml).
 */
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
