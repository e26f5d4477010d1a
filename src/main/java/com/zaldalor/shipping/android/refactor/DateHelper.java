package com.zaldalor.shipping.android.refactor;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

import java.util.Date;

/**
 * Dates as ISO-8601 UTC strings, e.g. "2024-05-01T10:15:30.000Z".
 */
public final class DateHelper {
    private DateHelper() {
    }

    public static String dateToUTCString(Date date) {
        return new DateTime(date, DateTimeZone.UTC).toString();
    }

    /**
     * Returns null for a string that is not an ISO-8601 date.
     */
    public static Date parseUTCDate(String value) {
        try {
            return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(value).toDate();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
