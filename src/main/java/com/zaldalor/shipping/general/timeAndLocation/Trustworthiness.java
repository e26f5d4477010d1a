package com.zaldalor.shipping.general.timeAndLocation;

/**
 * How far a time or a location can be relied upon.
 */
public enum Trustworthiness {
    TRUSTED,
    UNTRUSTED,
    UNDEFINED
}
