/*
 * Checks that a started WrappedAsyncTaskLoader loads once and delivers the result to its
 * registered listener. A stop and a second start must deliver that same kept result again, "load
 * 1" twice, without loading anew.
 */
package com.music.player.audiomp3.music.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WrappedAsyncTaskLoaderTest {

    @Test
    public void startingLoadsOnceAndKeepsTheResult() throws Exception {
        // A one-element array lets the anonymous loader change the count, since a captured local
        // must stay effectively final.
        int[] loads = {0};
        WrappedAsyncTaskLoader<String> loader = new WrappedAsyncTaskLoader<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public String loadInBackground() {
                return "load " + ++loads[0];
            }
        };
        List<String> delivered = new ArrayList<>();
        loader.registerListener(0, (l, data) -> delivered.add(data));

        loader.startLoading();
        // Idles the main looper every 10 ms until a result arrives, for at most about 5 s.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        loader.stopLoading();
        loader.startLoading();

        assertEquals(List.of("load 1", "load 1"), delivered);
    }
}
