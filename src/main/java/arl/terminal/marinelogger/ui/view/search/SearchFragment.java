/*
 * A search screen for planned milestone logs. Each edit of the text box runs a query scoped to the
 * milestone and cluster ids passed to newInstance, and lists the matches. The fragment reports the
 * start and end of a search session to an optional listener. isSearching is shared by search and
 * choose. It ensures onSearchStarted fires once per session, and onSearchFinished fires only after
 * a start has been sent. onCreateView must run before search, because it creates the adapter and
 * list that showResults fills.
 */
package arl.terminal.marinelogger.ui.view.search;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.db.PlannedMilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLog;
import arl.terminal.marinelogger.domain.services.PlannedMilestoneLogService;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box over the planned logs of one milestone; the chosen plan goes to the listener.
 */
public class SearchFragment extends Fragment {

    /**
     * Keys into the arguments Bundle; search() reads both back on every query.
     */
    private static final String MILESTONE_ID_KEY = "MILESTONE_ID_KEY";
    private static final String CLUSTER_ID_KEY = "CLUSTER_ID_KEY";

    private onSearchFinishedListener listener;
    /**
     * Kept in step with the adapter rows by showResults, so a clicked list position indexes the
     * matching PlannedMilestoneLog here.
     */
    private final List<PlannedMilestoneLog> results = new ArrayList<>();
    private ArrayAdapter<String> resultsAdapter;
    private ListView resultsView;
    /**
     * True from onSearchStarted until onSearchFinished, so typing more letters does not send
     * onSearchStarted again.
     */
    private boolean isSearching;

    /**
     * Use this instead of the constructor: search() reads getArguments(), which stays null on a
     * fragment that never had arguments set.
     */
    public static SearchFragment newInstance(String milestoneId, String clusterId) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(MILESTONE_ID_KEY, milestoneId);
        args.putString(CLUSTER_ID_KEY, clusterId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSearchFinishedListener(onSearchFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        resultsView = view.findViewById(R.id.search_results);
        resultsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        resultsView.setAdapter(resultsAdapter);
        // The position is valid in results because both lists are rebuilt together in showResults.
        resultsView.setOnItemClickListener((parent, item, position, id) -> choose(results.get(position)));

        EditText searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit searches, including deleting down to an empty box, which ends the
                // session.
                search(s.toString());
            }
        });
        return view;
    }

    /**
     * An empty text ends the search without a choice.
     */
    public void search(String text) {
        // Whitespace-only text counts as empty. Clearing a box that was already empty sends
        // nothing, because isSearching is false then.
        if (text.trim().isEmpty()) {
            showResults(new ArrayList<>());
            if (isSearching) {
                isSearching = false;
                if (listener != null)
                    listener.onSearchFinished(null);
            }
            return;
        }
        if (!isSearching) {
            isSearching = true;
            if (listener != null)
                listener.onSearchStarted();
        }

        // The trimmed text fills two query positions, the ids from the arguments fill two others,
        // and the remaining filters are null.
        List<PlannedMilestoneLog> found = new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository())
                .searchPlannedMilestoneLogs(getArguments().getString(MILESTONE_ID_KEY), null,
                        getArguments().getString(CLUSTER_ID_KEY), text.trim(), text.trim(), null);
        // A null answer from the service is shown as no matches.
        showResults(found == null ? new ArrayList<>() : found);
    }

    private void showResults(List<PlannedMilestoneLog> found) {
        results.clear();
        results.addAll(found);
        List<String> lines = new ArrayList<>();
        for (PlannedMilestoneLog log : found) {
            // Name "Berth" with note "late" gives "Berth - late"; with a null or empty note it
            // gives just "Berth".
            lines.add(log.getNote() == null || log.getNote().isEmpty()
                    ? log.getName() : log.getName() + " - " + log.getNote());
        }
        resultsAdapter.clear();
        resultsAdapter.addAll(lines);
        // The list is hidden while there is nothing to show.
        resultsView.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void choose(PlannedMilestoneLog plannedMilestoneLog) {
        // The flag is reset before the listener is notified, so text typed afterwards starts a new
        // session with onSearchStarted.
        isSearching = false;
        showResults(new ArrayList<>());
        if (listener != null)
            listener.onSearchFinished(new SearchResult(plannedMilestoneLog));
    }

    public interface onSearchFinishedListener {
        void onSearchFinished(SearchResult searchResult);

        void onSearchStarted();
    }
}
