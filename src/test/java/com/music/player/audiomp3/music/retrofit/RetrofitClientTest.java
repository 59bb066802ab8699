package com.music.player.audiomp3.music.retrofit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.utils.CryptLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import phone.FeedbackServerStandIn;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    @Test
    public void encryptedFeedbackReachesTheServerAndItsReplyDecryptsOnTheMainThread() throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.encryption_key);
        String json = "{\"star\":\"2\",\"package\":\"com.music.player.audiomp3.music\",\"text\":\"too quiet\"}";
        CryptLib cryptLib = new CryptLib();
        AtomicReference<String> reply = new AtomicReference<>();
        try (FeedbackServerStandIn server = FeedbackServerStandIn.start(key)) {
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"),
                    cryptLib.encryptPlainTextWithRandomIV(json, key));
            RetrofitClient.getInstance("http://feedback.example").getApiService().submitFeedback(body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                                reply.set(cryptLib.decryptCipherTextWithRandomIV(response.body().string(), key));
                            } catch (Exception e) {
                                reply.set(e.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            reply.set(t.toString());
                        }
                    });
            for (int i = 0; i < 500 && reply.get() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Collections.singletonList(json), server.received());
        }
        assertEquals("{\"status\":\"ok\",\"count\":1}", reply.get());
    }
}
