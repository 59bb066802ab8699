/*
 * Drives MainActivity's library screen under Robolectric. setUp writes three tagged mp3 files and
 * launches the app, and each test taps tabs, rows, row menus and the multi-select bar. It then
 * checks the titles shown, the playing queue, a playlist and a share intent. The helpers are
 * static and read the static activity, so the pager tests reuse them after assigning that field.
 * Most helpers end with AppStart.idle(), so the next lookup sees the views and fragments that the
 * tap produced.
 */
package com.music.player.audiomp3.music.ui.fragment.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.PlaylistsUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The library as the app starts to it, over Alpha (Ann, Sky, Jazz, Cole, 2019), Beta (Bob, Sea,
 * Rock, Dana, 2019) and Gamma (as Beta, 2020); a tall screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LibraryFragmentTest {

    /**
     * Static so other test classes can read controller and assign activity; each setUp overwrites
     * both.
     */
    public static ActivityController<MainActivity> controller;
    public static MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File dir = AppStart.musicFolder();
        // The files are written before AppStart.launch, so the activity's first load can find
        // them; title, artist, album, genre, composer and year follow the class comment's order.
        TestMusic.mp3(dir, "a.mp3", "Alpha", "Ann", "Sky", "Jazz", "Cole", 2019, 1, 2.0);
        TestMusic.mp3(dir, "b.mp3", "Beta", "Bob", "Sea", "Rock", "Dana", 2019, 1, 1.0);
        TestMusic.mp3(dir, "c.mp3", "Gamma", "Bob", "Sea", "Rock", "Dana", 2020, 2, 1.0);
        controller = AppStart.launch();
        activity = controller.get();
    }

    /**
     * Titles in queue order, so assertions compare plain lists.
     */
    public static List<String> queue() {
        return MusicPlayerRemote.getPlayingQueue().stream().map(song -> song.title).toList();
    }

    /** Taps the tab and returns its list. */
    public static RecyclerView tab(int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).view.performClick();
        AppStart.idle();
        Fragment library = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content_container);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so the tab index is the page's pager position; every page's list carries the id
        // recyclerViewAlbum.
        Fragment page = library.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_main + ":" + tab);
        return page.getView().findViewById(R.id.recyclerViewAlbum);
    }

    static RecyclerView songList() {
        return activity.findViewById(R.id.recyclerViewAlbumSongsList);
    }

    public static View row(RecyclerView list, int position) {
        // Idles first so pending layout is done; findViewHolderForAdapterPosition returns null for
        // a position that is not laid out, and the next line then throws.
        AppStart.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the rows, ad rows left out. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.txt_title);
            // Song rows use txt_title and item rows use title; a row with neither adds nothing.
            if (title == null) title = row(list, i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Taps the item of the menu that pops up last. */
    public static void popupItem(int itemId) {
        // The row menus here appear as popup windows whose content is a ListView of MenuItems;
        // every item with a matching id is clicked, not just the first.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
        AppStart.idle();
    }

    /** The bar that a long press puts over the toolbar. */
    public static ActionBarContextView actionBar() {
        return activity.findViewById(R.id.action_mode_bar);
    }

    /** Taps an item of the multi-select bar, through its overflow menu when the bar has no room for it. */
    public static void actionItem(int itemId) {
        ViewGroup menu = null;
        // Keeps the last ActionMenuView child of the bar; with no action mode open, menu stays
        // null and the next loop throws.
        for (int i = 0; i < actionBar().getChildCount(); i++) {
            if (actionBar().getChildAt(i) instanceof ActionMenuView) menu = (ViewGroup) actionBar().getChildAt(i);
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (item instanceof ActionMenuItemView && ((ActionMenuItemView) item).getItemData().getItemId() == itemId) {
                item.performClick();
                AppStart.idle();
                return;
            }
        }
        // When no visible item matches, the last child is taken as the overflow button, and
        // popupItem then picks the item from the popup it opens.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        AppStart.idle();
        popupItem(itemId);
    }

    static void open(int tab, int position) {
        // Album rows (tab 0) are tapped on lin_album; rows of the other tabs on lin_artistItem.
        row(tab(tab), position).findViewById(tab == 0 ? R.id.lin_album : R.id.lin_artistItem).performClick();
        AppStart.idle();
    }

    private void tabMenu(int tab, int position, int itemId) {
        row(tab(tab), position).findViewById(R.id.img_albumOptionMenu).performClick();
        AppStart.idle();
        popupItem(itemId);
    }

    private void delete(int position) {
        // Song row menus are framework PopupMenus, so the item is picked through ShadowPopupMenu
        // rather than popupItem, and the delete then needs the DELETE_SONGS dialog confirmed.
        row(songList(), position).findViewById(R.id.img_songOptionMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete_from_device, 0);
        AppStart.idle();
        confirm("DELETE_SONGS");
    }

    /**
     * Finds the dialog fragment by its tag and presses its positive button.
     */
    public static void confirm(String dialog) {
        ((MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog)).getDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
    }

    @Test
    public void tabsListTheMediaStoreAndRedrawOnTheNowPlayingBroadcast() {
        List<List<String>> tabs = new ArrayList<>();
        // Tab 3 is skipped here because FolderFragmentTest covers it; tab 4 is the Recent tab,
        // which is empty before anything plays.
        for (int tab : new int[]{0, 1, 2, 4, 5, 6, 7, 8}) tabs.add(titles(tab(tab)));
        assertEquals(List.of(List.of("Sea", "Sky"), List.of("Ann", "Bob"), List.of("Alpha", "Beta", "Gamma"), List.of(),
                List.of("Jazz", "Rock"), List.of("Alpha", "Beta", "Gamma"), List.of("2020", "2019"), List.of("Cole", "Dana")), tabs);

        // The Song tab has a row without a title among its first rows, so position 3 is Gamma, not
        // a fourth song.
        row(tab(2), 3).performClick();
        assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
        // Row 2 of the Artist tab is Bob, who sings Gamma, so his indicator is shown after the
        // play.
        assertEquals(View.VISIBLE, row(tab(1), 2).findViewById(R.id.img_playSongIndicator).getVisibility());
    }

    /** The rows of the Album, Artist, Song, Recent and Genres tabs, and the receivers the app holds. */
    private static List<Integer> rowsAndReceivers() {
        List<Integer> counts = new ArrayList<>();
        for (int tab : new int[]{0, 1, 2, 4, 5}) counts.add(tab(tab).getAdapter().getItemCount());
        // Counts every row, ad rows included, plus the receivers registered on the application.
        counts.add(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        return counts;
    }

    @Test
    public void theNextStartShowsTheLastTabAndTheRecentSongsAndTheTabsStayAfterAnotherScreen() throws Exception {
        // Plays Gamma, then Beta, and leaves the pager on tab 7 before relaunching; Beta, played
        // last, heads the Recent tab.
        row(tab(2), 3).performClick();
        row(tab(2), 2).performClick();
        tab(7);
        activity = AppStart.launch().get();
        assertEquals(7, ((ViewPager) activity.findViewById(R.id.viewPager_main)).getCurrentItem());
        assertEquals(List.of("Beta", "Gamma"), titles(tab(4)));

        List<Integer> before = rowsAndReceivers();
        AppStart.drawer(activity, R.id.nav_settings);
        activity.onBackPressed();
        AppStart.idle();
        // Equal counts show that going to Settings and back adds neither rows nor receivers.
        assertEquals(before, rowsAndReceivers());
    }

    @Test
    public void tappingAnItemOpensItsSongs() {
        // Each pair is a tab and a row, and shown holds that list's header and then its song
        // titles; for example, {7, 2} is year 2019, which lists Alpha and Beta.
        int[][] taps = {{0, 0}, {1, 2}, {5, 0}, {7, 2}, {8, 2}};
        String[][] shown = {{"Sea", "Beta", "Gamma"}, {"Bob", "Beta", "Gamma"}, {"Jazz", "Alpha"}, {"2019", "Alpha", "Beta"}, {"Dana", "Beta", "Gamma"}};
        for (int i = 0; i < taps.length; i++) {
            open(taps[i][0], taps[i][1]);
            assertEquals(shown[i][0], ((TextView) activity.findViewById(R.id.txt_albumTitle)).getText().toString());
            assertEquals(List.of(shown[i]).subList(1, shown[i].length), titles(songList()));
            activity.onBackPressed();
            AppStart.idle();
        }
    }

    @Test
    public void aSongListPlaysFromARowQueuesFromItsMenuAndSelectsRows() {
        open(0, 0);
        // Tapping Gamma queues the album, Beta and Gamma. Row 0's menu then appends Beta, and the
        // one-row selection appends Gamma, which gives the four titles below.
        row(songList(), 2).findViewById(R.id.lin_albumSongItem).performClick();
        assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
        row(songList(), 0).findViewById(R.id.img_songOptionMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_add_to_current_playing, 0);

        row(songList(), 2).findViewById(R.id.lin_albumSongItem).performLongClick();
        assertEquals("1 Selected", actionBar().getTitle());
        actionItem(R.id.action_addToQueue);
        assertEquals(List.of("Beta", "Gamma", "Beta", "Gamma"), queue());
    }

    @Test
    public void theArtistsListHoldsItsAdRowAndDropsADeletedSong() {
        open(1, 2);
        // Bob's two songs plus one row without a title make 3.
        assertEquals(3, songList().getAdapter().getItemCount());
        delete(2);
        assertEquals(List.of("Beta"), titles(songList()));
    }

    @Test
    public void composerAndYearListsShuffleTheirSongsAndDropADeletedSong() {
        open(8, 2);
        activity.findViewById(R.id.lin_shuffleAllBtn).performClick();
        assertEquals(List.of("Beta", "Gamma"), queue().stream().sorted().toList());
        delete(2);
        assertEquals(List.of("Beta"), titles(songList()));

        activity.onBackPressed();
        AppStart.idle();
        // Gamma was the only 2020 song, so after its deletion the year tab holds only 2019, now at
        // row 0.
        assertEquals(List.of("2019"), titles(tab(7)));
        open(7, 0);
        activity.findViewById(R.id.lin_shuffleAllBtn).performClick();
        assertEquals(List.of("Alpha", "Beta"), queue().stream().sorted().toList());
        delete(0);
        assertEquals(List.of("Beta"), titles(songList()));
    }

    @Test
    public void rowMenusActOnAllTheItemsSongs() throws Exception {
        // Album rows are Sea, Sky and an ad slot, so row 1 is Sky, which holds only Alpha.
        tabMenu(0, 1, R.id.action_play);
        assertEquals(List.of("Alpha"), queue());
        tabMenu(1, 2, R.id.action_add_to_queue);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), queue());
        tabMenu(5, 2, R.id.action_play_next);
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Beta", "Gamma"), queue());

        long playlist = PlaylistsUtil.createPlaylist(activity, "Trip");
        // Position 0 of the ADD_PLAYLIST dialog starts a new playlist, so position 1 is Trip; year
        // 2019 adds Alpha and Beta.
        tabMenu(7, 2, R.id.action_add_to_playlist);
        ((MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST")).getDialog())
                .getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("Alpha", "Beta"), PlaylistSongLoader.getPlaylistSongList(activity, playlist).stream().map(song -> song.title).toList());

        tabMenu(8, 2, R.id.action_share);
        // The started activity is a chooser that wraps the share intent; Dana's two songs give two
        // streams.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        tabMenu(8, 2, R.id.action_delete);
        confirm("DELETE_SONGS");
        assertEquals(List.of("Cole"), titles(tab(8)));
    }

    /** Long presses the tab's first row, selects all and queues the selection; returns the fast-scroll sections. */
    private String selectAllAndQueue(int tab) {
        RecyclerView list = tab(tab);
        StringBuilder sections = new StringBuilder();
        // Section names for positions 0 to 2; the ad slot gives an empty name, for example "S;S;;"
        // for Sea, Sky and the ad row.
        for (int i = 0; i < 3; i++) sections.append(((FastScrollRecyclerView.SectionedAdapter) list.getAdapter()).getSectionName(i)).append(';');
        int queued = MusicPlayerRemote.getPlayingQueue().size();
        row(list, 0).findViewById(tab == 0 ? R.id.lin_album : R.id.lin_artistItem).performLongClick();
        actionItem(R.id.action_check);
        // Select all counts 2 of the 3 rows because the ad row is left out.
        assertEquals("2 Selected", actionBar().getTitle());
        actionItem(R.id.action_addToQueue);
        // Every tab's two items hold three songs between them, for example Sea with 2 and Sky with
        // 1.
        assertEquals(queued + 3, MusicPlayerRemote.getPlayingQueue().size());
        return sections.toString();
    }

    @Test
    public void selectAllLeavesOutAdRowsAndTheSelectionIsQueued() {
        assertEquals("S;S;;", selectAllAndQueue(0));
        // The selection is still active, so playing it replaces the queue with its 3 songs.
        actionItem(R.id.action_play);
        assertEquals(3, MusicPlayerRemote.getPlayingQueue().size());
        assertEquals("A;;B;", selectAllAndQueue(1));
        assertEquals("J;;R;", selectAllAndQueue(5));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("song_sort_order", "year DESC").commit();
        assertEquals("2;;2;", selectAllAndQueue(7));
        assertEquals("C;;D;", selectAllAndQueue(8));
    }
}
