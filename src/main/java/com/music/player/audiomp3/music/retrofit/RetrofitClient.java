package com.music.player.audiomp3.music.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * Holds the Retrofit client of one base URL.
 */
public class RetrofitClient {

    private static RetrofitClient instance;

    private final String baseUrl;
    private final Service apiService;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                // Callbacks run on the main thread, as Retrofit does by itself only on the phone's VM.
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Service.class);
    }

    public static synchronized RetrofitClient getInstance(String baseUrl) {
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient(baseUrl);
        }
        return instance;
    }

    public Service getApiService() {
        return apiService;
    }
}
