package arl.terminal.marinelogger.domain.entities.dto;

import org.joda.time.DateTime;

public class MilestoneIconDTO {
    public String imageIdentifier;
    /** Base64 of the PNG file. */
    public String image;
    /**
     * Recorded through IMilestoneRepository.setVersion; getMilestoneVersion gives the latest one
     * stored.
     */
    public DateTime version;
}
