package com.music.player.audiomp3.music.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private RecyclerView list;

    private List<String> search(String query) {
        ((EditText) activity.findViewById(R.id.edit_search)).setText(query);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void findsSongsByTitleAndArtistAndATapPlaysTheMatch() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        TestMusic.mp3(dir, "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        TestMusic.mp3(dir, "b.mp3", "Beta", "Bob", "Sea", 1.0);
        TestMusic.mp3(dir, "c.mp3", "Gamma", "Bob", "Sea", 1.0);
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(RuntimeEnvironment.getApplication(), dir);
        MusicServiceTest.bind();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);

        assertEquals(List.of("Alpha"), search("alp"));
        assertEquals(List.of(), search(" "));
        assertEquals(List.of("Beta", "Gamma"), search("bob"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
    }
}
