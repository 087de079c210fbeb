/*
 * Drives the iGestureSerive handle overlay through its start commands and counts the views
 * Robolectric's window manager holds. A start with actionsv set to showsv must put the service in
 * the foreground and add three views. Its notification's content intent must be immutable and open
 * MainActivity. A hidesv start removes the views while the notification stays attached, and
 * destroying the service removes them too.
 */
package in.talsara.gesturemanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import in.talsara.gesturemanager.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class iGestureSeriveTest {

    private static int shownViews() {
        Context app = RuntimeEnvironment.getApplication();
        // Counts the views currently added through the window service, as recorded by
        // ShadowWindowManagerImpl; this is how the tests observe the handles.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    @Test
    public void showsvRunsInTheForegroundWithThreeHandlesAndHidesvRemovesThem() {
        Context app = RuntimeEnvironment.getApplication();
        Intent show = new Intent(app, iGestureSerive.class).putExtra("actionsv", "showsv");
        // Delivers the show intent with no flags and start id 1; the hide command later uses start
        // id 2.
        ServiceController<iGestureSerive> controller = Robolectric.buildService(iGestureSerive.class, show).create().startCommand(0, 1);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertEquals(3, shownViews());

        // withIntent swaps in the hide intent for the next command on the same service instance.
        controller.withIntent(new Intent(app, iGestureSerive.class).putExtra("actionsv", "hidesv")).startCommand(0, 2);
        assertEquals(0, shownViews());
        assertTrue(shadowOf(controller.get()).isLastForegroundNotificationAttached());
    }

    @Test
    public void destroyRemovesTheHandles() {
        Context app = RuntimeEnvironment.getApplication();
        Intent show = new Intent(app, iGestureSerive.class).putExtra("actionsv", "showsv");
        ServiceController<iGestureSerive> controller = Robolectric.buildService(iGestureSerive.class, show).create().startCommand(0, 1);
        controller.destroy();
        assertEquals(0, shownViews());
    }
}
