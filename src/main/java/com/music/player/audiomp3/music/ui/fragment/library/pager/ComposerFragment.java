/*
 * Builds a composer list from every song: AsyncSongsLoader loads all songs, onLoadFinished sorts
 * them by composer and folds them into Composer groups, and each group becomes a row of
 * ComposerAdapter. The loader is started in onActivityCreated and restarted on each media store
 * change, so every change rebuilds the groups from scratch. A row click hands the group to
 * Util.sendBroadcast, and a row's option menu plays, queues, shares or deletes all of that group's
 * songs. A receiver registered in onCreateView and removed in onDestroyView refreshes the rows,
 * and onPlayingMetaChanged calls Util.updatePlaySongIndicatorBroadcast.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Composer;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.ComposerAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComposerFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>>, ComposerAdapter.OnSongItemListener {
    private static final String TAG = "AlbumFragment";
    FastScrollRecyclerView recyclerViewAlbum;
    /**
     * Null until the first load finishes; each load replaces it with a new adapter.
     */
    ComposerAdapter songsAdapter;
    /**
     * The one loader id in this fragment's LoaderManager; initLoader and restartLoader share it,
     * so a restart replaces the running load.
     */
    private static final int LOADER_ID = 14;
    /**
     * Rebuilt on every load; after grouping it may hold a null row at index 1.
     */
    List<Composer> composerList = new ArrayList<>();
    OnSongListListener onSongListListener;
    View view;
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;

    /**
     * No-argument constructor used by the framework on recreation; onSongListListener stays null
     * then.
     */
    public ComposerFragment() {

    }

    public ComposerFragment(OnSongListListener onSongListListener) {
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
        // Paired with unregisterReceiver in onDestroyView; the action string must match the sender's
        // exact case.
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each new view registers a fresh receiver, so each one must be removed here, through the
        // same activity.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader already kept under LOADER_ID and delivers its last result
        // again, so a recreated view does not query the songs a second time.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }


    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {

        // Called only when no loader exists for LOADER_ID, or after restartLoader; id and args are
        // not used.
        return new AsyncSongsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> songList) {
        // Nulls sort first and names compare ignoring case, so songs by one composer end up next
        // to each other whatever their case. For example, [Mozart, null, bach, Bach] sorts to
        // [null, bach, Bach, Mozart], and the stable sort keeps bach before Bach. The delivered
        // list itself is sorted in place.
        Collections.sort(songList, (s1, s2) -> {
            if (s1.composer == null) {
                return s2.composer == null ? 0 : -1;
            }
            if (s2.composer == null) {
                return 1;
            }
            return s1.composer.compareToIgnoreCase(s2.composer);
        });

        // Each song is checked against the groups built so far, ignoring case. A match replaces
        // that group with a new Composer that keeps the same id, has a count one higher, and holds
        // the old songs plus this one. A song that matches no group, once the last group is
        // reached, starts a new group with the next id.
        composerList = new ArrayList<>();
        // Used only for the first group; every later group is a new Composer.
        Composer composer = new Composer();
        // Group ids run 1, 2, 3 in sorted order and grow only when a new group is appended.
        int id = 0;
        // Trace for sorted [null, bach, Bach, Mozart]: the null song is skipped, bach starts group
        // 1 with count 1, Bach matches it so group 1 becomes count 2 with both songs, and Mozart
        // reaches the last group without a match and becomes group 2 with count 1.
        for (int i = 0; i < songList.size(); i++) {
            if (!composerList.isEmpty()) {
                for (int j = 0; j < composerList.size(); j++) {
                    Composer group = new Composer();
                    // equalsIgnoreCase(null) is false, so a song with no composer never joins a
                    // group.
                    if (composerList.get(j).composer.equalsIgnoreCase(songList.get(i).composer)) {
                        group.id = composerList.get(j).id;
                        // The group's name takes the spelling of the song added last; in the
                        // trace, group 1 ends up named Bach.
                        group.composer = songList.get(i).composer;
                        group.songCounter = (composerList.get(j).songCounter) + 1;
                        List<Song> list = new ArrayList<>();
                        list.addAll(composerList.get(j).songList);
                        list.add(songList.get(i));
                        group.songList.addAll(list);
                        composerList.set(j, group);
                        // Stops at the first match, so each song joins exactly one group.
                        break;
                    } else {
                        // A new group is only added after the last group has failed to match. The
                        // break that follows is needed: the list has just grown, and without it j
                        // would reach the new group, match it, and count the song twice.
                        if (j == (composerList.size() - 1)) {
                            if (songList.get(i).composer != null) {
                                id++;
                                group.id = id;
                                group.composer = songList.get(i).composer;
                                group.songCounter = 1;
                                group.songList.add(songList.get(i));
                                composerList.add(group);
                                break;
                            }
                        }
                    }
                }
            } else {
                // A null composer leaves the list empty here, so the next song is tried as the
                // first group again.
                if (songList.get(i).composer != null) {
                    id = 1;
                    composer.id = id;
                    composer.composer = songList.get(i).composer;
                    composer.songCounter = 1;
                    composer.songList.add(songList.get(i));
                    composerList.add(composer);
                }
            }
        }

        // The same null row as in the other library lists: [A, B, C] becomes [A, null, B, C], and
        // ComposerAdapter has to accept the null item.
        if (composerList != null && composerList.size() >= 2) {
            composerList.add(1, null);
        }
        songsAdapter = new ComposerAdapter(getContext(), composerList);
        recyclerViewAlbum.setAdapter(songsAdapter);
        // Set on each new adapter, since every load replaces the previous one.
        songsAdapter.setOnSongListener(this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {

    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // Queries every song again, and onLoadFinished regroups them from scratch into a new
        // adapter.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        // Instead of refreshing songsAdapter directly, this hands the change to
        // Util.updatePlaySongIndicatorBroadcast.
        Util.updatePlaySongIndicatorBroadcast(getContext());
    }

    @Override
    public void onClickGenreItem(Composer composer, int index) {
        // The group and the code 9 are handed to Util.sendBroadcast; index is not used.
        Util.sendBroadcast(getContext(), composer, 9);
    }

    @Override
    public void onLongClickGenreOptionMenu(Composer composer, int index, ImageView img_more_option_album_item) {

    }

    @Override
    public void onClickGenreOptionMenu(Composer composer, int position, ImageView img_more_option_album_item) {
        PopupMenu popup = new PopupMenu(getActivity(), img_more_option_album_item);
        popup.inflate(R.menu.menu_album_more_option);
        // Every action works on all of composer.songList; Play starts from its first song.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_play:
                    // Plays the group's songs in the order they were added, which is the sorted
                    // order from onLoadFinished.
                    MusicPlayerRemote.openQueue(composer.songList, 0, true);
                    return true;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(composer.songList);
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(composer.songList);
                    return true;
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(composer.songList).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(composer.songList, getActivity()), null));
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(composer.songList).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                default:
                    // Ids with no case return false, leaving the item unhandled here.
                    return false;
            }

        });

        popup.show();
    }

    @Override
    public boolean handleBackPress() {
        // Always returns false; this fragment handles no back press itself.
        return false;
    }

    /**
     * Static, so the loader, which the LoaderManager can keep across configuration changes, holds
     * no reference to the fragment.
     */
    private static class AsyncSongsLoader extends WrappedAsyncTaskLoader<List<Song>> {
        public AsyncSongsLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            // Returns every song ungrouped; onLoadFinished then sorts this list in place and
            // builds the groups from it.
            return SongLoader.getAllSongs(getContext());
        }
    }


}
