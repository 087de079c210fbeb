/*
 * Follows a screenshot request from the accessibility service's takeScreenshot to
 * ScreenshotActivity. It checks that the activity asks for screen capture and that, when the user
 * refuses, it finishes without writing a file.
 */
package in.talsara.gesturemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;

import in.talsara.gesturemanager.service.iGestueAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {

    @Test
    public void asksForCaptureAndSavesNothingWhenRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(iGestueAccessibilityService.class).takeScreenshot();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), started.getComponent().getClassName());

        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent capture = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // Comparing against the intent this manager creates checks that the request targets the
        // system's capture consent screen.
        assertEquals(capture.getComponent(), request.intent.getComponent());

        // RESULT_CANCELED with no data stands for the user refusing in the consent dialog.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        String[] saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()).list();
        // list() returns null when the folder does not exist, so both null and an empty listing
        // mean nothing was saved.
        assertTrue(saved == null || saved.length == 0);
    }
}
