/*
 * Robolectric tests that touch the edge handle FloatingView shows and read back the gesture events
 * it sends through the shadowed AccessibilityManager. setUp takes the handle to be the last view
 * added to the window manager. One test carries the sent event into iGestueAccessibilityService to
 * check the action it performs. The others check which names a drag's distance and duration
 * produce.
 */
package app.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import in.talsara.gesturemanager.service.iGestueAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

    private Application app;
    private ShadowAccessibilityManager accessibility;
    private View handle;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        accessibility = shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        // Without this, manager.isEnabled() is false and GestureEventSender records nothing.
        accessibility.setEnabled(true);
        new FloatingView(app, 1).show();
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The newest added view is the one this FloatingView just showed, even when other views
        // were added before it.
        handle = shown.get(shown.size() - 1);
    }

    private void touch(int action, int x) {
        // Each event has down time 0, event time now, a fixed y of 500 and no meta state; only x
        // changes, so every drag is horizontal.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 500, 0));
    }

    /** The gesture events sent, beside the content-change events that views send. */
    private List<AccessibilityEvent> gestures() {
        List<AccessibilityEvent> gestures = new ArrayList<>();
        for (AccessibilityEvent event : accessibility.getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_GESTURE_DETECTION_END) {
                gestures.add(event);
            }
        }
        return gestures;
    }

    private List<String> sentNames() {
        List<String> names = new ArrayList<>();
        for (AccessibilityEvent event : gestures()) {
            // GestureEventSender adds exactly one text entry, the gesture name.
            names.add(event.getText().get(0).toString());
        }
        return names;
    }

    @Test
    public void dragPastTheMarginSendsTheShortNameThatTheServiceRuns() {
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 150);
        touch(MotionEvent.ACTION_UP, 150);
        assertEquals(List.of("backclick_actionv"), sentNames());

        iGestueAccessibilityService service = Robolectric.setupService(iGestueAccessibilityService.class);
        // Delivering the recorded event shows that the sent name is one the service maps to the
        // back global action.
        service.onAccessibilityEvent(gestures().get(0));
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void heldDragSendsTheLongNameOnce() {
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 150);
        // Idling the main looper for the long-press timeout while the finger is still down lets
        // delayed callbacks run, so the hold counts as a long drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(MotionEvent.ACTION_UP, 150);
        // Exactly one name is expected: the short-drag name is not also sent on release.
        assertEquals(List.of("notificationsv"), sentNames());
    }

    @Test
    public void rightHandleIsTheDisplayHeightLessItsPadding() {
        new FloatingView(app, 2).show();
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        Point display = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(display);
        // The expected height is the real display height minus 60.
        assertEquals(display.y - 60, shown.get(shown.size() - 1).getLayoutParams().height);
    }

    @Test
    public void shortDragSendsNothing() {
        touch(MotionEvent.ACTION_DOWN, 0);
        // A 50 px drag falls short of the 150 px that the other drags cover, so no gesture should
        // be recognized.
        touch(MotionEvent.ACTION_MOVE, 50);
        touch(MotionEvent.ACTION_UP, 50);
        // Two idle seconds give any delayed send the chance to run before the test checks that
        // none happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sentNames().isEmpty());
    }
}
