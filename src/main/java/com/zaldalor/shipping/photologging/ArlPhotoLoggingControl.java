/*
 * Compound view that shows a photo count and thumbnails of the given photos, and launches the
 * camera when its camera icon is clicked. A click creates a timestamped JPEG path in the app's
 * external photos folder, remembers it as the pending path and starts the capture from the hosting
 * activity, whose result comes back under REQUEST_TAKE_PHOTO.
 */
package com.zaldalor.shipping.photologging;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Camera and gallery buttons with the photos of a log. Enabling controls taking photos; the photos
 * given to setPhotos always show.
 */
public class ArlPhotoLoggingControl extends LinearLayout {

    /**
     * Request codes for startActivityForResult; they tell this control's results apart in the
     * activity's onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 201;
    public static final int REQUEST_DRAW_PHOTO = 202;

    private static final String PHOTOS_DIRECTORY = "photos";
    private static final int THUMBNAIL_SIZE_DP = 32;

    private final ImageView cameraView;
    private final TextView countView;
    private final LinearLayout thumbnailsView;
    private String pendingPhotoPath;

    public ArlPhotoLoggingControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.arl_photo_logging_control, this);
        cameraView = findViewById(R.id.arl_camera_image_view);
        countView = findViewById(R.id.arl_photo_count_text_view);
        thumbnailsView = findViewById(R.id.arl_photo_thumbnails);
        cameraView.setOnClickListener(v -> takePhoto());
    }

    public void setPhotos(List<Photo> photos) {
        thumbnailsView.removeAllViews();
        // A null list is handled like an empty one: the count is hidden and no thumbnails are
        // shown.
        int count = photos == null ? 0 : photos.size();
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? VISIBLE : GONE);
        if (count == 0) {
            return;
        }
        // Thumbnail edge in pixels; e.g. 32 dp at density 2.0 gives 64 px.
        int size = (int) (THUMBNAIL_SIZE_DP * getResources().getDisplayMetrics().density);
        for (Photo photo : photos) {
            // Photos without a path or with an undecodable file get no thumbnail but still count,
            // so the shown count can exceed the number of thumbnails.
            Bitmap thumbnail = photo.getPath() == null ? null : decodeThumbnail(photo.getPath(), size);
            if (thumbnail != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(thumbnail);
                thumbnailsView.addView(imageView, new LayoutParams(size, size));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The camera icon gets the state too, and takePhoto checks it again.
        cameraView.setEnabled(enabled);
    }

    /**
     * The file the camera was asked to write by the last click, read when its result comes back.
     */
    public String getPendingPhotoPath() {
        return pendingPhotoPath;
    }

    private void takePhoto() {
        Activity activity = findActivity(getContext());
        // Without an enclosing activity there is nothing to start the camera from, so the click
        // does nothing.
        if (!isEnabled() || activity == null) {
            return;
        }
        File directory = getContext().getExternalFilesDir(PHOTOS_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "photo_" + System.currentTimeMillis() + ".jpg");
        // Stored before the camera starts, so the path is known when its result comes back; a
        // later click replaces it.
        pendingPhotoPath = file.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private static Activity findActivity(Context context) {
        // Unwraps context wrappers until an Activity is found; the chain ends at a base context
        // that is not a wrapper, giving null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Decodes a reduced copy, about the thumbnail's size; null when the file is missing or not an image.
     */
    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The sample size is the smaller side divided by the target, and at least 1; e.g. a
        // 4000x3000 photo for 64 px gives 3000/64 = 46, which the decoder rounds down to 32,
        // decoding about 125x93.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
