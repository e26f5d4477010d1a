/*
 * Keeps track of photo files attached to milestone logs through LogPhotoDBRepository. A photo is
 * recorded as pending with its file's absolute path and listed for sync until it is sent. For sync
 * it becomes a meta DTO plus its file, and it is marked sent once the server's result comes back.
 * Removal deletes the files along with the records.
 */
package arl.terminal.marinelogger.domain.services;

import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.domain.entities.LogPhoto;
import arl.terminal.marinelogger.domain.entities.dto.LogPhotoMetaDTO;
import arl.terminal.marinelogger.domain.entities.dto.LogPhotoResultDTO;

import com.zaldalor.shipping.photologging.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogPhotoService {
    private final LogPhotoDBRepository repository;

    public LogPhotoService(LogPhotoDBRepository repository) {
        this.repository = repository;
    }

    /**
     * Wraps each stored record as a Photo that carries only its id and its path.
     */
    public List<Photo> getPhotosByMilestoneLogId(String milestoneLogId) {
        List<Photo> photos = new ArrayList<>();
        for (LogPhoto photo : repository.getByMilestoneLogId(milestoneLogId)) {
            photos.add(new Photo(photo.getId(), photo.getPath()));
        }
        return photos;
    }

    /** Records the photo file as a pending photo of the log. */
    public LogPhoto addPendingPhoto(String milestoneLogId, File file) {
        // The absolute path is stored so that later File lookups in getPhotoFile and remove still
        // resolve if the working directory differs.
        LogPhoto photo = new LogPhoto(milestoneLogId, file.getAbsolutePath());
        repository.insertOrReplace(photo);
        return photo;
    }

    public List<LogPhoto> getPendingForSync() {
        // The repository returns the records not yet sent, and each stays in this list until
        // setAsSent marks it.
        return repository.getNotSent();
    }

    /** Null when the file is gone. */
    public static File getPhotoFile(LogPhoto photo) {
        // The path is checked when this is called, so a photo whose file was deleted after it was
        // recorded gives null here.
        File file = new File(photo.getPath());
        return file.exists() ? file : null;
    }

    public static LogPhotoMetaDTO getMovePhotoDTO(LogPhoto photo) {
        LogPhotoMetaDTO dto = new LogPhotoMetaDTO();
        dto.id = photo.getId();
        dto.milestoneLogId = photo.getMilestoneLogId();
        // Only the last path segment is sent, so "/data/photos/a.jpg" becomes "a.jpg".
        dto.fileName = new File(photo.getPath()).getName();
        return dto;
    }

    public void setAsSent(LogPhotoResultDTO result) {
        // The server's answer is matched by id, and an id with no stored photo changes nothing.
        LogPhoto photo = repository.getById(result.id);
        if (photo != null) {
            photo.setIsSent(true);
            repository.insertOrReplace(photo);
        }
    }

    /** Removes the record and its file. */
    public void remove(LogPhoto photo) {
        // The file is deleted first, and then the record is deleted whether or not the file
        // deletion succeeded.
        new File(photo.getPath()).delete();
        repository.delete(photo.getId());
    }

    /** Removes every record and its file. */
    public void removeAllPhotos() {
        // Every stored path's file is deleted before the single bulk delete of all records.
        for (LogPhoto photo : repository.getAll()) {
            new File(photo.getPath()).delete();
        }
        repository.deleteAll();
    }
}
