/*
 * Holds typed references to the views of the history_milestone_item_child layout, so callers reach
 * them without looking each one up. The static inflate overloads build that layout through
 * ViewDataBinding.inflateInternal, and the bind overloads wrap a view that is already inflated.
 * Each overload without a component argument passes DataBindingUtil.getDefaultComponent() to its
 * sibling. The class declares no binding variables; a concrete subclass supplies every view to the
 * constructor and keeps the rebind state.
 */
package arl.terminal.marinelogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import arl.terminal.marinelogger.R;

import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;

public abstract class HistoryMilestoneItemChildBinding extends ViewDataBinding {
  /**
   * Root view of the layout; the subclass passes mapped slot 0 here, so this field and the
   * binding's root view are the same object.
   */
  @NonNull
  public final ConstraintLayout arlCardItem;

  @NonNull
  public final View backgroundItem;

  @NonNull
  public final View borderLeft;

  @NonNull
  public final View borderTop;

  @NonNull
  public final ConstraintLayout commonControlsLayout;

  @NonNull
  public final ArlCommentConfiguration fakeIconComment;

  @NonNull
  public final Barrier historyBottomBarrier;

  @NonNull
  public final TextView historyMilestone;

  @NonNull
  public final ImageView historyMilestoneIcon;

  @NonNull
  public final TextView historyOccurredTime;

  @NonNull
  public final ImageView historyPostTimestamp;

  @NonNull
  public final ArlCommentConfiguration iconComment;

  @NonNull
  public final Guideline iconHistoryExpandedGuideline1;

  @NonNull
  public final Guideline iconHistoryExpandedGuideline2;

  @NonNull
  public final ConstraintLayout leftHistoryLayout;

  @NonNull
  public final ArlPhotoLoggingControl photoControlInfoGroup;

  @NonNull
  public final View searchFieldDetailsHeader;

  /**
   * Each view argument is stored once in a final field, so callers must pass them in exactly this
   * order; _localFieldCount is the number of observable fields the subclass tracks, which goes to
   * the superclass unchanged.
   */
  protected HistoryMilestoneItemChildBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout arlCardItem, View backgroundItem, View borderLeft,
      View borderTop, ConstraintLayout commonControlsLayout, ArlCommentConfiguration fakeIconComment,
      Barrier historyBottomBarrier, TextView historyMilestone, ImageView historyMilestoneIcon,
      TextView historyOccurredTime, ImageView historyPostTimestamp,
      ArlCommentConfiguration iconComment, Guideline iconHistoryExpandedGuideline1,
      Guideline iconHistoryExpandedGuideline2, ConstraintLayout leftHistoryLayout,
      ArlPhotoLoggingControl photoControlInfoGroup, View searchFieldDetailsHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arlCardItem = arlCardItem;
    this.backgroundItem = backgroundItem;
    this.borderLeft = borderLeft;
    this.borderTop = borderTop;
    this.commonControlsLayout = commonControlsLayout;
    this.fakeIconComment = fakeIconComment;
    this.historyBottomBarrier = historyBottomBarrier;
    this.historyMilestone = historyMilestone;
    this.historyMilestoneIcon = historyMilestoneIcon;
    this.historyOccurredTime = historyOccurredTime;
    this.historyPostTimestamp = historyPostTimestamp;
    this.iconComment = iconComment;
    this.iconHistoryExpandedGuideline1 = iconHistoryExpandedGuideline1;
    this.iconHistoryExpandedGuideline2 = iconHistoryExpandedGuideline2;
    this.leftHistoryLayout = leftHistoryLayout;
    this.photoControlInfoGroup = photoControlInfoGroup;
    this.searchFieldDetailsHeader = searchFieldDetailsHeader;
  }

  /**
   * With attachToRoot true, the inflated view is added to root; root may be null, and then the
   * inflated view gets no layout params from a parent.
   */
  @NonNull
  public static HistoryMilestoneItemChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HistoryMilestoneItemChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument makes inflateInternal return the binding already cast to this class for
    // this layout id.
    return ViewDataBinding.<HistoryMilestoneItemChildBinding>inflateInternal(inflater, R.layout.history_milestone_item_child, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and does not attach, so the caller must add arlCardItem to a view
   * hierarchy itself.
   */
  @NonNull
  public static HistoryMilestoneItemChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HistoryMilestoneItemChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HistoryMilestoneItemChildBinding>inflateInternal(inflater, R.layout.history_milestone_item_child, null, false, component);
  }

  /**
   * Wraps a view already inflated from history_milestone_item_child instead of inflating a new
   * copy.
   */
  public static HistoryMilestoneItemChildBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HistoryMilestoneItemChildBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if the view was inflated from the layout id given here.
    return (HistoryMilestoneItemChildBinding)bind(component, view, R.layout.history_milestone_item_child);
  }
}
