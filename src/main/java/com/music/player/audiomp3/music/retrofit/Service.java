package com.music.player.audiomp3.music.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The feedback server's API.
 */
public interface Service {

    /** Posts the encrypted feedback; the reply body is encrypted the same way. */
    @POST("feedback")
    Call<ResponseBody> submitFeedback(@Body RequestBody body);
}
