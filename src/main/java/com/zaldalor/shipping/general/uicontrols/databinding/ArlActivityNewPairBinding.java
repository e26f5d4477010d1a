/*
 * Abstract data-binding class for the arl_activity_new_pair layout. It holds final references to
 * the layout's named views and one bindable ArlPairViewModel, and a subclass supplies the setter
 * that schedules re-binding. The static inflate overloads build the view hierarchy from
 * R.layout.arl_activity_new_pair through ViewDataBinding.inflateInternal, and bind wraps a view
 * already inflated from that layout. The overloads that take no component argument pass
 * DataBindingUtil's default component.
 */
package com.zaldalor.shipping.general.uicontrols.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairViewModel;

public abstract class ArlActivityNewPairBinding extends ViewDataBinding {
  @NonNull
  public final View arlNoConnectionPanel;

  @NonNull
  public final EditText authCode;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final RelativeLayout loginBox;

  @NonNull
  public final RelativeLayout loginLayout;

  @NonNull
  public final Button pairButton;

  @NonNull
  public final TextView pairInfoTextview;

  @NonNull
  public final TextView pairedDepotNameTextview;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final ImageView syncCloud;

  /**
   * May be null; it is set through the abstract setter and read by getArlPairViewModel.
   */
  @Bindable
  protected ArlPairViewModel mArlPairViewModel;

  /**
   * Receives views that the subclass has already found; _localFieldCount is the number of
   * observable fields the subclass tracks.
   */
  protected ArlActivityNewPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View arlNoConnectionPanel, EditText authCode, Button cancelButton,
      RelativeLayout loginBox, RelativeLayout loginLayout, Button pairButton,
      TextView pairInfoTextview, TextView pairedDepotNameTextview, TextView serverName,
      ImageView syncCloud) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arlNoConnectionPanel = arlNoConnectionPanel;
    this.authCode = authCode;
    this.cancelButton = cancelButton;
    this.loginBox = loginBox;
    this.loginLayout = loginLayout;
    this.pairButton = pairButton;
    this.pairInfoTextview = pairInfoTextview;
    this.pairedDepotNameTextview = pairedDepotNameTextview;
    this.serverName = serverName;
    this.syncCloud = syncCloud;
  }

  /**
   * The subclass defines how a new model is stored and how its values reach the views.
   */
  public abstract void setArlPairViewModel(@Nullable ArlPairViewModel arlPairViewModel);

  @Nullable
  public ArlPairViewModel getArlPairViewModel() {
    return mArlPairViewModel;
  }

  @NonNull
  public static ArlActivityNewPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArlActivityNewPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, the root only supplies layout parameters and the returned view
    // is left unattached.
    return ViewDataBinding.<ArlActivityNewPairBinding>inflateInternal(inflater, R.layout.arl_activity_new_pair, root, attachToRoot, component);
  }

  @NonNull
  public static ArlActivityNewPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArlActivityNewPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view itself.
    return ViewDataBinding.<ArlActivityNewPairBinding>inflateInternal(inflater, R.layout.arl_activity_new_pair, null, false, component);
  }

  public static ArlActivityNewPairBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ArlActivityNewPairBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from arl_activity_new_pair.
    return (ArlActivityNewPairBinding)bind(component, view, R.layout.arl_activity_new_pair);
  }
}
