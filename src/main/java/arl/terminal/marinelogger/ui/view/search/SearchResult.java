/*
 * An immutable holder that hands the chosen plan to onSearchFinished; a null SearchResult, not an
 * empty one, means the search ended without a choice.
 */
package arl.terminal.marinelogger.ui.view.search;

import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLog;

/**
 * The planned milestone log chosen in the search.
 */
public class SearchResult {
    private final PlannedMilestoneLog plannedMilestoneLog;

    public SearchResult(PlannedMilestoneLog plannedMilestoneLog) {
        this.plannedMilestoneLog = plannedMilestoneLog;
    }

    public PlannedMilestoneLog getPlannedMilestoneLog() {
        return plannedMilestoneLog;
    }
}
