/*
 * Robolectric tests of the quick-settings tile igesTile. A click turns the overlay on only when
 * accessibility is enabled for iGestueAccessibilityService and the overlay grant is held, and a
 * second click turns it off. The tile state and the recorded service starts and stops show the
 * result.
 */
package in.talsara.gesturemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import in.talsara.gesturemanager.service.iGestueAccessibilityService;
import in.talsara.gesturemanager.service.iGestureSerive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class igesTileTest {

    private Application app;
    private igesTile tile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The grant is given by default; the second test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        tile = Robolectric.setupService(igesTile.class);
    }

    private void enableAccessibility(int enabled) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, enabled);
        // The list puts another component before this app's, joined with a colon, so the tile must
        // find its own entry among several.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/other.Service:" + app.getPackageName() + "/" + iGestueAccessibilityService.class.getName());
    }

    @Test
    public void clickWithAccessibilityOnStartsTheOverlayServiceAndAnotherStopsIt() {
        enableAccessibility(1);
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(iGestueAccessibilityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The second start, after the accessibility service, is the overlay service with the extra
        // actionsv set to showsv.
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(iGestureSerive.class.getName(), overlay.getComponent().getClassName());
        assertEquals("showsv", overlay.getStringExtra("actionsv"));

        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals(iGestureSerive.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void clickWithAccessibilityOffOrNoOverlayGrantStaysInactive() {
        enableAccessibility(0);
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        enableAccessibility(1);
        ShadowSettings.setCanDrawOverlays(false);
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        // The start queue is checked only here, so null shows that neither refused click started
        // any service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
