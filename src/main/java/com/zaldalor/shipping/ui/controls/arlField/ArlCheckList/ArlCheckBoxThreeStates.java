/*
 * CheckBox whose value is a nullable Boolean rather than the checked flag. Every change goes
 * through setState, which redraws the box. Overriding toggle makes an ordinary tap cycle through
 * the three states instead of flipping checked.
 */
package com.zaldalor.shipping.ui.controls.arlField.ArlCheckList;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box with a third, undecided state (null). A tap (toggle) moves null → true → false → null;
 * the box is tinted grey, green or red.
 */
public class ArlCheckBoxThreeStates extends CheckBox {
    private Boolean state;

    public ArlCheckBoxThreeStates(Context context) {
        super(context);
        showState();
    }

    public ArlCheckBoxThreeStates(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
        showState();
    }

    public void nextState() {
        if (state == null) {
            setState(true);
        } else if (state) {
            setState(false);
        } else {
            setState(null);
        }
    }

    @Override
    public void toggle() {
        nextState();
    }

    private void showState() {
        // Both true and false show as checked; only null is unchecked, and the tint tells true
        // from false.
        setChecked(state != null);
        int colour = state == null ? Color.argb(255, 154, 154, 154)
                : state ? Color.argb(255, 0, 144, 0) : Color.argb(255, 187, 0, 0);
        setButtonTintList(ColorStateList.valueOf(colour));
    }
}
