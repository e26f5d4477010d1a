package arl.terminal.marinelogger.common.interfaces;

/**
 * A screen with the Sync menu item, which shows whether logs are waiting to be sent.
 */
public interface IActivityBase {
    /**
     * Call after logs are stored or sent so the Sync item shows the current state.
     */
    void invalidateSyncButtonState();
}
