/*
 * Concrete binding for the layout: its constructor collects the root plus sixteen views by id into
 * one array, passes them to the superclass and schedules a first binding pass. The layout declares
 * no variables or observable fields, so setVariable, onFieldChange and executeBindings do no view
 * work. mDirtyFlags is the one piece of state shared by invalidateAll, hasPendingBindings and
 * executeBindings, and each access to it is taken under synchronized(this).
 */
package arl.terminal.marinelogger.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HistoryMilestoneItemChildBindingImpl extends HistoryMilestoneItemChildBinding  {

    /**
     * Null because the layout has no included layouts that need their own bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slots 1 to 16 are listed here, and
        // slot 0 is kept for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.search_field_details_header, 1);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.background_item, 2);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.border_left, 3);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.border_top, 4);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.icon_history_expanded_guideline_1, 5);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.historyMilestoneIcon, 6);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.icon_history_expanded_guideline_2, 7);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.left_history_layout, 8);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.historyMilestone, 9);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.historyOccurredTime, 10);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.historyPostTimestamp, 11);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.common_controls_layout, 12);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.iconComment, 13);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.fake_icon_comment, 14);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.photo_control_info_group, 15);
        sViewsWithIds.put(arl.terminal.marinelogger.R.id.history_bottom_barrier, 16);
    }

    public HistoryMilestoneItemChildBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings walks root once and fills 17 slots. For example, the historyMilestone id
        // maps to 9, so bindings[9] becomes the historyMilestone field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private HistoryMilestoneItemChildBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 0 is the local field count, since no observable fields are tracked; the casts follow
        // the slot numbers in sViewsWithIds.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration) bindings[14]
            , (androidx.constraintlayout.widget.Barrier) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (com.zaldalor.shipping.photologging.ArlPhotoLoggingControl) bindings[15]
            , (android.view.View) bindings[1]
            );
        // Clears the layout tag on the root view; setRootTag then records this binding on root so
        // a later bind on the same view can find it.
        this.arlCardItem.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there are no variables whose changes would need
                // separate bits.
                mDirtyFlags = 0x1L;
        }
        // Asks the superclass to run executeBindings later rather than right away.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means invalidateAll ran, or the initial all-ones value is still in place,
            // since the last executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so any id is reported as set and the value is not stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass; there are no variable values to push into the
            // views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
