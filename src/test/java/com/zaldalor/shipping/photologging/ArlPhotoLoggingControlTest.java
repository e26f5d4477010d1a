/*
 * Drives ArlPhotoLoggingControl inside a bare Robolectric activity. A click on the camera image
 * starts a capture only while the control is enabled, and setPhotos shows the photo count whatever
 * the enabled state. ShadowActivity records the started intent, so the test can read its request
 * code, action and output URI.
 */
package com.zaldalor.shipping.photologging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ArlPhotoLoggingControlTest {

    @Test
    public void cameraClickAsksTheCameraForAFileOfTheAppOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArlPhotoLoggingControl control = new ArlPhotoLoggingControl(activity, null);
        ShadowActivity shadow = shadowOf(activity);

        control.setEnabled(false);
        control.findViewById(R.id.arl_camera_image_view).performClick();
        // While disabled, no activity is started and no pending path is kept.
        assertNull(shadow.getNextStartedActivityForResult());
        assertNull(control.getPendingPhotoPath());

        control.setEnabled(true);
        control.findViewById(R.id.arl_camera_image_view).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(ArlPhotoLoggingControl.REQUEST_TAKE_PHOTO, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The pending path the control keeps equals the path in the URI given to the camera, and
        // that file sits directly in the app's external "photos" folder.
        assertEquals(control.getPendingPhotoPath(), output.getPath());
        File photos = activity.getExternalFilesDir("photos");
        assertEquals(photos.getAbsolutePath(), new File(output.getPath()).getParent());
    }

    @Test
    public void photosShowWhileDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArlPhotoLoggingControl control = new ArlPhotoLoggingControl(activity, null);
        TextView count = control.findViewById(R.id.arl_photo_count_text_view);

        control.setEnabled(false);
        // Neither path has to exist, and one is null: the count is just the list size, here 2.
        control.setPhotos(Arrays.asList(new Photo("1", "/missing/a.jpg"), new Photo("2", null)));
        assertEquals(TextView.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());

        // An empty list hides the count instead of showing 0.
        control.setPhotos(Collections.emptyList());
        assertEquals(TextView.GONE, count.getVisibility());
    }
}
