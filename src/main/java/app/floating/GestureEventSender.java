/*
 * Turns a gesture name into one accessibility event and sends it through the system
 * AccessibilityManager, where the accessibility service can read the name from the event's text.
 * The caller supplies the view; its context fills in the package name and its class fills in the
 * class name.
 */
package app.floating;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Hands an edge-handle gesture to iGestueAccessibilityService as an accessibility event.
 */
public class GestureEventSender {

    /**
     * Sends a TYPE_GESTURE_DETECTION_END event whose only text is the gesture name. Nothing is
     * sent while accessibility is off, where sending would throw.
     */
    public static void send(View view, String text) {
        Context context = view.getContext();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The manager is only fetched on each call, so events start flowing as soon as
        // accessibility is turned on.
        if (!manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_GESTURE_DETECTION_END);
        event.setPackageName(context.getPackageName());
        event.setClassName(view.getClass().getName());
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }
}
