package arl.terminal.marinelogger.domain.entities.dto;

/**
 * Sent as the "meta" part beside the photo file.
 */
public class LogPhotoMetaDTO {
    public String id;
    public String milestoneLogId;
    /**
     * Only the file name, without the photo's directory on the device.
     */
    public String fileName;
}
