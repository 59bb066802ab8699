/*
 * Lists the device's short tracks. A background loader fetches every song, and onLoadFinished
 * keeps only those whose duration MusicUtil.isMiniTrackSong accepts, puts a null entry at index 1
 * and hands the result to a new SongAdapter. The loader is started in onActivityCreated, after
 * onCreateView has built the RecyclerView it fills, and it is restarted whenever the media store
 * changes. A receiver registered with the activity redraws the rows when the play indicator
 * changes. The artist callbacks act on artist.getSongs(): a click broadcasts the artist, and the
 * option menu works on the song at the given position.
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

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.ArtistAdapter;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MiniTracksFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>>, ArtistAdapter.OnArtistItemListener {
    private static final String TAG = "AlbumFragment";
    /**
     * Identifies this fragment's loader; initLoader and restartLoader both use it, so a media
     * change replaces the same loader instead of adding a second one.
     */
    private static final int LOADER_ID = 7;
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;
    /**
     * Set only by the one-argument constructor; it stays null when the fragment is created through
     * the empty one.
     */
    OnSongListListener onSongListListener;
    View view;
    FastScrollRecyclerView recyclerViewSong;
    /**
     * Created anew by each onLoadFinished, and null until the first load has been delivered.
     */
    SongAdapter songAdapter;

    public MiniTracksFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    /**
     * Used when the framework recreates the fragment; onSongListListener stays null on that path.
     */
    public MiniTracksFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // The album screen's layout is reused here, and its recyclerViewAlbum list holds the
        // songs.
        view = inflater.inflate(R.layout.fragment_album, container, false);

        recyclerViewSong = view.findViewById(R.id.recyclerViewAlbum);
        recyclerViewSong.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewSong.setHasFixedSize(true);
        // Each view creation builds a new receiver, so the field holds the one that onDestroyView
        // later unregisters. It runs the base handling first and then redraws every row, so the
        // current-song indicator follows playback.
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
        // The action string must match the sender's action exactly, including its mixed case. The
        // receiver is registered on the activity and removed again in onDestroyView.
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it the receiver would stay
        // registered and keep pointing at a destroyed view's adapter.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader with this id if one exists and delivers its last result
        // again; it calls onCreateLoader only otherwise.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {

        // The loader runs its query off the main thread and delivers the result to onLoadFinished.
        return new AsyncSongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> songList) {

        // The loader's list is only read; the songs that pass the duration test are collected in a
        // new list.
        List<Song> list = new ArrayList<Song>();
        for (int i = 0; i < songList.size(); i++) {

            if (MusicUtil.isMiniTrackSong(songList.get(i).duration)) {
                list.add(songList.get(i));
            }
        }
        // Only lists of two or more get the null entry, at index 1. For example, [a, b, c] becomes
        // [a, null, b, c], while [a] and an empty list are left as they are.
        if (list.size() >= 2) {
            list.add(1, null);
        }
        // A new adapter replaces the old one on every load, so a media-store restart rebuilds the
        // rows from scratch.
        songAdapter = new SongAdapter((AppCompatActivity) getActivity(), list, R.layout.fragment_song, true);
        recyclerViewSong.setAdapter(songAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {

    }

    @Override
    public void onClickArtistItem(Artist artist, int position) {
        // Passes the artist and the constant 2 to Util.sendBroadcast; this fragment does no
        // navigation of its own.
        Util.sendBroadcast(getContext(), artist, 2);


    }

    @Override
    public void onLongClickArtistOptionMenu(Artist artist, int position, ImageView imageView) {

    }

    @Override
    public void onClickArtistOptionMenu(Artist artist, int position, ImageView imageView) {
        PopupMenu popup = new PopupMenu(getActivity(), imageView);
        popup.inflate(R.menu.menu_album_more_option);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_add_to_playlist:
                    // position indexes artist.getSongs(), so each action works on the song at that
                    // place in the artist's list, and position has to be within its bounds.
                    AddToPlaylistDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(artist.getSongs().get(position));
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(artist.getSongs().get(position));
                    return true;
                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(artist.getSongs().get(position), getActivity()),null));
                    return true;
                case R.id.action_play:
                    // Plays the artist's whole list as the queue, starting from the song at
                    // position.
                    MusicPlayerRemote.openQueue(artist.getSongs(), position, true);
                    return true;
                default:
                    return false;
            }
        });
        popup.show();

    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // restartLoader drops the previous loader and loads again, so onLoadFinished filters the
        // changed songs again and rebuilds the adapter.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }


    @Override
    public boolean handleBackPress() {
        // Returning false leaves the back press to the activity.
        return false;
    }

    /**
     * Static, so the loader keeps no reference to the fragment or its views while it runs in the
     * background.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {
        public AsyncSongLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            // Returns every song; the short-track filter is applied later, in onLoadFinished.
            return SongLoader.getAllSongs(getContext());
        }
    }
}
