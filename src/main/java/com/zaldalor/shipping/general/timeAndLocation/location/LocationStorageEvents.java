/*
 * Constant strings, prefixed with the class name, naming a location-changed intent and its
 * location extra.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

public class LocationStorageEvents {
    public static class LocationChanged {
        public static final String INTENT = LocationChanged.class.getName() + ".INTENT";
        public static final String LOCATION = LocationChanged.class.getName() + ".LOCATION";
    }
}
