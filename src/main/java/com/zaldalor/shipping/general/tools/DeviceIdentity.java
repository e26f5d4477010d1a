/*
 * Keeps one device id in a file named device.id under the given folder of external storage:
 * initialize reads the file's first line, or creates and writes a random UUID, and getDeviceId
 * returns the result, which is null until initialize has run.
 */
package com.zaldalor.shipping.general.tools;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A device id kept in a file of the system folder on the external storage. When the folder cannot
 * be read or written, a new id is used for this process only.
 */
public class DeviceIdentity {
    private static final Logger logger = LoggerFactory.getLogger(DeviceIdentity.class);
    private static final String FILE_NAME = "device.id";
    private static String deviceId;

    public static synchronized void initialize(String systemPath) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), systemPath), FILE_NAME);
        try {
            if (file.isFile()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String stored = reader.readLine();
                    // A missing or whitespace-only first line counts as no id; a stored id is
                    // trimmed.
                    if (stored != null && !stored.trim().isEmpty()) {
                        deviceId = stored.trim();
                        return;
                    }
                }
            }
            // The id is assigned before the folder and file are written, so when that write fails
            // the catch keeps it for this process.
            deviceId = UUID.randomUUID().toString();
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            try (Writer writer = new FileWriter(file)) {
                writer.write(deviceId);
            }
        } catch (IOException | SecurityException e) {
            logger.warn("Device id not stored: " + e.getMessage());
            // Only reached with no id when nothing was assigned yet, such as when reading the file
            // fails on the first call; an id from an earlier call is kept.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
        }
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }
}
