/*
 * Abstract data-binding class for the arl_activity_pair layout. It holds final references to the
 * layout's named views, including the privacy-policy and try-out text links, and one bindable
 * ArlPairViewModel whose setter a subclass implements. The inflate overloads build the hierarchy
 * from R.layout.arl_activity_pair through ViewDataBinding.inflateInternal, and bind attaches to a
 * view already inflated from that layout. The overloads that take no component argument use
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

public abstract class ArlActivityPairBinding extends ViewDataBinding {
  @NonNull
  public final View arlNoConnectionPanel;

  @NonNull
  public final EditText authCode;

  @NonNull
  public final RelativeLayout loginBox;

  @NonNull
  public final Button pairButton;

  @NonNull
  public final TextView privacyPolicyTextLink;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final ImageView syncCloud;

  @NonNull
  public final TextView tryOutTextLink;

  /**
   * May be null; it is set through the subclass's setArlPairViewModel and read back by the getter.
   */
  @Bindable
  protected ArlPairViewModel mArlPairViewModel;

  /**
   * The views arrive already found by the subclass, in parameter order, and are stored unchanged.
   */
  protected ArlActivityPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View arlNoConnectionPanel, EditText authCode, RelativeLayout loginBox, Button pairButton,
      TextView privacyPolicyTextLink, TextView serverName, ImageView syncCloud,
      TextView tryOutTextLink) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arlNoConnectionPanel = arlNoConnectionPanel;
    this.authCode = authCode;
    this.loginBox = loginBox;
    this.pairButton = pairButton;
    this.privacyPolicyTextLink = privacyPolicyTextLink;
    this.serverName = serverName;
    this.syncCloud = syncCloud;
    this.tryOutTextLink = tryOutTextLink;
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
  public static ArlActivityPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArlActivityPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the caller adds the
    // returned view.
    return ViewDataBinding.<ArlActivityPairBinding>inflateInternal(inflater, R.layout.arl_activity_pair, root, attachToRoot, component);
  }

  @NonNull
  public static ArlActivityPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArlActivityPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view is returned unattached.
    return ViewDataBinding.<ArlActivityPairBinding>inflateInternal(inflater, R.layout.arl_activity_pair, null, false, component);
  }

  public static ArlActivityPairBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ArlActivityPairBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from arl_activity_pair.
    return (ArlActivityPairBinding)bind(component, view, R.layout.arl_activity_pair);
  }
}
