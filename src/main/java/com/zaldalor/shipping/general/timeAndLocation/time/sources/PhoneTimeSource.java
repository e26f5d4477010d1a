/*
 * Supplies the phone's current clock time as an untrusted ArlTime through one shared instance.
 */
package com.zaldalor.shipping.general.timeAndLocation.time.sources;

import com.zaldalor.shipping.general.timeAndLocation.Trustworthiness;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTime;

import org.joda.time.DateTime;

import java.util.concurrent.Callable;

/**
 * The phone's own clock: always an untrusted time.
 */
public final class PhoneTimeSource implements Callable<ArlTime> {
    private static final PhoneTimeSource instance = new PhoneTimeSource();

    private PhoneTimeSource() {
    }

    public static PhoneTimeSource getInstance() {
        return instance;
    }

    @Override
    public ArlTime call() {
        // Each call reads the clock anew; TimeStorage.get uses this whenever no time is stored.
        return new ArlTime(DateTime.now(), Trustworthiness.UNTRUSTED);
    }
}
