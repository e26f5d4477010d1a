package com.zaldalor.shipping.photologging;

import java.io.Serializable;

/**
 * A photo shown by the photo logging control: its id and the path of its file.
 */
public class Photo implements Serializable {
    private final String id;
    private final String path;

    /**
     * Neither value is checked here; a null id or path is stored as given.
     */
    public Photo(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
