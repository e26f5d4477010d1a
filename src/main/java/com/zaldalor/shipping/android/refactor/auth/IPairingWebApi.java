package com.zaldalor.shipping.android.refactor.auth;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Pairing call: body {"authCode": "..."}, answer {"token": "..."}; a wrong code gets 401.
 */
public interface IPairingWebApi {
    @POST("api/mobile/pair")
    Call<Map<String, String>> pair(@Body Map<String, String> request);
}
