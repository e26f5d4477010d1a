/*
 * Compound view that shows an item's comment count and starts the comments screen. The adapter
 * sets the owner on each bind. A click stores that owner in a static field before starting the
 * activity, so the host Activity can read it back through getOpenedOwner when the
 * REQUEST_ADD_COMMENT result arrives. The count comes from setValue or setFullImage and is drawn
 * by refreshCommentImage; setCommentParameters decides whether clicks do anything.
 */
package com.zaldalor.shipping.ui.controls.arlControls.arlComment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.activities.arlComments.ArlCommentsActivity;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;

import java.util.ArrayList;

/**
 * Comment icon with a counter. A click (when enabled) opens ArlCommentsActivity for a result
 * on the hosting Activity; the result carries the new CommentItem as EXTRA_COMMENT.
 */
public class ArlCommentConfiguration extends LinearLayout {

    /**
     * The host Activity matches this request code in onActivityResult.
     */
    public static final int REQUEST_ADD_COMMENT = 301;
    public static final String EXTRA_COMMENT = "arl_comment_item";

    /**
     * The item whose control was clicked last, for the host's result handling.
     */
    private static ArlItemViewModel openedOwner;

    private int commentCount;
    private ArlItemViewModel owner;

    public ArlCommentConfiguration(Context context) {
        this(context, null);
    }

    public ArlCommentConfiguration(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this LinearLayout, so getImageView and getCounterView find
        // their children here.
        inflate(context, R.layout.arl_comment_control, this);
        setOnClickListener(v -> openComments());
        // A tap on the image acts as a tap on the control.
        getImageView().setOnClickListener(v -> performClick());
        // Shows the empty state at first, since the count starts at 0.
        refreshCommentImage();
    }

    public void setValue(ArrayList<CommentItem> value) {
        // A null list counts as no comments.
        this.commentCount = value == null ? 0 : value.size();
        refreshCommentImage();
    }

    public void setFullImage(int count) {
        this.commentCount = count;
        refreshCommentImage();
    }

    public void refreshCommentImage() {
        boolean hasComments = commentCount > 0;
        getImageView().setImageResource(hasComments ? R.drawable.arl_comment_full : R.drawable.arl_comment_empty);
        // At zero the counter is emptied and removed, so no "0" badge shows.
        getCounterView().setText(hasComments ? String.valueOf(commentCount) : "");
        getCounterView().setVisibility(hasComments ? View.VISIBLE : View.GONE);
    }

    public void setCommentParameters(CommentParameters commentParameters) {
        // Null parameters disable the control.
        setEnabled(commentParameters != null && commentParameters.isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getImageView().setEnabled(enabled);
        // A disabled control is dimmed to 40% opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }

    public void setOwner(ArlItemViewModel owner) {
        this.owner = owner;
    }

    /**
     * The owner of the control that last opened the comments screen (null before any).
     */
    public static ArlItemViewModel getOpenedOwner() {
        return openedOwner;
    }

    private void openComments() {
        // The click listener still fires when disabled; this check is what makes a disabled
        // control open nothing.
        if (!isEnabled())
            return;
        Activity activity = getActivity();
        if (activity == null)
            return;
        // Static so it outlives this view, which may be recycled before the result arrives; only
        // one value is kept, so the last opened owner wins.
        openedOwner = owner;
        // The result is delivered to the Activity, not to this view, so the host must handle it.
        activity.startActivityForResult(new Intent(activity, ArlCommentsActivity.class), REQUEST_ADD_COMMENT);
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks the wrapper chain because the view's context may wrap the Activity, for example in
        // a theme wrapper; a context with no Activity in it gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private ImageView getImageView() {
        return findViewById(R.id.arl_comment_image_view);
    }

    private TextView getCounterView() {
        return findViewById(R.id.arl_comment_counter);
    }
}
