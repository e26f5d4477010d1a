/*
 * Concrete binding for arl_activity_new_pair that looks up its views once and copies three values
 * from ArlPairViewModel into them. The constructor has mapBindings fill a 12-slot array. Slots 0
 * to 3 come from views tagged for binding, and slots 4 to 11 come from the view ids listed in
 * sViewsWithIds. The array is then split between the superclass fields and two private views.
 * Changes are tracked in mDirtyFlags, which is guarded by synchronizing on this binding. Setting
 * the model or invalidating all sets a bit and requests a re-bind, and executeBindings later takes
 * and clears the bits and pushes the scope name, logo and background into the views.
 */
package com.zaldalor.shipping.general.uicontrols.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldalor.shipping.general.uicontrols.BR;
import com.zaldalor.shipping.general.uicontrols.R;

public class ArlActivityNewPairBindingImpl extends ArlActivityNewPairBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.arl_no_connection_panel, 4);
        sViewsWithIds.put(R.id.pair_info_textview, 5);
        sViewsWithIds.put(R.id.login_layout, 6);
        sViewsWithIds.put(R.id.login_box, 7);
        sViewsWithIds.put(R.id.auth_code, 8);
        sViewsWithIds.put(R.id.pair_button, 9);
        sViewsWithIds.put(R.id.cancel_button, 10);
        sViewsWithIds.put(R.id.server_name, 11);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ArlActivityNewPairBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ArlActivityNewPairBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (android.widget.EditText) bindings[8]
            , (android.widget.Button) bindings[10]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[3]
            );
        // The tags on the bound views are cleared after lookup, and setRootTag links the root back
        // to this binding.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.pairedDepotNameTextview.setTag(null);
        this.syncCloud.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills the views even before a model
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: 0x2 replaces the all-ones starting value and
                // leaves only the invalidate bit set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any variable id other than arlPairViewModel, which tells the caller
        // that the id does not belong to this layout.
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
            // Bit 0x1 records that the model changed, and notifyPropertyChanged informs listeners
            // of the @Bindable property before the re-bind is requested.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.arlPairViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so no field change
        // triggers a re-bind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change made during binding sets
        // fresh bits and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence arlPairViewModelScopeName = null;
        android.graphics.drawable.Drawable arlPairViewModelAppLogo = null;
        android.graphics.drawable.Drawable arlPairViewModelAppBackground = null;
        com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairViewModel arlPairViewModel = mArlPairViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model all three values stay null, which clears the text, the image
                // and the background.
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
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pairedDepotNameTextview, arlPairViewModelScopeName);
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
