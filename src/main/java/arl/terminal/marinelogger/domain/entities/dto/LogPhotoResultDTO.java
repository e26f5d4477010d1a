package arl.terminal.marinelogger.domain.entities.dto;

/**
 * The server's answer to a photo upload: the id of the photo it stored.
 */
public class LogPhotoResultDTO {
    /**
     * setAsSent looks the local photo up by this id; an unknown id changes nothing.
     */
    public String id;
}
