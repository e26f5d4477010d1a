/*
 * Hands out wrapper loggers that forward each call to the slf4j logger of the class. Each wrapper
 * also writes a timestamped copy of the line to one shared file. The file lives in a static
 * volatile field set by initialize; before that, append drops lines, so early calls reach slf4j
 * only. All wrappers write through one synchronized append, so lines and stack traces from
 * different threads stay whole.
 */
package com.zaldalor.shipping.general.timeAndLocation;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Loggers of the time and location module. Each logger writes through slf4j and, once
 * {@link #initialize(String)} has run, also appends its lines to a log file in that folder.
 */
public final class ArlTimeAndLocationLoggerProvider {
    private static final String LOG_FILE_NAME = "timeAndLocation.log";

    /**
     * Volatile so a logging thread sees the file set by initialize on another thread.
     */
    private static volatile File logFile;

    private ArlTimeAndLocationLoggerProvider() {
    }

    public static void initialize(String systemPath) {
        File folder = new File(systemPath);
        // The result of mkdirs is ignored; if the folder is still missing, FileWriter fails later
        // and append swallows the IOException.
        folder.mkdirs();
        logFile = new File(folder, LOG_FILE_NAME);
    }

    public static Logger get(Class<?> type) {
        // Each call makes a new wrapper; nothing is cached per class.
        return new FileAppendingLogger(LoggerFactory.getLogger(type));
    }

    /**
     * Reads the field once into a local, so a concurrent initialize cannot change the file
     * mid-write.
     */
    private static synchronized void append(String line, Throwable throwable) {
        File file = logFile;
        if (file == null) {
            return;
        }

        // The file is opened in append mode and closed after each line.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            writer.println(line);
            if (throwable != null) {
                throwable.printStackTrace(writer);
            }
        } catch (IOException e) {
            // The slf4j output still has the line.
        }
    }

    // Every level reaches the file; the slf4j binding applies its own level.
    private static final class FileAppendingLogger extends LegacyAbstractLogger {
        private final Logger delegate;

        FileAppendingLogger(Logger delegate) {
            this.delegate = delegate;
            // name is the protected field of the slf4j base logger that the file line below uses.
            this.name = delegate.getName();
        }

        @Override
        public boolean isTraceEnabled() {
            return true;
        }

        @Override
        public boolean isDebugEnabled() {
            return true;
        }

        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        @Override
        public boolean isWarnEnabled() {
            return true;
        }

        @Override
        public boolean isErrorEnabled() {
            return true;
        }

        @Override
        protected String getFullyQualifiedCallerName() {
            return null;
        }

        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String messagePattern, Object[] arguments, Throwable throwable) {
            // Fills {} placeholders in order; for example, "fix {} ok" with arguments [3] gives
            // "fix 3 ok".
            String message = MessageFormatter.basicArrayFormat(messagePattern, arguments);
            // The already formatted message goes to slf4j, so it is not formatted a second time
            // there.
            delegate.atLevel(level).setCause(throwable).log(message);

            // The file line reads "<time> <LEVEL> <logger name> - <message>", followed by the
            // stack trace if there is one.
            append(DateTime.now() + " " + level + " " + name + " - " + message, throwable);
        }
    }
}
