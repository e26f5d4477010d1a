/*
 * Lists the three sync kinds: auto, manual and before_logOut.
 */
package com.zaldalor.shipping.android.sync;

public enum SyncType {
    auto,
    manual,
    before_logOut
}
