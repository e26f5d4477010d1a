/*
 * Fills one child row of the history list from a MilestoneLog. The caller passes in an inflated
 * row view along with resources, presenter and settings, then calls setData for each log, and
 * resultView returns that same view. Each setData call looks up its widgets again by id and
 * overwrites every field it touches: photos, comment, name, time, icon, post-timestamp marker,
 * details header and left border. Visibility is set in both directions, so the row can be reused
 * for another log. Times, comments and photos are formatted by the presenter.
 */
package arl.terminal.marinelogger.ui.view.history;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;
import arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails.LoggedMilestoneDetailsPresentation;

import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;

public class HistoryItemChild {

    private View view;
    private Resources resources;
    private FragmentManager fm;
    private Setting settings;
    private HistoryAdapterPresenter presenter;
    private int screenWidthPx;

    /**
     * Returns the view given to the constructor, which setData fills in place.
     */
    public View resultView() {
        return view;
    }

    public HistoryItemChild(View view, Resources resources, HistoryAdapterPresenter presenter,
                            FragmentManager fm, Setting settings) {
        this.view = view;
        this.resources = resources;
        this.fm = fm;
        this.settings = settings;
        this.presenter = presenter;

        // The screen width in pixels; it is not used in this class.
        screenWidthPx = resources.getDisplayMetrics().widthPixels;
    }

    public void setData(MilestoneLog milestoneLog) {

        // The photo control is enabled only when the settings allow photo logging, but the log's
        // photos are set on it either way.
        initializePhotoLogging(settings.getAllowPhotoLogging(), arlPhotoLoggingControl(view), milestoneLog);

        ArlCommentConfiguration user_comment = getArlComment(view);
        // The comment control is enabled from the setting and always gets the presenter's comment
        // list. Passing null removes any click listener set on it.
        user_comment.setEnabled(settings.isAllowMilestonesComments());
        user_comment.setValue(presenter.getCommentItemList(milestoneLog));
        user_comment.setOnClickListener(null);

        TextView historyMilestone = getMilestoneName(view);
        historyMilestone.setText(milestoneLog.getMilestone().getName());

        TextView occurredTime = getOccurred(view);
        occurredTime.setText(presenter.convertOccurredDateToUIString(milestoneLog.getOccurred()));

        ImageView iconPicture = getMilestoneIcon(view);
        // Color.parseColor throws IllegalArgumentException when the milestone's colour string is
        // not a format it accepts, such as "#RRGGBB". The bitmap is built by the milestone from
        // the resources.
        iconPicture.setBackgroundColor(Color.parseColor(milestoneLog.getMilestone().getColour()));
        iconPicture.setImageBitmap(milestoneLog.getMilestone().getBitmap(this.resources));

        // The icon is shown only when the log has a post timestamp. A null value hides it with
        // GONE, so it takes no space in the row.
        int visibilityPostTimestampOccurred = milestoneLog.getPostTimestamp() == null ? View.GONE : View.VISIBLE;
        ImageView historyPostTimestamp = getPostTimestampOccurredIcon(view);
        historyPostTimestamp.setVisibility(visibilityPostTimestampOccurred);

        LoggedMilestoneDetailsPresentation.setLoggedMilestoneDetailsHeader(milestoneLog, view);

        // The left border is visible only for logs whose plan was changed.
        int visibility = milestoneLog.getIsPlannedChanged() ? View.VISIBLE : View.GONE;
        View historyBorderLeft = getBorderLeftView(view);
        historyBorderLeft.setVisibility(visibility);
    }

    /**
     * Each lookup helper finds its widget by id inside the row view. If the layout lacks that id,
     * the helper returns null, and setData then fails with a NullPointerException when it uses the
     * widget.
     */
    private static ArlPhotoLoggingControl arlPhotoLoggingControl(View view) {
        return (ArlPhotoLoggingControl) view.findViewById(
                R.id.photo_control_info_group);
    }

    private static ArlCommentConfiguration getArlComment(View view) {
        return (ArlCommentConfiguration) view.findViewById(
                R.id.iconComment);
    }

    private static ImageView getMilestoneIcon(View view) {
        return (ImageView) view.findViewById(R.id.historyMilestoneIcon);
    }

    private static ImageView getPostTimestampOccurredIcon(View view) {
        return (ImageView) view.findViewById(R.id.historyPostTimestamp);
    }

    private TextView getMilestoneName(View view) {
        return (TextView) view.findViewById(R.id.historyMilestone);
    }

    private TextView getOccurred(View view) {
        return (TextView) view.findViewById(R.id.historyOccurredTime);
    }

    private View getBorderLeftView(View view) {
        return view.findViewById(R.id.border_left);
    }

    /**
     * This method is protected, so subclasses can override it. It enables the control from the
     * flag and loads the log's photos after converting them through the presenter.
     */
    protected void initializePhotoLogging(boolean allowPhotoLogging, ArlPhotoLoggingControl photoLoggingControl, MilestoneLog milestoneLog) {
        photoLoggingControl.setEnabled(allowPhotoLogging);
        photoLoggingControl.setPhotos(presenter.convertToPhotos(milestoneLog.getPhotos()));
    }
}
