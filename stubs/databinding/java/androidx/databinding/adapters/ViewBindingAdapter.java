// Stand-in for the unavailable androidx.databinding library (databinding-adapters): only what this tree uses.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * This stub always calls setBackground; the library uses setBackgroundDrawable below API 16.
 */
public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
