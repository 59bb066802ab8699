package com.music.player.audiomp3.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class FindDuplicateFragmentTest {

    /** A plain host with an action bar, which the fragment titles. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_MaterialComponents_DayNight_DarkActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void listsOnlyTheSongsThatHaveACopy() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File song = TestMusic.mp3(dir, "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        File copy = TestMusic.mp3(new File(dir, "copy"), "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        TestMusic.mp3(dir, "b.mp3", "Beta", "Bob", "Sea", 1.0);
        TestMusic.mp3(dir, "c.mp3", "Gamma", "Bob", "Sea", 2.0);
        TestMusic.mp3(dir, "d.mp3", "Alpha", "Ann", "Sea", 1.0);
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(RuntimeEnvironment.getApplication(), dir);
        MusicServiceTest.bind();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FindDuplicateFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerView);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(View.GONE, host.findViewById(R.id.rel_waveViewLayout).getVisibility());

        // A tap plays the listed songs, which shows what the list holds.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> listed = new HashSet<>();
        for (Song each : MusicPlayerRemote.getPlayingQueue()) listed.add(each.data);
        assertEquals(2, MusicPlayerRemote.getPlayingQueue().size());
        assertEquals(Set.of(song.getPath(), copy.getPath()), listed);
    }
}
