package arl.terminal.marinelogger.ui.view.logMilestone;

import android.content.Intent;

import arl.terminal.marinelogger.ui.view.search.SearchResult;

/**
 * Page 0 of LogMilestoneActivity, to which the activity passes back, results and search events.
 */
public interface IMilestoneFragment {
    void startAnimation();

    /**
     * The activity forwards its results here, because the camera and drawing screens are started
     * on the activity.
     */
    void redirectToPhotoLogging(int requestCode, int resultCode, Intent data);

    void checkCommentResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onSearchFinished(SearchResult searchResult);

    void onSearchStarted();
}
