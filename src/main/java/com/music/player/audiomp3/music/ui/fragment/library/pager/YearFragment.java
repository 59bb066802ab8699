/*
 * Groups every song on the device by release year and lists one row per year, newest first. A
 * loader reads all songs. onLoadFinished sorts them, folds them into Year entries and hands the
 * result to a new YearsSongsAdapter, with this fragment set as its listener for taps and option
 * menus. onMediaStoreChanged restarts the loader, and a receiver that is alive between
 * onCreateView and onDestroyView redraws the rows when the playing-song indicator changes.
 * Option-menu actions work on a year's whole song list.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.model.Year;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.YearsSongsAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class YearFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>>, YearsSongsAdapter.OnSongItemListener {
    private static final String TAG = "AlbumFragment";
    private static final int LOADER_ID = 12;
    FastScrollRecyclerView recyclerViewAlbum;
    YearsSongsAdapter songsAdapter;
    View view;
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;
    /**
     * Rebuilt from scratch on each load, and this list is what gets passed to the adapter.
     */
    List<Year> yearList = new ArrayList<>();
    List<Song> newSongList = new ArrayList<>();
    HashMap<Integer, List<Song>> yearListHasMap = new HashMap<>();
    OnSongListListener onSongListListener;

    public YearFragment() {

    }

    public YearFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerViewAlbum = view.findViewById(R.id.recyclerViewAlbum);
        recyclerViewAlbum.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewAlbum.setHasFixedSize(true);
        updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The adapter only exists once the first load has finished
                if (songsAdapter != null) {
                    songsAdapter.notifyDataSetChanged();
                }
            }
        };
        getActivity().
                registerReceiver(updatePlaySongIndicatorReciver,
                        new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }


    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new AsyncSongsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {

        // Sorts the delivered list in place, descending by year. For 2019 and 2021 the comparator
        // returns 2021 - 2019 = 2 > 0, so 2021 comes first, and year-0 songs come after all
        // positive years.
        Collections.sort(data, (s1, s2) -> s2.year - s1.year);
        yearList = new ArrayList<>();
        Year year;
        // j numbers the Year entries 1, 2, 3 in order of creation, and it grows only when a new
        // entry is added.
        int j = 0;
        year = new Year();
        // group the songs (newest year first) into one Year entry per distinct year
        for (int i = 0; i < data.size(); i++) {
            year = new Year();
            if (!yearList.isEmpty()) {
                // Each song is compared with the entries from the start. A match rebuilds that
                // entry as a new Year with the song appended and the counter raised by 1, then
                // puts it back at k. A new entry is added only after the last entry fails to
                // match, and only for a nonzero year.
                for (int k = 0; k < yearList.size(); k++) {
                    year = new Year();
                    if (yearList.get(k).year == data.get(i).year) {
                        year.id = yearList.get(k).id;
                        year.year = data.get(i).year;
                        year.songCounter = yearList.get(k).songCounter + 1;
                        List<Song> tempSongList = new ArrayList<>();
                        tempSongList.addAll(yearList.get(k).songList);
                        tempSongList.add(data.get(i));
                        year.songList.addAll(tempSongList);
                        yearList.set(k, year);
                        break;
                    } else if (k == yearList.size() - 1 && data.get(i).year != 0) {
                        j++;
                        year.id = j;
                        year.year = data.get(i).year;
                        year.songCounter = 1;
                        year.songList.add(data.get(i));
                        yearList.add(year);
                        break;

                    }
                }
            } else {
                // The first song always starts an entry here, with no check of its year.
                j++;
                year.id = j;
                year.year = data.get(i).year;
                year.songCounter = 1;
                year.songList.add(data.get(i));
                yearList.add(year);
            }
        }

        if (yearList != null && yearList.size() >= 2) {
            // With two or more years, a null entry goes in at index 1, e.g. [2021, 2020] becomes
            // [2021, null, 2020]; one year or none is left as it is. This writes into the field
            // itself, which is rebuilt on each load.
            yearList.add(1, null);
        }
        songsAdapter = new YearsSongsAdapter(getContext(), this.yearList);
        recyclerViewAlbum.setAdapter(songsAdapter);
        // The listener is set after setAdapter, and the tap and menu callbacks below arrive
        // through it.
        songsAdapter.setOnSongListener(this);
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
    }

    @Override
    public void onClickGenreItem(Year year, int position) {
        // Both overloads pass code 8 to Util.sendBroadcast; this one sends the tapped Year, and
        // position is unused.
        Util.sendBroadcast(getContext(), year, 8);
    }

    @Override
    public void onClickGenreItem(HashMap<Integer, List<Song>> songList, int position) {
        // Looks up the song list using position as the map key. HashMap.get returns null when that
        // key is absent, and null is then what gets sent.
        Util.sendBroadcast(getContext(), songList.get(position), 8);
    }


    @Override
    public void onLongClickGenreOptionMenu(Year year, int position, ImageView imageView) {

    }

    /**
     * Every action works on all of year.songList; Play starts from its first song.
     */
    @Override
    public void onClickGenreOptionMenu(Year year, int position, ImageView imageView) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), imageView);
        popupMenu.inflate(R.menu.menu_album_more_option);
        popupMenu.setOnMenuItemClickListener((menuItem) -> {
            switch (menuItem.getItemId()) {
                case R.id.action_play: {
                    MusicPlayerRemote.openQueue(year.songList, 0, true);
                    return true;
                }
                case R.id.action_delete: {
                    DeleteSongsDialog.create(year.songList).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                }
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(year.songList);
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(year.songList);
                    return true;
                case R.id.action_add_to_playlist: {
                    AddToPlaylistDialog.create(year.songList).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                }
                case R.id.action_share: {
                    // Shares every file in the year's list through the multi-file share intent.
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(year.songList, getActivity()), null));
                    return true;
                }
                default:
                    return false;
            }

        });
        popupMenu.show();
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // The restart reruns the whole sort and grouping against the new media store contents.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    /**
     * Being static, the loader keeps no reference to the fragment, so it can outlive a rebuilt
     * view.
     */
    private static class AsyncSongsLoader extends WrappedAsyncTaskLoader<List<Song>> {
        public AsyncSongsLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            return SongLoader.getAllSongs(getContext());
        }
    }
}
