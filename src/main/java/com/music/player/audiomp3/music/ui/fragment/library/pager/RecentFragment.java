/*
 * Shows the recently played songs, sorted by title, in a vertical list. onActivityCreated starts
 * the loader, AsyncSongLoader fetches the songs off the main thread, and onLoadFinished sorts
 * them, inserts a null placeholder at position 1 and builds a new SongAdapter. onMediaStoreChanged
 * restarts the loader, so the list is rebuilt after the media store changes. A play-indicator
 * receiver is created for each view and removed again in onDestroyView, so each registration lasts
 * as long as its view. The artist callbacks forward a tapped artist or open a popup of song
 * actions.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.TopAndRecentlyPlayedSongsLoader;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.ArtistAdapter;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>>, ArtistAdapter.OnArtistItemListener {
    private static final String TAG = "AlbumFragment";
    /**
     * The id only needs to be unique within this fragment's LoaderManager.
     */
    private static final int LOADER_ID = 7;

    FastScrollRecyclerView recyclerViewSong;
    SongAdapter songAdapter;
    OnSongListListener onSongListListener;
    View view;
    /**
     * Replaced with a new instance on each onCreateView; onDestroyView unregisters the current one
     * before the next view replaces it.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;

    /**
     * This constructor sets no arguments, so the listener stays null when the framework recreates
     * the fragment through the no-argument constructor.
     */
    public RecentFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    public RecentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_album, container, false);

        recyclerViewSong = view.findViewById(R.id.recyclerViewAlbum);
        recyclerViewSong.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Fixed size lets RecyclerView skip measuring itself again when only the adapter's
        // contents change.
        recyclerViewSong.setHasFixedSize(true);

        // onDestroyView unregisters the instance this view registered.
        updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The adapter only exists once the first load has finished
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
            }
        };
        // Registered on the activity, so the activity must still be attached in onDestroyView.
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (PreferenceUtil.getInstance(getActivity()).getThemeName() != null)
            getActivity().setTheme(Util.getTheme(PreferenceUtil.getInstance(getActivity()).getThemeName()));

        // If a loader with this id already exists, initLoader delivers its last result again
        // rather than starting a new load.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves the back press to the activity.
        return false;
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader needs no arguments, so the args bundle is ignored.
        return new RecentFragment.AsyncSongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> data) {
        // The sort is case-insensitive: "alpha" comes before "Beta", whereas plain compareTo would
        // put "Beta" first because uppercase letters sort before lowercase ones.
        Collections.sort(data, (s1, s2) -> s1.title.compareToIgnoreCase(s2.title));
        // Null placeholder item at position 1 for the adapter, in a copy, so the loader's kept
        // list, delivered again with a new view, stays as loaded
        if (data != null && data.size() >= 2) {
            data = new ArrayList<>(data);
            // For example, [A, B, C] becomes [A, null, B, C]; lists with fewer than two songs are
            // left without the placeholder.
            data.add(1, null);
        }
        // A new adapter is built on each delivery, so the receiver always refreshes the adapter
        // for the latest list.
        songAdapter = new SongAdapter((AppCompatActivity) getActivity(), data, R.layout.fragment_song, true);
        recyclerViewSong.setAdapter(songAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        // Runs when the loader is being discarded; the adapter is asked to redraw the data it
        // still holds.
        loader.reset();
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // restartLoader drops the old loader and runs a fresh load, unlike initLoader, which would
        // only deliver the old result again; the new list arrives through onLoadFinished and
        // replaces the adapter.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        // The track change is passed on through Util.updatePlaySongIndicatorBroadcast.
        Util.updatePlaySongIndicatorBroadcast(getContext());
    }

    /**
     * Static, so the background load keeps no reference to the fragment.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {
        public AsyncSongLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            // onLoadFinished sorts this list in place, so it must be mutable.
            return TopAndRecentlyPlayedSongsLoader.getRecentlyPlayedSongs(getContext());
        }
    }

    @Override
    public void onClickArtistItem(@NonNull Artist artist, int position) {
        // Hands the tapped artist to Util.sendBroadcast with the code 2.
        Util.sendBroadcast(getContext(), artist, 2);
    }

    @Override
    public void onLongClickArtistOptionMenu(Artist artist, int position, ImageView imageView) {

    }

    @Override
    public void onClickArtistOptionMenu(Artist artist, int position, ImageView imageView) {
        // The popup is anchored to the tapped option icon.
        PopupMenu popupMenu = new PopupMenu(getActivity(), imageView);
        popupMenu.inflate(R.menu.menu_album_more_option);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_add_to_playlist:
                    // Single-song actions index artist.getSongs() with position, so position must
                    // be a valid index into that list.
                    AddToPlaylistDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(artist.getSongs().get(position));
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                case R.id.action_play:
                    // Play opens the artist's full song list as the queue, starting at position.
                    MusicPlayerRemote.openQueue(artist.getSongs(), position, true);
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(artist.getSongs().get(position));
                    return true;
                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(artist.getSongs().get(position), getActivity()), null));
                    return true;
            }
            // Items not listed above return false, so the click is not consumed.
            return false;
        });
        popupMenu.show();
    }
}
