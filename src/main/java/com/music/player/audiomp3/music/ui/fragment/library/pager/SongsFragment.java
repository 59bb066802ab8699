/*
 * Shows every song on the device as a vertical list and keeps it current. A loader reads all
 * songs, and its result goes to onLoadFinished, which builds a new SongAdapter on each delivery.
 * onMediaStoreChanged restarts the same loader, so a library change runs that path again. A
 * broadcast receiver, registered while the view exists, redraws the rows when the playing-song
 * indicator changes. The artist callbacks open a popup menu whose actions work on an artist's song
 * list.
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

public class SongsFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>>, ArtistAdapter.OnArtistItemListener {
    private static final String TAG = "AlbumFragment";
    /**
     * Loader ids are scoped to this fragment's LoaderManager; initLoader and restartLoader both
     * use this id, so they address one and the same loader.
     */
    private static final int LOADER_ID = 11;
    FastScrollRecyclerView recyclerViewSong;
    SongAdapter songAdapter;
    View view;
    OnSongListListener onSongListListener;

    public SongsFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    public SongsFragment() {

    }

    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerViewSong = view.findViewById(R.id.recyclerViewAlbum);
        recyclerViewSong.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that changes to the adapter's content do not alter the view's own
        // size, so it can skip a full relayout on them.
        recyclerViewSong.setHasFixedSize(true);
        // The anonymous subclass keeps the base class's onReceive work and adds a full redraw of
        // whichever adapter is current when the broadcast arrives.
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
        // The action string must match the sender's exactly, case included. The receiver is
        // removed again in onDestroyView.
        getActivity().
                registerReceiver(updatePlaySongIndicatorReciver,
                        new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. Each new view registers a fresh receiver,
        // and an activity keeps a receiver until it is unregistered, so this has to run once per
        // view.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already exists for LOADER_ID, so after the view is
        // rebuilt the last result is delivered again instead of the media store being read afresh.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }


    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // LoaderManager calls this only when no loader with this id exists yet, or when the loader
        // is restarted.
        return new AsyncSongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // Puts a null entry at index 1 only when there are at least two songs, e.g. [A, B, C]
        // becomes [A, null, B, C]; lists of zero or one song are left as they are. This changes a
        // copy, so the loader's kept list, delivered again with a new view, stays as loaded, and
        // every index past 0 shifts by one.
        if (data != null && data.size() >= 2) {
            data = new ArrayList<>(data);
            data.add(1, null);

        }
        // A new adapter replaces the old one on every delivery, so the receiver's null check only
        // matters before the first load; the cast needs the host to be an AppCompatActivity.
        songAdapter = new SongAdapter((AppCompatActivity) getActivity(), data, R.layout.fragment_song, true);
        recyclerViewSong.setAdapter(songAdapter);
    }


    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
    }

    @Override
    public void onClickArtistItem(Artist artist, int position) {
        // Forwards the chosen artist to Util.sendBroadcast with code 2; position is not used.
        Util.sendBroadcast(getContext(), artist, 2);
    }

    @Override
    public void onLongClickArtistOptionMenu(Artist artist, int position, ImageView imageView) {

    }

    @Override
    public void onClickArtistOptionMenu(Artist artist, int position, ImageView imageView) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), imageView);
        popupMenu.inflate(R.menu.menu_album_more_option);
        popupMenu.setOnMenuItemClickListener((menuItem) -> {
            switch (menuItem.getItemId()) {
                case R.id.action_play: {
                    // Play queues all of the artist's songs and starts at position; each other
                    // action takes the single song at that same index of artist.getSongs().
                    MusicPlayerRemote.openQueue(artist.getSongs(), position, true);
                    return true;
                }
                case R.id.action_delete: {
                    DeleteSongsDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                }
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(artist.getSongs().get(position));
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(artist.getSongs().get(position));
                    return true;
                case R.id.action_add_to_playlist: {
                    AddToPlaylistDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                }
                case R.id.action_share: {
                    // Passing null as the chooser title gives the chooser no custom title.
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(artist.getSongs().get(position), getActivity()), null));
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
        // restartLoader drops the current loader's result and starts a new load, so onLoadFinished
        // rebuilds the list from the updated media store.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean handleBackPress() {
        // Returning false reports that this fragment did not consume the back press.
        return false;
    }

    /**
     * Being static, the loader keeps no reference to the fragment, so it can outlive a rebuilt
     * view.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {
        public AsyncSongLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            return SongLoader.getAllSongs(getContext());
        }
    }
}
