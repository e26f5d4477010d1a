/*
 * Supplies a ViewPager with two fragments: page 0 is a new LogMilestoneFragment and page 1 is a
 * HistoryMilestonesFragment built with true. The listeners given to the constructor are handed to
 * page 0 in instantiateItem. The history instance is also kept there, so RefreshHistory can reach
 * it later. The activityMode argument is accepted but not stored.
 */
package arl.terminal.marinelogger.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import arl.terminal.marinelogger.common.enums.ActivityMode;
import arl.terminal.marinelogger.ui.view.history.HistoryMilestonesFragment;
import arl.terminal.marinelogger.ui.view.logMilestone.LogMilestoneFragment;
import arl.terminal.marinelogger.ui.view.search.SearchFragment;

/**
 * Pages of LogMilestoneActivity: 0 is the logging fragment, 1 the history (loaded on first show).
 */
public class MilestoneLogPagerAdapter extends FragmentPagerAdapter {

    private final PagerClickListener pagerClickListener;
    private final SearchFragment.onSearchFinishedListener searchFinishedListener;
    /**
     * Set in instantiateItem, so it stays null until page 1 has been instantiated; RefreshHistory
     * checks for that.
     */
    private HistoryMilestonesFragment historyFragment;

    public MilestoneLogPagerAdapter(FragmentManager fm, ActivityMode activityMode,
                                    PagerClickListener pagerClickListener,
                                    SearchFragment.onSearchFinishedListener searchFinishedListener) {
        // Both modes show the same two pages; the mode is read by page 0 from the activity.
        super(fm);
        this.pagerClickListener = pagerClickListener;
        this.searchFinishedListener = searchFinishedListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the history page; with getCount at 2, that is only
        // position 1.
        if (position == 0)
            return new LogMilestoneFragment();
        return new HistoryMilestonesFragment(true);
    }

    /**
     * Also called for pages the fragment manager restored, so the listeners reach those too.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super can return a fragment the manager already holds instead of calling getItem, so the
        // wiring below runs for both fresh and reused instances.
        Object item = super.instantiateItem(container, position);
        if (item instanceof LogMilestoneFragment)
            ((LogMilestoneFragment) item).setListeners(pagerClickListener, searchFinishedListener);
        else if (item instanceof HistoryMilestonesFragment)
            historyFragment = (HistoryMilestonesFragment) item;
        return item;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Does nothing before the history page exists or while its view is not created (getView null),
     * so refreshHistory only runs on a fragment that has views.
     */
    public void RefreshHistory() {
        if (historyFragment != null && historyFragment.getView() != null)
            historyFragment.refreshHistory();
    }

    public interface PagerClickListener {
        void setStartPostTransition(View actualView);
    }
}
