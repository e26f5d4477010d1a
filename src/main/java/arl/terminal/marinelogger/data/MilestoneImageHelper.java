/*
 * Maps icon identifiers to files in the app's files directory under milestone_icons. It lists the
 * identifiers that have no file yet and writes icons decoded from a Base64 DTO. The file name is
 * the identifier itself.
 */
package arl.terminal.marinelogger.data;

import android.util.Base64;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneIconDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Milestone icons are files named by their image identifier under filesDir/milestone_icons.
 */
public class MilestoneImageHelper {
    private static final String ICON_FOLDER = "milestone_icons";

    /** Null for a null identifier. */
    public static File getMilestoneImageFile(String imageIdentifier) {
        if (imageIdentifier == null) {
            return null;
        }
        // Builds the path only; the folder is created when an icon is saved.
        File folder = new File(MarineLoggerApplication.getInstance().getFilesDir(), ICON_FOLDER);
        return new File(folder, imageIdentifier);
    }

    /**
     * The identifiers (nulls left out) whose icon file is not stored yet.
     */
    public static List<String> getSkippedMilestoneImages(List<String> imageIdentifiers) {
        List<String> skipped = new ArrayList<>();
        for (String identifier : imageIdentifiers) {
            // The contains check keeps each missing identifier once: for [a, a, null] with no
            // files stored, the result is [a].
            if (identifier != null && !skipped.contains(identifier) && !getMilestoneImageFile(identifier).exists()) {
                skipped.add(identifier);
            }
        }
        return skipped;
    }

    public static void saveNewMilestoneImage(MilestoneIconDTO dto) throws IOException {
        File file = getMilestoneImageFile(dto.imageIdentifier);
        // The mkdirs result is not checked; it returns false when the folder already exists.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when the write fails, and the IOException
        // propagates to the caller.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Base64.decode throws IllegalArgumentException for input that is not valid Base64.
            out.write(Base64.decode(dto.image, Base64.DEFAULT));
        }
    }
}
