/*
 * Shows the songs of one playlist in a vertical list. The playlist id travels in the fragment
 * arguments. onActivityCreated starts the loader, and onCreateLoader reads the id back from the
 * arguments and builds AsyncSongLoader, which fetches the songs off the main thread.
 * onLoadFinished then builds a SongAdapter over the result, with a null item inserted at position
 * 1. A receiver registered with the view redraws the rows whenever the play-indicator action
 * arrives. The artist callbacks forward a tapped artist or open a popup of actions on one of that
 * artist's songs.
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
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.ArtistAdapter;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.ColorUtil;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsDetialsFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>>, ArtistAdapter.OnArtistItemListener {
    private static final String TAG = "AlbumFragment";
    /**
     * The id only has to be unique within this fragment's own LoaderManager, so the same value in
     * another fragment does not clash.
     */
    private static final int LOADER_ID = 7;

    FastScrollRecyclerView recyclerViewSong;
    SongAdapter songAdapter;
    OnSongListListener onSongListListener;
    View view;
    /**
     * Set by the two-argument constructor and set again from the arguments in onCreateLoader; it
     * stays 0 if neither happens.
     */
    long playListId;

    /**
     * The framework recreates the fragment through this constructor; the playlist id comes back
     * with the arguments, and onSongListListener stays null on that path.
     */
    public PlaylistsDetialsFragment() {
    }

    /**
     * The id is kept both in the field and in the arguments bundle under "playListId", so it
     * outlives recreation through the no-argument constructor.
     */
    public PlaylistsDetialsFragment(OnSongListListener onSongListListener, long playId) {
        this.onSongListListener = onSongListListener;
        playListId = playId;
        Bundle args = new Bundle();
        args.putLong("playListId", playId);
        setArguments(args);
    }

    /**
     * Kept in a field so that unregisterReceiver in onDestroy gets the same instance; the null
     * check covers a broadcast that arrives before the first load has built the adapter.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (songAdapter != null) songAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The album layout is reused here, and its recyclerViewAlbum list holds the playlist's
        // songs.
        view = inflater.inflate(R.layout.fragment_album, container, false);
        // The background colour comes from the current theme's layoutBackgroundColor attribute.
        view.setBackgroundColor(ColorUtil.resolveThemeColor(getContext(), R.attr.layoutBackgroundColor));

        recyclerViewSong = view.findViewById(R.id.recyclerViewAlbum);
        recyclerViewSong.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Fixed size lets RecyclerView skip measuring itself again when only the adapter's
        // contents change.
        recyclerViewSong.setHasFixedSize(true);
        // Registered on the activity, not the fragment, so the activity must still be attached
        // when onDestroy unregisters it.
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved theme name is applied to the activity; a null name leaves the activity's current
        // theme in place.
        if (PreferenceUtil.getInstance(getActivity()).getThemeName() != null)
            getActivity().setTheme(Util.getTheme(PreferenceUtil.getInstance(getActivity()).getThemeName()));

        // initLoader reuses an existing loader with this id and delivers its last result again
        // instead of reloading.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves the back press unconsumed, so the activity handles it.
        return false;
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {
        // The args parameter is always null because initLoader passes null, so the id is read from
        // the fragment arguments instead.
        if (getArguments() != null) playListId = getArguments().getLong("playListId");
        return new PlaylistsDetialsFragment.AsyncSongLoader(getActivity(), playListId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> data) {
        // Null placeholder item at position 1 for the adapter, in a copy: the loader keeps its
        // list and delivers it again on each start.
        if (data != null && data.size() >= 2) {
            data = new ArrayList<>(data);
            // For example, [A, B, C] becomes [A, null, B, C]; an empty or one-song list gets no
            // placeholder.
            data.add(1, null);
        }
        // Each delivery builds a new adapter rather than updating the old one, so the receiver and
        // onLoaderReset act on the latest adapter.
        songAdapter = new SongAdapter((AppCompatActivity) getActivity(), data, R.layout.fragment_song, true);

        recyclerViewSong.setAdapter(songAdapter);

    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        // Runs when the loader is being discarded; the adapter is told to redraw the data it still
        // holds.
        loader.reset();
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        // The track change is passed on through Util.updatePlaySongIndicatorBroadcast.
        Util.updatePlaySongIndicatorBroadcast(getContext());
    }

    /**
     * Static, so the background load holds no reference to the fragment; the playlist id is fixed
     * when the loader is built.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {
        long playlistId;

        public AsyncSongLoader(Context context, long id) {
            super(context);
            this.playlistId = id;
        }

        @Override
        public List<Song> loadInBackground() {
            List<Song> songList = new ArrayList<>();
            // The songs are copied into a fresh ArrayList, so the delivered list is a mutable list
            // owned by this loader.
            songList.addAll(PlaylistSongLoader.getPlaylistSongList(getContext(), playlistId));
            return songList;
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
                    // Each single-song action uses position as an index into artist.getSongs(), so
                    // position must be a valid index into that list.
                    AddToPlaylistDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(artist.getSongs().get(position));
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                case R.id.action_play:
                    // Play opens the artist's whole song list as the queue, starting from the song
                    // at position.
                    MusicPlayerRemote.openQueue(artist.getSongs(), position, true);
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(artist.getSongs().get(position));
                    return true;
                case R.id.action_share:
                    // Share goes through the system chooser with no title.
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(artist.getSongs().get(position), getActivity()), null));
                    return true;
            }
            // Menu items not listed above return false, so the click is not consumed.
            return false;
        });
        popupMenu.show();
    }
}
