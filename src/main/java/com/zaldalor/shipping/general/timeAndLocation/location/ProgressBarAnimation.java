/*
 * An Android Animation that, on each frame, sets a ProgressBar's progress along a straight line
 * between from and to, using the interpolated time.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Animates the progress of a {@link ProgressBar} from one value to another.
 */
public class ProgressBarAnimation extends Animation {
    private final ProgressBar progressBar;
    private float from;
    private final float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    /**
     * Lets the same animation restart from a new value while the target stays fixed.
     */
    public void setFrom(float from) {
        this.from = from;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // From 20 to 80 at interpolatedTime 0.5 gives 50; the int cast drops any fraction.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
