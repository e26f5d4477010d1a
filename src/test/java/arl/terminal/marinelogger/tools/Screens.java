/*
 * Static helpers for snapshot runs. writePng gives a view that was never laid out a fixed 480x800
 * size, then draws it twice, with a two-second main-looper idle in between, so that view
 * animations can reach their end state before the bitmap is saved. Before each draw,
 * syncDrawingTime copies the current uptime into the view's attach info. collectTexts walks the
 * view tree depth-first and appends to the caller's list.
 */
package arl.terminal.marinelogger.tools;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.robolectric.util.ReflectionHelpers;

/** Renders a view into a PNG (needs @GraphicsMode(NATIVE)) and collects the texts it shows. */
public final class Screens {
    /**
     * Private constructor: the class only holds static methods and is never instantiated.
     */
    private Screens() {}

    /**
     * Saves the second of two renders as a PNG named name, under the directory from the
     * screens.dir system property or target/screenshots if unset, and returns that file; an
     * existing file of that name is overwritten.
     */
    public static File writePng(View view, String name) throws IOException {
        // A view that has not been laid out reports zero size, and Bitmap.createBitmap rejects a
        // zero width or height, so the view is laid out first.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // EXACTLY specs force 480x800 pixels whatever the view's own layout params ask for.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // legacy view animations are timed by mDrawingTime, which only ViewRootImpl updates
        syncDrawingTime(view);
        view.draw(new Canvas(bitmap));
        // The first draw lets animations take their start time; idling two seconds advances the
        // paused looper's clock and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Synced again so the second draw sees the clock after the idle, not the time of the first
        // draw.
        syncDrawingTime(view);
        // Clears to fully transparent, so pixels from the first frame cannot show through
        // translucent parts of the second.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screenshots"));
        // The mkdirs result is ignored; if the directory cannot be created, the FileOutputStream
        // below throws an IOException instead.
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /**
     * mAttachInfo is read by reflection and is null when the view is not attached to a window; in
     * that case nothing is written and the draw uses whatever drawing time it already had.
     */
    private static void syncDrawingTime(View view) {
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
    }

    /** Texts of the visible TextViews (buttons and edit fields included), in layout order. */
    public static void collectTexts(View view, List<String> out) {
        // A hidden view skips its whole subtree, so even a VISIBLE child inside an INVISIBLE
        // parent contributes nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence over the hint. An empty field whose hint is "Code" adds
            // "[Code]", and a view with neither adds nothing.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        // Recursion is depth-first: a parent's own text comes before its children's, and children
        // follow child index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
