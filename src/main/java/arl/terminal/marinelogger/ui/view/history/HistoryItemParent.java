/*
 * Fills one parent row of the history list from a MilestoneLog and wires up its edit icon. setData
 * writes the name, child count, time, duration, icon, photos, comment, edit icon and left border.
 * It first resets the count and duration views to hidden, so a reused row keeps nothing from a
 * previous log. Whether editing is allowed is checked against the ArlTimeProvider clock and the
 * settings twice: once when the row is filled and again when the edit icon is tapped. The tap
 * result is then handed to the OnClickMilestoneLogListener.
 */
package arl.terminal.marinelogger.ui.view.history;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.enums.BehaviourType;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;
import arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails.LoggedMilestoneDetailsPresentation;

import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;

public class HistoryItemParent {

    private View view;
    private Resources resources;
    private FragmentManager fm;
    private Setting settings;
    private HistoryAdapterPresenter presenter;
    private int screenWidthPx;
    /**
     * Receives edit-icon taps through showMilestoneLog.
     */
    private OnClickMilestoneLogListener listener;

    public View resultView() {
        return view;
    }

    public HistoryItemParent(View view, Resources resources, HistoryAdapterPresenter presenter,
                             FragmentManager fm, Setting settings, OnClickMilestoneLogListener listener) {
        this.view = view;
        this.resources = resources;
        this.fm = fm;
        this.settings = settings;
        this.presenter = presenter;
        // The full screen width in pixels, used to cap the duration label at 45 percent of it.
        this.screenWidthPx = resources.getDisplayMetrics().widthPixels;
        this.listener = listener;
    }

    public void setData(MilestoneLog milestoneLog) {

        milestoneLog.getCommentList();

        // Only durational and interrupting milestones can carry the cluster prefix; all others
        // show just the milestone name. For example, cluster "Berth 3" and milestone "Mooring"
        // give "Berth 3:Mooring" when isShowClusterName is true, and "Mooring" when it is false.
        if ((milestoneLog.getMilestone().getBehaviourType() != BehaviourType.Durational)
                && (milestoneLog.getMilestone().getBehaviourType() != BehaviourType.Interrupting)) {
            getMilestoneName(view).setText(milestoneLog.getMilestone().getName());
        } else {
            String text = presenter.isShowClusterName()
                    ? String.format("%s:%s",
                    milestoneLog.getCluster().getName(),
                    milestoneLog.getMilestone().getName())
                    : milestoneLog.getMilestone().getName();
            getMilestoneName(view).setText(text);
        }

        // The count and duration views are cleared and hidden before anything is decided, because
        // a reused row may still be showing them from another log.
        TextView historyGroupsTextView = getCountGroups(view);
        historyGroupsTextView.setText("");
        historyGroupsTextView.setVisibility(View.GONE);
        getDuration(view).setVisibility(View.GONE);
        getLabelDuration(view).setVisibility(View.GONE);

        // Parent logs show "group: count". A milestone with no group name uses the
        // children_caption string instead, so a count of 3 gives "<caption>: 3". If the presenter
        // returns a null count, the line stays hidden.
        if (milestoneLog.getIsParent()) {
            String groupName = milestoneLog.getMilestone().getGroupName();
            if (groupName == null)
                groupName = resources.getString(R.string.children_caption);

            Integer countChildren = presenter.getCountChildMilestoneLogs(milestoneLog.getId());
            if (countChildren != null){
                getCountGroups(view).setText(String.format("%s: %s", groupName, countChildren));
                getCountGroups(view).setVisibility(View.VISIBLE);
            }
        }
        getOccurred(view).setText(presenter.convertOccurredDateToUIString(milestoneLog.getOccurred()));
        getDuration(view).setText(presenter.getDuration(milestoneLog));

        // The duration and its label appear only when the presenter's duration text is non-null
        // and not equal to "". The label is then capped at screenWidthPx * 45 / 100 in integer
        // math, so a 1080 px screen gives 486 px.
        if (getDuration(view).getText() != null && !getDuration(view).getText().equals("")) {
            getDuration(view).setVisibility(View.VISIBLE);
            getLabelDuration(view).setVisibility(View.VISIBLE);
            getLabelDuration(view).setMaxWidth(this.screenWidthPx * 45 / 100);
        }

        ImageView iconPicture = getMilestoneIcon(view);
        iconPicture.setImageBitmap(milestoneLog.getMilestone().getBitmap(this.resources));
        iconPicture.setBackgroundColor(Color.parseColor(milestoneLog.getMilestone().getColour()));
        // The photo control is enabled from the setting, while the photos are loaded regardless.
        initializePhotoLogging(this.settings.getAllowPhotoLogging(), getPhotoLoggingControl(view), milestoneLog);

        int visibilityPostTimestampOccurred = milestoneLog.getPostTimestamp() == null ? View.GONE : View.VISIBLE;
        ImageView historyPostTimestamp = getPostTimestampOccurredIcon(view);
        historyPostTimestamp.setVisibility(visibilityPostTimestampOccurred);

        ArlCommentConfiguration user_comment = getArlComment(view);
        user_comment.setEnabled(this.settings.isAllowMilestonesComments());
        user_comment.setValue(presenter.getCommentItemList(milestoneLog));
        user_comment.setOnClickListener(null);

        // When editing is no longer allowed, the edit icon is hidden and disabled. A tap is still
        // checked again in showMilestoneLog, because time passes between binding the row and
        // tapping the icon.
        boolean allowEditMilestoneLog = allowEditMilestoneLog(milestoneLog);
        int visibility = !allowEditMilestoneLog ? View.GONE : View.VISIBLE;
        getEditMilestoneLogIcon(view).setVisibility(visibility);
        getEditMilestoneLogIcon(view).setEnabled(allowEditMilestoneLog);
        // The lambda captures this milestoneLog, so each bind replaces the listener with one for
        // the current log.
        getEditMilestoneLogIcon(view).setOnClickListener(l -> showMilestoneLog(milestoneLog));

        LoggedMilestoneDetailsPresentation.setLoggedMilestoneDetailsHeader(milestoneLog, view);
        // The left border is visible only when the log's plan was changed.
        visibility = !milestoneLog.getIsPlannedChanged() ? View.GONE : View.VISIBLE;
        getBorderLeftView(view).setVisibility(visibility);
    }

    /**
     * Enables the control from the flag and sets the log's photos after converting them through
     * the presenter. Subclasses can override this method.
     */
    protected void initializePhotoLogging(boolean allowPhotoLogging, ArlPhotoLoggingControl photoLoggingControl, MilestoneLog milestoneLog) {
        photoLoggingControl.setEnabled(allowPhotoLogging);
        photoLoggingControl.setPhotos(presenter.convertToPhotos(milestoneLog.getPhotos()));
    }

    /**
     * Works out the edit flag again at tap time and passes it to the listener, even when the flag
     * is false.
     */
    private void showMilestoneLog(MilestoneLog milestoneLog) {
        boolean allowEdit = allowEditMilestoneLog(milestoneLog);
        listener.OnClickMilestoneLogListener(milestoneLog, allowEdit);
    }

    /**
     * Editing is allowed only when the settings permit editing on mobile and the current time is
     * strictly before the log's time value plus the configured expiration period. For example, a
     * time value of 10:00 with a 30-minute period allows edits until just before 10:30.
     */
    private boolean allowEditMilestoneLog(MilestoneLog milestoneLog) {
        return ArlTimeProvider.getInstance().get().getTime()
                .isBefore(milestoneLog.getTimeValue().plus(settings.getExpirationPeriodForEditOnMobile()))
                && settings.getAllowEditOnMobile();
    }

    private TextView getMilestoneName(View view) {
        return (TextView) view.findViewById(R.id.historyMilestone);
    }

    private TextView getOccurred(View view) {
        return (TextView) view.findViewById(R.id.historyOccurredTime);
    }

    private TextView getDuration(View view) {
        return (TextView) view.findViewById(R.id.loggedMilestone_duration);
    }

    private TextView getLabelDuration(View view) {
        return (TextView) view.findViewById(R.id.loggedMilestone_label_duration);
    }

    private TextView getCountGroups(View view) {
        return (TextView) view.findViewById(R.id.historyGroups);
    }

    private ArlPhotoLoggingControl getPhotoLoggingControl(View view) {
        return (ArlPhotoLoggingControl) view.findViewById(R.id.photo_control_info_group);
    }

    private ArlCommentConfiguration getArlComment(View view) {
        return (ArlCommentConfiguration) view.findViewById(R.id.iconComment);
    }

    private ImageView getMilestoneIcon(View view) {
        return (ImageView) view.findViewById(R.id.historyMilestoneIcon);
    }

    private ImageView getPostTimestampOccurredIcon(View view) {
        return (ImageView) view.findViewById(R.id.historyPostTimestamp);
    }

    private ImageView getEditMilestoneLogIcon(View view) {
        return (ImageView) view.findViewById(R.id.iconEditMilestoneLog);
    }

    private View getBorderLeftView(View view) {
        return view.findViewById(R.id.border_left);
    }

   /**
    * Implemented by the owner of the rows. Its single method shares the interface's name and
    * receives the tapped log together with the edit flag worked out at tap time.
    */
   public interface OnClickMilestoneLogListener{
        void OnClickMilestoneLogListener(MilestoneLog milestoneLog, boolean allowEditMilestoneLog);
    }
}
