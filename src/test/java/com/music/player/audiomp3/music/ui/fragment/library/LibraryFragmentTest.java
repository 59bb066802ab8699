package com.music.player.audiomp3.music.ui.fragment.library;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.slidewindow.activity.AbsMusicServiceActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.PlaylistsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;

/** The library as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    public static class Host extends AbsMusicServiceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            setSupportActionBar(findViewById(R.id.topAppBar));
            getSupportFragmentManager().beginTransaction().add(R.id.drawer_content_container, LibraryFragment.newInstance()).commitNow();
        }
    }

    public static Host activity;
    static final int[] TABS = {0, 1, 2, 4, 5, 6, 7, 8};

    @Before
    public void setUp() throws Exception {
        start();
    }

    /** Alpha (Ann, Sky, Jazz, Cole, 2019), Beta (Bob, Sea, Rock, Dana, 2019) and Gamma (as Beta, 2020); Alpha plays. */
    public static void start() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        TestMusic.mp3(dir, "a.mp3", "Alpha", "Ann", "Sky", "Jazz", "Cole", 2019, 1, 2.0);
        TestMusic.mp3(dir, "b.mp3", "Beta", "Bob", "Sea", "Rock", "Dana", 2019, 1, 1.0);
        TestMusic.mp3(dir, "c.mp3", "Gamma", "Bob", "Sea", "Rock", "Dana", 2020, 2, 1.0);
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(RuntimeEnvironment.getApplication(), dir);
        MusicServiceTest.bind();
        MusicPlayerRemote.openQueue(SongLoader.getAllSongs(RuntimeEnvironment.getApplication()), 0, true);
        activity = Robolectric.buildActivity(Host.class).setup().get();
        for (int tab : TABS) waitFor(() -> page(tab) != null && list(tab).getAdapter() != null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> queue() {
        return MusicPlayerRemote.getPlayingQueue().stream().map(song -> song.title).toList();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
    }

    static Fragment page(int tab) {
        Fragment library = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content_container);
        return library.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_main + ":" + tab);
    }

    public static RecyclerView list(int tab) {
        return page(tab).getView().findViewById(R.id.recyclerViewAlbum);
    }

    public static RecyclerView songList() {
        return activity.findViewById(R.id.recyclerViewAlbumSongsList);
    }

    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the rows, ad rows left out. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.txt_title);
            if (title == null) title = row(list, i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    public static void open(int tab, int position) throws InterruptedException {
        row(list(tab), position).findViewById(tab == 0 ? R.id.lin_album : R.id.lin_artistItem).performClick();
        waitFor(() -> songList() != null);
    }

    private void tabMenu(int tab, int position, int itemId) {
        row(list(tab), position).findViewById(R.id.img_albumOptionMenu).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
        idle();
    }

    private void delete(int position) throws InterruptedException {
        row(songList(), position).findViewById(R.id.img_songOptionMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete_from_device, 0);
        idle();
        dialog("DELETE_SONGS").getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private MaterialDialog dialog(String tag) {
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void tabsListTheMediaStoreAndRedrawOnTheNowPlayingBroadcast() {
        assertEquals("Composer", ((ViewPager) activity.findViewById(R.id.viewPager_main)).getAdapter().getPageTitle(8));
        List<List<String>> tabs = new ArrayList<>();
        for (int tab : TABS) tabs.add(titles(list(tab)));
        assertEquals(List.of(List.of("Sea", "Sky"), List.of("Ann", "Bob"), List.of("Alpha", "Beta", "Gamma"), List.of("Alpha"),
                List.of("Jazz", "Rock"), List.of("Alpha", "Beta", "Gamma"), List.of("2020", "2019"), List.of("Cole", "Dana")), tabs);

        MusicPlayerRemote.playSongAt(2);
        assertEquals(View.VISIBLE, row(list(1), 2).findViewById(R.id.img_playSongIndicator).getVisibility());
    }

    @Test
    public void theLastTabIsRemembered() {
        ((ViewPager) activity.findViewById(R.id.viewPager_main)).setCurrentItem(7);
        activity = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(7, ((ViewPager) activity.findViewById(R.id.viewPager_main)).getCurrentItem());
    }

    @Test
    public void tappingAnItemOpensItsSongs() throws Exception {
        int[][] taps = {{0, 0}, {1, 2}, {5, 0}, {7, 2}, {8, 2}};
        String[][] shown = {{"Sea", "Beta", "Gamma"}, {"Bob", "Beta", "Gamma"}, {"Jazz", "Alpha"}, {"2019", "Alpha", "Beta"}, {"Dana", "Beta", "Gamma"}};
        for (int i = 0; i < taps.length; i++) {
            open(taps[i][0], taps[i][1]);
            assertEquals(shown[i][0], ((TextView) activity.findViewById(R.id.txt_albumTitle)).getText().toString());
            assertEquals(List.of(shown[i]).subList(1, shown[i].length), titles(songList()));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void theArtistsListHoldsItsAdRowAndDropsADeletedSong() throws Exception {
        open(1, 2);
        assertEquals(3, songList().getAdapter().getItemCount());
        delete(2);
        assertEquals(List.of("Beta"), titles(songList()));
    }

    @Test
    public void composerAndYearListsShuffleTheirSongsAndDropADeletedSong() throws Exception {
        open(8, 2);
        activity.findViewById(R.id.lin_shuffleAllBtn).performClick();
        assertEquals(List.of("Beta", "Gamma"), queue().stream().sorted().toList());
        delete(2);
        assertEquals(List.of("Beta"), titles(songList()));

        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> titles(list(7)).equals(List.of("2019")));
        open(7, 0);
        activity.findViewById(R.id.lin_shuffleAllBtn).performClick();
        assertEquals(List.of("Alpha", "Beta"), queue().stream().sorted().toList());
        delete(0);
        assertEquals(List.of("Beta"), titles(songList()));
    }

    @Test
    public void rowMenusActOnAllTheItemsSongs() throws Exception {
        tabMenu(0, 1, R.id.action_play);
        assertEquals(List.of("Alpha"), queue());
        tabMenu(1, 2, R.id.action_add_to_queue);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), queue());
        tabMenu(5, 2, R.id.action_play_next);
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Beta", "Gamma"), queue());

        long playlist = PlaylistsUtil.createPlaylist(activity, "Trip");
        tabMenu(7, 2, R.id.action_add_to_playlist);
        dialog("ADD_PLAYLIST").getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("Alpha", "Beta"), PlaylistSongLoader.getPlaylistSongList(activity, playlist).stream().map(song -> song.title).toList());

        tabMenu(8, 2, R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        tabMenu(8, 2, R.id.action_delete);
        dialog("DELETE_SONGS").getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> titles(list(8)).equals(List.of("Cole")));
        assertEquals(List.of("Cole"), titles(list(8)));
    }
}
