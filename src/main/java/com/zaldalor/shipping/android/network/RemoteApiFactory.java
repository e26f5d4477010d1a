/*
 * Wraps one Retrofit instance, built over an OkHttp client whose single interceptor rewrites every
 * request and checks every response. Every service from create shares that client, so all of them
 * carry the same token. JSON uses Gson with Joda-Time type adapters, so DateTime fields convert
 * directly.
 */
package com.zaldalor.shipping.android.network;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the server root. The token goes in the Authorization header; an
 * answer outside 2xx is thrown as NetworkException with its code.
 */
public class RemoteApiFactory {
    private final Retrofit retrofit;

    public RemoteApiFactory(String baseUrl, final String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // With a null token the request goes out without the header, as the pairing
                    // call does.
                    if (token != null) {
                        request.header("Authorization", token);
                    }
                    Response response = chain.proceed(request.build());
                    if (!response.isSuccessful()) {
                        int code = response.code();
                        // For example, status 404 with reason "Not Found" gives "HTTP 404 Not
                        // Found".
                        String message = "HTTP " + code + " " + response.message();
                        // The response is closed before throwing, since the caller never receives
                        // it and its body would otherwise stay open.
                        response.close();
                        throw new NetworkException(code, message);
                    }
                    return response;
                })
                .build();

        Gson gson = Converters.registerAll(new GsonBuilder()).create();

        // Retrofit requires the base URL to end in "/", and relative paths such as
        // "api/mobile/pair" resolve under it.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
