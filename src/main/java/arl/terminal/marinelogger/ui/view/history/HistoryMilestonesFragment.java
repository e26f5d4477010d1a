/*
 * Hosts the expandable milestone history list. A MilestoneHistoryAdapter is built over the
 * fragment's view and the app settings, either when the view is created or, with deferred loading,
 * on the first refreshHistory call. onResume calls refreshHistory, which builds the adapter if
 * there is none and otherwise asks the existing one to reload. navigateMilestonesScreen either
 * warns that the edit window has expired or opens LogMilestoneActivity in edit mode for the chosen
 * log.
 */
package arl.terminal.marinelogger.ui.view.history;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.adapters.MilestoneHistoryAdapter;
import arl.terminal.marinelogger.common.ArlMessageDialog;
import arl.terminal.marinelogger.common.enums.ActivityMode;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.ui.presenters.IView;
import arl.terminal.marinelogger.ui.view.logMilestone.LogMilestoneActivity;

public class HistoryMilestonesFragment extends Fragment implements IView,
        ArlMessageDialog.onConfirmMessageDialogListener {

    private View fragmentView;
    private MilestoneHistoryAdapter adapter;
    /**
     * When true, onCreateView leaves the progress bar showing and the list unbuilt until
     * refreshHistory runs.
     */
    private boolean isAdapterLoadLater;

    public HistoryMilestonesFragment() {
    }

    /**
     * Android recreates fragments through the no-argument constructor, and this flag is not saved,
     * so it is false after such a recreation.
     */
    public HistoryMilestonesFragment(boolean isAdapterLoadLater) {
        this.isAdapterLoadLater = isAdapterLoadLater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_history_milestones, container, false);
        // With deferred loading the progress bar stays visible and the list hidden until
        // refreshHistory builds the adapter; a view made again after that gets one at once.
        if (!isAdapterLoadLater || adapter != null) {
            initListViewAdapter();
        }

        return fragmentView;
    }

    /**
     * Requires fragmentView to be set, so it can run only after onCreateView. Once the adapter is
     * attached, it hides the progress bar and shows the list.
     */
    private void initListViewAdapter() {
        ProgressBar progressBar = (ProgressBar) fragmentView.findViewById(R.id.history_progress_bar);

        adapter = new MilestoneHistoryAdapter(
                this.getActivity(),
                this,
                this.getChildFragmentManager(),
                MarineLoggerApplication.getInstance().getSettings());

        ExpandableListView view = (ExpandableListView) fragmentView.findViewById(R.id.historyMilestonesList);
        view.setClickable(false);
        view.setItemsCanFocus(false);
        view.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * An existing adapter reloads its data. Otherwise the list is built now, which also ends a
     * deferred load.
     */
    public void refreshHistory() {
        if (adapter == null)
            initListViewAdapter();
        else
            adapter.refreshHistory();
    }

    public void navigateMilestonesScreen(MilestoneLog milestoneLog, boolean allowEditMilestoneLog) {
        // Past the edit window, a warning dialog is shown and nothing is opened. The dialog's
        // confirm callback is onConfirmMessageDialog.
        if (!allowEditMilestoneLog) {
            ArlMessageDialog.show(
                    getFragmentManager(),
                    this::onConfirmMessageDialog,
                    getString(R.string.warning_caption),
                    getString(R.string.expiration_message_for_edit_milestone_log),
                    true, null, null);
            return;
        }

        // The extras carry the log id, cluster id and milestone id, plus the edit-mode value, each
        // under a key read from string resources.
        Intent intent = new Intent(getActivity(), LogMilestoneActivity.class);
        intent.putExtra(getResources().getString(R.string.milestone_log_id_extra), milestoneLog.getId());
        intent.putExtra(getResources().getString(R.string.milestone_cluster_id_extra), milestoneLog.getMilestoneClusterId());
        intent.putExtra(getResources().getString(R.string.milestone_id_extra), milestoneLog.getMilestoneId());
        intent.putExtra(getResources().getString(R.string.milestone_activity_mode_extra),ActivityMode.EDIT_MILISTONE_ACTIVITY_MODE_FIELDS.getValue());

        startActivity(intent);
    }

    @Override
    public void onConfirmMessageDialog() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Because refresh runs here, the list is built or reloaded every time the fragment
        // resumes, including on return from LogMilestoneActivity.
        refreshHistory();
    }
}
