package com.zaldalor.shipping.android.sync;

public class LastSyncService {
    private final LastSyncKeyValueRepository repository;

    public LastSyncService(LastSyncKeyValueRepository repository) {
        this.repository = repository;
    }

    /**
     * The last recorded sync time, or null when none was recorded.
     */
    public String getFirstOrDefault() {
        return repository.get();
    }

    public void add(String lastSync) {
        repository.put(lastSync);
    }
}
