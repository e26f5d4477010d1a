/*
 * Shared stateless comparator that sorts logs oldest first by time value; l1's time value must not
 * be null.
 */
package arl.terminal.marinelogger.tools;

import arl.terminal.marinelogger.domain.entities.MilestoneLog;

import java.util.Comparator;

/**
 * Ascending by the log's time value.
 */
public class MilestoneLogTimestampComparator implements Comparator<MilestoneLog> {
    /**
     * One instance serves every caller, since compare keeps no state.
     */
    private static final MilestoneLogTimestampComparator instance = new MilestoneLogTimestampComparator();

    public static Comparator<? super MilestoneLog> get() {
        return instance;
    }

    @Override
    public int compare(MilestoneLog l1, MilestoneLog l2) {
        return l1.getTimeValue().compareTo(l2.getTimeValue());
    }
}
