package com.zaldalor.shipping.android.network;

import java.io.IOException;

/**
 * An HTTP answer outside 2xx. An IOException, so it comes out of retrofit2.Call.execute().
 */
public class NetworkException extends IOException {
    private final Integer code;

    public NetworkException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The HTTP status code, or null when there is none.
     */
    public Integer getCode() {
        return code;
    }
}
