/*
 * Displays a bitmap scaled to fit and centred in the view, and records finger strokes as Paths in
 * the bitmap's own pixel space by mapping each touch point through the inverse of the display
 * matrix. Until init supplies a photo, onDraw draws nothing and onTouchEvent consumes nothing.
 * updateMatrix recomputes both matrices and the stroke width on init and on each size change, so
 * onDraw and getDrawingBitmap share one paint whose width is in photo pixels. Undo and redo move
 * whole strokes between two stacks; starting a new stroke, clear or init empties the redo stack.
 */
package com.zaldalor.shipping.photologging.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo fitted into the view and lets a finger draw lines on it. The lines are kept in
 * photo coordinates, so getDrawingBitmap gives the photo at its own size with the lines on it.
 */
public class DrawingView extends View {

    /**
     * Width the stroke should have on screen; updateMatrix divides it by the fit scale to get the
     * width in photo pixels.
     */
    private static final float STROKE_WIDTH_DP = 4f;

    /**
     * Strokes drawn in order, in photo coordinates; undonePaths is a stack whose last entry is the
     * first one redo restores.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Path> undonePaths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Maps photo pixels to view pixels; viewToPhoto is its inverse for touch points, and
     * updateMatrix keeps the two in step.
     */
    private final Matrix photoToView = new Matrix();
    private final Matrix viewToPhoto = new Matrix();

    private Bitmap photo;
    private int maxHeight;
    private int maxWidth;
    private float density = 1f;
    /**
     * The stroke between ACTION_DOWN and ACTION_UP; it is already in paths, so it shows while
     * being drawn.
     */
    private Path currentPath;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The screen size bounds the photo until the view has its own size.
     */
    public void init(int heightPixels, int widthPixels, Bitmap photo, float density) {
        this.maxHeight = heightPixels;
        this.maxWidth = widthPixels;
        this.photo = photo;
        this.density = density;
        paths.clear();
        undonePaths.clear();
        // A new photo changes the fit scale, and onSizeChanged may not fire again if the view is
        // already laid out.
        updateMatrix();
        invalidate();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            // The removed stroke goes to the end of undonePaths, so a following redo puts back
            // this same stroke.
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        paths.clear();
        undonePaths.clear();
        invalidate();
    }

    /**
     * A new bitmap: the photo with the lines drawn so far, or null before init.
     */
    public Bitmap getDrawingBitmap() {
        if (photo == null) {
            return null;
        }
        // Drawing on a mutable copy leaves the shown photo untouched; the paths are already in
        // photo coordinates, so they need no transform at full size.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo == null) {
            return;
        }
        canvas.save();
        // The fit matrix lets the bitmap at 0,0 and the photo-space paths be drawn scaled and
        // centred together; save and restore keep it from affecting later drawing.
        canvas.concat(photoToView);
        canvas.drawBitmap(photo, 0, 0, null);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Example: with scale 0.5 and offset (0, 100), a touch at (50, 150) maps to (100, 100) in
        // the photo.
        viewToPhoto.mapPoints(point);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(point[0], point[1]);
                // Starting a stroke discards the redo stack, since redone strokes would no longer
                // follow the current history.
                paths.add(currentPath);
                undonePaths.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up with no stroke started in this view is not consumed.
                if (currentPath == null) {
                    return false;
                }
                currentPath.lineTo(point[0], point[1]);
                // UP first adds its final point, then ends the stroke.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    currentPath = null;
                }
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Fits the photo into the view (or the screen before layout), keeping its aspect ratio, and
     * keeps the stroke the same width on screen.
     */
    private void updateMatrix() {
        if (photo == null) {
            return;
        }
        // Before layout getWidth and getHeight are 0, so the screen size passed to init bounds the
        // photo instead.
        int width = getWidth() > 0 ? getWidth() : maxWidth;
        int height = getHeight() > 0 ? getHeight() : maxHeight;
        // Example: a 2000x1000 photo in a 1000x1000 view gives min(0.5, 1.0) = 0.5, a 1000x500
        // image offset by (0, 250).
        float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
        // A zero width or height would give scale 0 and a matrix that cannot be inverted; scale 1
        // is used instead.
        if (scale <= 0) {
            scale = 1f;
        }
        photoToView.setScale(scale, scale);
        photoToView.postTranslate((width - photo.getWidth() * scale) / 2f, (height - photo.getHeight() * scale) / 2f);
        photoToView.invert(viewToPhoto);
        // Example: 4dp at density 2 and scale 0.5 gives 16 photo pixels, which show as 8 view
        // pixels, that is 4dp.
        paint.setStrokeWidth(STROKE_WIDTH_DP * density / scale);
    }
}
