/*
 * Checks that AbsMusicServiceActivity passes the service's events both to its own callbacks and to
 * a fragment nested inside a plain host fragment. Both subclasses record each event as a letter,
 * so the order of delivery is compared as a string. The activity is built after PlaybackStandIn is
 * installed and the fragments are attached next. The test then opens a one-song queue and fires a
 * media store change, idling the main looper after each step so that queued callbacks land.
 */
package com.music.player.audiomp3.music.slidewindow.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import phone.PlaybackStandIn;

@RunWith(RobolectricTestRunner.class)
public class AbsMusicServiceActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each callback appends its letter: c(onnected), m(eta), p(lay state), s(tore). */
    public static class ServiceActivity extends AbsMusicServiceActivity {
        /**
         * Letters in the order the callbacks ran.
         */
        final StringBuilder heard = new StringBuilder();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onServiceConnected() {
            // Each override calls super first, so the base class's handling runs before the letter
            // is added.
            super.onServiceConnected();
            heard.append('c');
        }

        @Override
        public void onPlayingMetaChanged() {
            super.onPlayingMetaChanged();
            heard.append('m');
        }

        @Override
        public void onPlayStateChanged() {
            super.onPlayStateChanged();
            heard.append('p');
        }

        @Override
        public void onMediaStoreChanged() {
            super.onMediaStoreChanged();
            heard.append('s');
        }
    }

    /**
     * Records the same letters as ServiceActivity, without calling super.
     */
    public static class ServiceFragment extends AbsMusicServiceFragment {
        final StringBuilder heard = new StringBuilder();

        @Override
        public void onServiceConnected() {
            heard.append('c');
        }

        @Override
        public void onPlayingMetaChanged() {
            heard.append('m');
        }

        @Override
        public void onPlayStateChanged() {
            heard.append('p');
        }

        @Override
        public void onMediaStoreChanged() {
            heard.append('s');
        }
    }

    @Test
    public void theActivityAndItsNestedFragmentHearTheServicesNews() throws Exception {
        // Installed before the activity is built, so the binding made during setup finds it.
        PlaybackStandIn.install(RuntimeEnvironment.getApplication());
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        Fragment host = new Fragment();
        ServiceFragment fragment = new ServiceFragment();
        // commitNow attaches both fragments at once, before any service event is sent.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        host.getChildFragmentManager().beginTransaction().add(fragment, "tab").commitNow();
        ShadowLooper.idleMainLooper();

        // Opening a queue of one song and playing it yields a meta change and then a play-state
        // change.
        MusicPlayerRemote.openQueue(Arrays.asList(MusicServiceTest.song(folder, 1, "one", 2)), 0, true);
        ShadowLooper.idleMainLooper();
        // A change on the external audio URI is heard as a media store change.
        activity.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper();

        // 'c' comes from the connection made during setup, followed by meta, play state and store.
        assertEquals("cmps", activity.heard.toString());
        // The fragment was attached after the service had connected, so it hears every event
        // except the connection.
        assertEquals("mps", fragment.heard.toString());
    }
}
