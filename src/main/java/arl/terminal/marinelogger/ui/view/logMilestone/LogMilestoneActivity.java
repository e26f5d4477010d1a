/*
 * Hosts the milestone logging screen as a two-page ViewPager, with the fragment returned by
 * getConfirmationFragment at position 0 and a history page at position 1. onCreate reads the
 * cluster, milestone, parent log and log ids plus the mode from the intent, letting a saved log id
 * override the intent's, then builds the pager with that mode, so that order matters. Back, the up
 * button, activity results and search callbacks are all routed to the page-0 fragment, looked up
 * by its pager tag. When animations are on, the enter transition is postponed until the view given
 * to setStartPostTransition is about to draw.
 */
package arl.terminal.marinelogger.ui.view.logMilestone;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.adapters.MilestoneLogPagerAdapter;
import arl.terminal.marinelogger.common.ZoomOutPageTransformer;
import arl.terminal.marinelogger.common.enums.ActivityMode;
import arl.terminal.marinelogger.ui.view.ActivityBase;
import arl.terminal.marinelogger.ui.view.search.SearchFragment;
import arl.terminal.marinelogger.ui.view.search.SearchResult;
import arl.terminal.marinelogger.ui.view.settings.AnimationSwitcher;

import com.zaldalor.shipping.android.sync.SyncType;

public class LogMilestoneActivity extends ActivityBase implements MilestoneLogPagerAdapter.PagerClickListener, SearchFragment.onSearchFinishedListener {

    public static final int REQUEST_UPDATE_CARD = 103;
    public static final int REQUEST_ADD_CARD = 102;
    public static final int RESULT_CANCEL_CARD = 100;
    public static final int RESULT_SAVE_CARD = 101;
    public static final String CARD_POSITION = "CARD_POSITION";
    public static final String CARD_RESULT_POSITION = "CARD_RESULT_POSITION";
    public static final String CARD_RESULT_VALUE = "CARD_RESULT_VALUE";
    public static final String CARD_VALUE = "CARD_VALUE";

    private String clusterId = null;
    private String milestoneId = null;
    private String parentLogId = null;
    private String milestoneLogId = null;
    private Boolean isDraft = false;

    private ActivityMode activityMode;

    private ViewPager viewPager;
    private MilestoneLogPagerAdapter pageAdapter;
    /**
     * Bundle key under which the current log id survives activity recreation; read back in
     * initParameters.
     */
    private static final String MILESTONE_LOG_ID_KEY = "MILESTONE_LOG_ID_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AnimationSwitcher.isAnimationEnabled(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Postponed only on Lollipop and later, where this transition API exists;
            // setStartPostTransition releases it.
            postponeEnterTransition();
        }
        setContentView(R.layout.activity_log_milestone);
        setTitle(R.string.title_activity_milestone_log);

        initParameters(savedInstanceState);
        // Must follow initParameters, which sets activityMode; getConfirmationFragment also
        // depends on the pager and adapter created here.
        initViewPager(activityMode);

    }

    @Override
    public void onSyncSuccessfully(SyncType syncType) {
        processSyncResult(false);
    }

    private void initParameters(Bundle savedInstanceState) {

        String clusterId, milestoneLogId, milestoneId, parentLogId;
        ActivityMode activityMode;

        Boolean isLogDraft = getIntent().getBooleanExtra(getResources().getString(R.string.milestone_log_is_draft_extra), false);

        clusterId = getIntent().getStringExtra(getResources().getString(R.string.milestone_cluster_id_extra));

        if (clusterId == null) {
            // A missing cluster id makes the intent unusable in every mode, so startup fails at
            // once.
            throw new RuntimeException(getResources().getString(R.string.log_milestone_activity_invalid_intent));
        }

        milestoneLogId = getIntent().getStringExtra(getResources().getString(R.string.milestone_log_id_extra));

        // A saved state (onSaveInstanceState) wins over the intent.
        if (savedInstanceState != null)
            milestoneLogId = savedInstanceState.getString(MILESTONE_LOG_ID_KEY);

        // Defaults to the simple logging mode when the intent carries no mode.
        activityMode = ActivityMode.valueOf(getIntent().getIntExtra(getResources().getString(R.string.milestone_activity_mode_extra), ActivityMode.MILESTONE_ACTIVITY_MODE_SIMPLE.getValue()));

        // Edit modes never use a parent log; only the fields edit mode also reads a milestone id,
        // and there it is not checked for null.
        if ((activityMode == ActivityMode.EDIT_MILESTONE_ACTIVITY_MODE_SIMPLE || activityMode == ActivityMode.EDIT_MILISTONE_ACTIVITY_MODE_FIELDS)) {
            parentLogId = null;

            if (activityMode == ActivityMode.EDIT_MILISTONE_ACTIVITY_MODE_FIELDS)
                milestoneId = getIntent().getStringExtra(getResources().getString(R.string.milestone_id_extra));
            else milestoneId = null;
        } else if ((milestoneLogId == null || isLogDraft)) {

            // Reached when there is no log id or the log is a draft; both require a milestone id.
            // For example, a draft with log id "L1" still comes here, while a non-draft with "L1"
            // falls to the last branch with both ids null.
            milestoneId = getIntent().getStringExtra(getResources().getString(R.string.milestone_id_extra));

            if (milestoneId == null) {
                throw new RuntimeException(getResources().getString(R.string.log_milestone_activity_invalid_intent));
            }

            parentLogId = getIntent().getStringExtra(getResources().getString(R.string.milestone_log__parent_id_extra));

        } else {
            parentLogId = null;
            milestoneId = null;
        }

        // Fields are assigned together only after all checks pass, so an exception leaves them at
        // their defaults.
        this.milestoneId = milestoneId;
        this.clusterId = clusterId;
        this.parentLogId = parentLogId;
        this.milestoneLogId = milestoneLogId;
        this.activityMode = activityMode;
        this.isDraft = isLogDraft;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current id, which setMilestoneLogId may have changed since startup, so
        // recreation does not fall back to the intent's id.
        outState.putString(MILESTONE_LOG_ID_KEY, milestoneLogId);
    }

    @Override
    public void setStartPostTransition(final View actualView) {
        actualView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the transition and animation start once, on the first
                        // pre-draw only.
                        actualView.getViewTreeObserver().removeOnPreDrawListener(this);
                        startPostponedEnterTransition();
                        getConfirmationFragment().startAnimation();
                        // Returning false cancels the current drawing pass; a new pass follows.
                        return false;
                    }
                });

    }

    private ViewPager getViewPager() {
        return (ViewPager) findViewById(R.id.confirmationViewPager);
    }

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public void setMilestoneId(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public String getParentLogId() {
        return parentLogId;
    }

    public void setParentLogId(String parentLogId) {
        this.parentLogId = parentLogId;
    }

    public ActivityMode getActivityMode() {
        return activityMode;
    }

    public void setActivityMode(ActivityMode activityMode) {
        this.activityMode = activityMode;
    }

    public String getMilestoneLogId() {
        return milestoneLogId;
    }

    public void setMilestoneLogId(String milestoneLogId) {
        this.milestoneLogId = milestoneLogId;
    }

    public Boolean getIsDraft() {
        return this.isDraft;
    }

    public void setIsDraft(Boolean isDraft) {
        this.isDraft = isDraft;
    }

    @Override
    public void invalidateSyncButtonState() {
        super.invalidateSyncButtonState();
    }

    @Override
    public void showToastShort(String text) {
        super.showToastShort(text);
    }

    private void initViewPager(ActivityMode activityMode) {
        pageAdapter = new MilestoneLogPagerAdapter(getFragmentManager(), activityMode, this, this);
        viewPager = getViewPager();
        viewPager.setAdapter(pageAdapter);
        // The true argument reverses the drawing order of the pages.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection of page 1 refreshes the history and sets the history title; any
                // other page gets the log title.
                RefreshHistory(position);
                setScreenTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void RefreshHistory(int position) {
        // Only position 1 is the history page; the null check covers calls made before
        // initViewPager has run.
        if (position == 1 && pageAdapter != null)
            pageAdapter.RefreshHistory();
    }

    private void setScreenTitle(int currentPosition) {
        if (currentPosition != 1)
            setTitle(R.string.title_activity_milestone_log);
        else
            setTitle(getResources().getString(R.string.title_history_log_activity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both fragment handlers, photo first and comment second; this
        // activity does not filter by request or result code.
        getConfirmationFragment().redirectToPhotoLogging(requestCode, resultCode, data);
        getConfirmationFragment().checkCommentResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow follows the same path as the back key, through the fragment.
            getConfirmationFragment().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public IMilestoneFragment getConfirmationFragment() {

        // Finds the page-0 fragment by the "android:switcher:<pager id>:<item id>" tag; for a
        // pager id of 5 and item id 0 that is "android:switcher:5:0". findFragmentByTag gives null
        // when no such fragment is attached, so this is only usable once the pager has added that
        // page.
        return (IMilestoneFragment) getFragmentManager()
                .findFragmentByTag("android:switcher:" + viewPager.getId() + ":"
                        + pageAdapter.getItemId(0));
    }

    public void hideSoftKeyboard() {
        // Needs a focused view for its window token; with nothing focused, nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is left to the fragment; toBack runs the platform's default back behaviour.
        getConfirmationFragment().onBackPressed();
    }

    public void toBack() {
        // Calls the base onBackPressed directly, bypassing the fragment routing above.
        super.onBackPressed();
    }

    @Override
    public void onSearchFinished(SearchResult searchResult) {
        // Search events from SearchFragment go to the page-0 fragment, not to the history page.
        getConfirmationFragment().onSearchFinished(searchResult);
    }

    @Override
    public void onSearchStarted() {
        getConfirmationFragment().onSearchStarted();
    }
}
