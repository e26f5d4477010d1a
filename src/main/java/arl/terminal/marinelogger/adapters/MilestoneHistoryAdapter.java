/*
 * Shows the current port call's milestone logs as an expandable list, with one group per log and
 * exactly one details child under each. The list is loaded from HistoryAdapterPresenter at
 * construction and reloaded only when the application-wide history-refresh flag is set or a
 * comment edit succeeds; each reload clears that flag. Rows and details use child layouts for a
 * non-parent log that has a parent group id and parent layouts otherwise. Taps on parent rows are
 * passed to the fragment for navigation.
 */
package arl.terminal.marinelogger.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.interfaces.IActivityBase;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;
import arl.terminal.marinelogger.ui.presenters.IView;
import arl.terminal.marinelogger.ui.view.history.HistoryItemChild;
import arl.terminal.marinelogger.ui.view.history.HistoryItemParent;
import arl.terminal.marinelogger.ui.view.history.HistoryMilestonesFragment;
import arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails.LoggedMilestoneDetailsPresentation;

import com.zaldalor.shipping.ui.controls.dialogs.ArlTextualInputDialog;

import java.util.List;

public class MilestoneHistoryAdapter extends BaseExpandableListAdapter
        implements IView,
        ArlTextualInputDialog.OnValueEnteredListener, HistoryItemParent.OnClickMilestoneLogListener {
	private Activity activity;
	private HistoryAdapterPresenter presenter;
	private Resources resources;
	private FragmentManager fm;
 	/**
 	 * The cached list that every group position indexes until the next reload.
 	 */
 	private List<MilestoneLog> milestoneLogs;
    private HistoryMilestonesFragment fragment;

    private Setting settings;

	public MilestoneHistoryAdapter(Activity activity, HistoryMilestonesFragment fragment, FragmentManager fm, Setting settings) {
	    this.activity = activity;
	    this.fragment = fragment;
	    resources = activity.getResources();
		this.fm = fm;
     	this.settings = settings;
		presenter = new HistoryAdapterPresenter(resources, settings);
		milestoneLogs = presenter.getMilestoneLogsForCurrentPortCall();
	}

	/**
	 * Reloads only when the application flag asks for it and then clears the flag, so repeated
	 * calls do not query again.
	 */
	public void refreshHistory() {
		if(MarineLoggerApplication.getInstance().getIsNeedHistoryRefresh()) {
			milestoneLogs = presenter.getMilestoneLogsForCurrentPortCall();
			MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(false);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupCount() {
		if (milestoneLogs == null) return 0;
		// The count comes from the cached list, so group positions stay within it until the next
		// reload.
		return milestoneLogs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every log has a single child, its details view.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (milestoneLogs == null) return null;
		return milestoneLogs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (milestoneLogs == null) return null;
		return milestoneLogs.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Turns the log's string id into a group id through its hash code.
		return getMilestone(groupPosition).getId().hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids come from the log ids, so they follow the logs when the list order changes
		// between refreshes.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MilestoneLog milestone = getMilestone(groupPosition);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The child layout is used only for a non-parent log with a parent group id; parents and
		// logs with no group use the parent layout.
		if (!milestone.getIsParent() && milestone.getParentGroupLogId() != null) {
			View view = inflater.inflate(R.layout.history_milestone_item_child, null);
			view.findViewById(R.id.arl_gallery_image_view).setVisibility(View.GONE);
			setExpanderIcon(isExpanded, view);
			HistoryItemChild holder = new HistoryItemChild(
			        view, activity.getResources(), presenter, fm, settings);
			holder.setData(milestone);

			// The row is made clickable exactly when expansion is disabled for this log, so the
			// row itself takes the tap.
			view.setClickable(LoggedMilestoneDetailsPresentation.isExpandDisabled(milestone));

			return holder.resultView();
		} else {
			View view = inflater.inflate(R.layout.history_milestone_item_parent, null);
			view.findViewById(R.id.arl_gallery_image_view).setVisibility(View.GONE);
			setExpanderIcon(isExpanded, view);
			// Only parent rows receive the click callback that leads to the milestone screen.
			HistoryItemParent holder = new HistoryItemParent(view, activity.getResources(), presenter, fm, settings, this::OnClickMilestoneLogListener);
			holder.setData(milestone);

			view.setClickable(LoggedMilestoneDetailsPresentation.isExpandDisabled(milestone));

			return holder.resultView();
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
        MilestoneLog milestone = getMilestone(groupPosition);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (!milestone.getIsParent()
				&& milestone.getParentGroupLogId() != null) {
			view = inflater.inflate(R.layout.history_milestone_details_child, null);
		
		} else {
			view = inflater.inflate(R.layout.history_milestone_details_parent, null);
		}
		
		LoggedMilestoneDetailsPresentation.setLoggedMilestoneDetailsRecyclerView(milestone, view);

        // The left border marks logs whose plan was changed.
        int visibility = (milestone.getIsPlannedChanged()) ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.border_left).setVisibility(visibility);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	private MilestoneLog getMilestone(int groupPosition) {
		return  milestoneLogs.get(groupPosition);
	}

	/**
	 * An expanded group shows the close icon and a collapsed one shows the open icon.
	 */
	private void setExpanderIcon(boolean isExpanded, View view) {
		if (isExpanded) {
			LoggedMilestoneDetailsPresentation.getExpanderIconView(view)
                    .setImageResource(R.drawable.ic_group_close);
		} else {
			LoggedMilestoneDetailsPresentation.getExpanderIconView(view)
                    .setImageResource(R.drawable.ic_group_open);
		}
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

    @Override
    public void OnClickMilestoneLogListener(MilestoneLog milestoneLog, boolean allowEditMilestoneLog) {
        this.fragment.navigateMilestonesScreen(milestoneLog, allowEditMilestoneLog);
    }

    /**
     * Called with the edited comment; on a successful update it reloads the list, clears the
     * refresh flag, redraws, and asks the activity, which must implement IActivityBase, to update
     * its sync button. On failure nothing changes.
     */
    @Override
    public void onValueEntered(String itemId, String value) {
        if(presenter.updateLogComment(itemId, value)) {
            milestoneLogs = presenter.getMilestoneLogsForCurrentPortCall();
            MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(false);
            notifyDataSetChanged();

            ((IActivityBase)activity).invalidateSyncButtonState();
        }
    }
}
