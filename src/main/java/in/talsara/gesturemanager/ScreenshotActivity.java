/*
 * Runs the MediaProjection handshake in order. onCreate asks the system for consent, and
 * onActivityResult turns the granted result into a projection that mirrors the real display into a
 * one-image ImageReader. The reader's first-frame callback converts that frame to a bitmap, saves
 * it, and tears everything down before finishing. The projection, virtual display and reader exist
 * only as locals captured by that callback.
 */
package in.talsara.gesturemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Translucent screen with no layout that asks for screen capture, saves one frame of the display
 * as a PNG under the app's Pictures folder, and finishes. A refusal saves nothing.
 */
public class ScreenshotActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    public MediaProjectionManager projectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system shows its consent dialog, and the answer comes back to onActivityResult
        // tagged with REQUEST_CAPTURE.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) {
            finish();
            return;
        }
        // The result code and data from the consent must be passed on unchanged, because they are
        // what authorizes the projection.
        final MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
        Point size = new Point();
        // getRealSize includes the system bars, so the capture covers the whole screen.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        final int width = size.x;
        final int height = size.y;
        // RGBA_8888 uses four bytes per pixel, which is the layout copyPixelsFromBuffer expects
        // for an ARGB_8888 bitmap; one image is enough since only one frame is read.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        final VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height,
                getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                // One frame is enough.
                imageReader.setOnImageAvailableListener(null, null);
                Image image = imageReader.acquireLatestImage();
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // A row can be longer than the width: copy the padded rows, then crop.
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap padded = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(buffer);
                save(Bitmap.createBitmap(padded, 0, 0, width, height));
                // Closing the image, releasing the display and stopping the projection end the
                // capture, so no further frames are produced.
                image.close();
                display.release();
                projection.stop();
                finish();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void save(Bitmap bitmap) {
        // The app's own external Pictures folder needs no storage permission, and the millisecond
        // timestamp gives each capture its own name.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, "Screenshot saved: " + file, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A write failure is only logged: no toast appears, and the activity still finishes.
            e.printStackTrace();
        }
    }
}
