package com.zaldalor.shipping.ui.controls.arlControls.arlComment;

import java.io.Serializable;

/**
 * Comment options of an item: whether comments may be added.
 */
public class CommentParameters implements Serializable {

    private final boolean enabled;

    /**
     * Immutable; a null CommentParameters disables the control, the same as false.
     */
    public CommentParameters(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
