package com.zaldalor.shipping.android.refactor.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalor.shipping.android.network.NetworkException;
import com.zaldalor.shipping.android.network.RemoteApiFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Holds the device token (SharedPreferences) and gets it from the server by pairing.
 */
public class AuthenticationService {
    private static final String PREFERENCES = "AUTHENTICATION";
    private static final String TOKEN_KEY = "token";

    private final String serverRoot;
    private final SharedPreferences preferences;

    public AuthenticationService(String serverRoot, Context context) {
        this.serverRoot = serverRoot;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(TOKEN_KEY, null);
    }

    public void setToken(String token) {
        preferences.edit().putString(TOKEN_KEY, token).commit();
    }

    public void deleteToken() {
        preferences.edit().remove(TOKEN_KEY).commit();
    }

    /**
     * Sends the auth code to the server, stores the token it answers and returns it. A wrong code
     * throws NetworkException with code 401.
     */
    public String pair(String authCode) throws IOException {
        IPairingWebApi api = new RemoteApiFactory(serverRoot, null).create(IPairingWebApi.class);
        Map<String, String> answer = api.pair(Collections.singletonMap("authCode", authCode)).execute().body();
        String token = answer != null ? answer.get("token") : null;
        if (token == null || token.isEmpty()) {
            throw new NetworkException(null, "No token in the pairing answer");
        }
        setToken(token);
        return token;
    }
}
