/*
 * Runs DrawingActivity under Robolectric on a generated JPEG that carries an EXIF Make tag. The
 * test drives the drawing view with synthetic touch events and menu clicks and reads the strokes
 * back from the bitmap description through paths. Saving finishes the activity with RESULT_OK and
 * a result URI, and the file at that URI is reopened to check the EXIF, the width and the first
 * JPEG quantization value. A second test checks that the requested orientation follows the
 * landscape preference.
 */
package com.zaldalor.shipping.photologging.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import com.zaldalor.shipping.general.tools.settings.ArlLandscapeSwitcher;
import com.zaldalor.shipping.photologging.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingActivityTest {

    @Test
    public void drawsUndoesRedoesClearsAndSavesWithTheExifOfThePhoto() throws Exception {
        DrawingActivity activity = start(photoWithExif());
        DrawingView view = activity.findViewById(R.id.drawingView);
        // Nothing has been drawn yet, so the description has no "Path " entry.
        assertEquals("", paths(view));

        drawLine(view);
        String drawn = paths(view);
        // Kept so that redo can be compared against the exact same recorded stroke.
        assertTrue(drawn.startsWith("Path "));

        // Undo removes the only stroke, redo restores an identical description, and clear removes
        // everything.
        shadowOf(activity).clickMenuItem(R.id.undo_drawing);
        assertEquals("", paths(view));
        shadowOf(activity).clickMenuItem(R.id.redo_drawing);
        assertEquals(drawn, paths(view));
        shadowOf(activity).clickMenuItem(R.id.clear_drawing);
        assertEquals("", paths(view));

        drawLine(view);
        activity.findViewById(R.id.save_photo_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(saved.isFile());
        ExifInterface exif = new ExifInterface(saved.getAbsolutePath());
        assertEquals("Zaldalor", exif.getAttribute(ExifInterface.TAG_MAKE));
        // The width tag reads 200, the width of the generated source bitmap.
        assertEquals(200, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        // Small enough at full quality, so saved at full quality: its quantization starts at 1.
        assertEquals(1, firstQuantizationValue(saved));
    }

    /**
     * Finds the first DQT segment (marker bytes FF DB) and returns the first entry of its table.
     * The marker is followed by two length bytes and one precision/table-id byte, so that entry
     * sits at offset 5. Returns -1 when no marker appears before the last five bytes.
     */
    private static int firstQuantizationValue(File jpeg) throws Exception {
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        for (int i = 0; i + 5 < bytes.length; i++)
            if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xFF) == 0xDB) return bytes[i + 5] & 0xFF;
        return -1;
    }

    @Test
    public void orientationFollowsTheLandscapeSetting() throws Exception {
        File photo = photoWithExif();
        // With no landscape preference stored, the activity asks for sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, start(photo).getRequestedOrientation());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ArlLandscapeSwitcher.KEY_PREF_LANDSCAPE, true).commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, start(photo).getRequestedOrientation());
    }

    private static DrawingActivity start(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingActivity.class)
                .putExtra(DrawingActivity.IN_IMAGE_PATH, photo.getAbsolutePath());
        // setup runs the create, start and resume steps, so the view and the options menu exist
        // before the test drives them.
        return Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
    }

    private static File photoWithExif() throws Exception {
        // Writes a 200 by 150 white JPEG at quality 90 into the app cache directory, then adds the
        // Make tag and saves it in place.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Zaldalor");
        exif.saveAttributes();
        return file;
    }

    /**
     * The paths drawn on the bitmap. With Robolectric's default (legacy) graphics a canvas
     * records what it draws in the bitmap's description instead of changing pixels.
     */
    private static String paths(DrawingView view) {
        String description = shadowOf(view.getDrawingBitmap()).getDescription();
        int start = description.indexOf("Path ");
        return start < 0 ? "" : description.substring(start);
    }

    /** A diagonal stroke across the middle of the view. */
    private static void drawLine(DrawingView view) {
        // Before layout the view can report a size of 0, and then 300 is used, so the stroke still
        // spans distinct points.
        float w = view.getWidth() > 0 ? view.getWidth() : 300;
        float h = view.getHeight() > 0 ? view.getHeight() : 300;
        long t = SystemClock.uptimeMillis();
        // Down, move and up with rising event times make one gesture from 30%/40% to 70%/60% of
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.4f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 0.7f, h * 0.6f, 0));
    }
}
