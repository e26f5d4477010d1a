/*
 * Binds ArlPairViewModel to the pair screen: its background goes on the root ScrollView, its scope
 * name on the first TextView and its logo on the syncCloud image. Changes are tracked in two dirty
 * bits, 0x1 for a new view model and 0x2 for a full invalidate, both set and cleared under the
 * object's lock. setArlPairViewModel and invalidateAll set a bit and request a rebind, and
 * executeBindings later takes and clears the bits and pushes the three values to the views.
 * Property changes inside the view model are not observed.
 */
package com.zaldalor.shipping.general.uicontrols.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldalor.shipping.general.uicontrols.BR;
import com.zaldalor.shipping.general.uicontrols.R;

/**
 * Each view id maps to an index of the bindings array; indices 0 to 2 have no id entry and are the
 * tagged root, scope name and logo views.
 */
public class ArlActivityPairBindingImpl extends ArlActivityPairBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These seven id views fill indices 3 to 9 and are handed to the superclass constructor as
        // its named fields.
        sViewsWithIds.put(R.id.arl_no_connection_panel, 3);
        sViewsWithIds.put(R.id.server_name, 4);
        sViewsWithIds.put(R.id.login_box, 5);
        sViewsWithIds.put(R.id.auth_code, 6);
        sViewsWithIds.put(R.id.pair_button, 7);
        sViewsWithIds.put(R.id.privacy_policy_text_link, 8);
        sViewsWithIds.put(R.id.try_out_text_link, 9);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public ArlActivityPairBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the total number of indexed views, 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ArlActivityPairBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The bindings go in the superclass's parameter order, not index order; index 2, the logo
        // ImageView, becomes syncCloud.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.widget.EditText) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tags that mapBindings used to find views without ids.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.syncCloud.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first frame binds even if no view model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id is ignored and reported as not set by returning false.
        if (BR.arlPairViewModel == variableId) {
            setArlPairViewModel((com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setArlPairViewModel(@Nullable com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairViewModel ArlPairViewModel) {
        this.mArlPairViewModel = ArlPairViewModel;
        synchronized(this) {
            // Flag 0x1 records the new view model; the views are updated at the next rebind, not
            // here.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.arlPairViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so no change is ever handled here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a change made during binding sets
            // new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence arlPairViewModelScopeName = null;
        android.graphics.drawable.Drawable arlPairViewModelAppLogo = null;
        android.graphics.drawable.Drawable arlPairViewModelAppBackground = null;
        com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairViewModel arlPairViewModel = mArlPairViewModel;

        // Both bits share one mask; e.g. flags 0x1 after a new view model, or 0x2 after
        // invalidateAll, both pass the 0x3 test and rebind all three views.
        if ((dirtyFlags & 0x3L) != 0) {
                // With no view model the three locals stay null, so the background, text and logo
                // are cleared.
                if (arlPairViewModel != null) {
                    // read arlPairViewModel.scopeName
                    arlPairViewModelScopeName = arlPairViewModel.getScopeName();
                    // read arlPairViewModel.appLogo
                    arlPairViewModelAppLogo = arlPairViewModel.getAppLogo();
                    // read arlPairViewModel.appBackground
                    arlPairViewModelAppBackground = arlPairViewModel.getAppBackground();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, arlPairViewModelAppBackground);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, arlPairViewModelScopeName);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.syncCloud, arlPairViewModelAppLogo);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): arlPairViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
