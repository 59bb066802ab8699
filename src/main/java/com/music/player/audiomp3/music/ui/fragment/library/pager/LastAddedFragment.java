/*
 * Lists recently added songs, sorted by title, in a vertical list. onActivityCreated starts a
 * loader whose background load calls LastAddedLoader. onLoadFinished sorts each result and builds
 * a new SongAdapter for it. A receiver is registered in onCreateView and unregistered in
 * onDestroy, and it redraws the rows on each play-indicator broadcast once an adapter exists. The
 * artist callbacks either forward an artist through Util.sendBroadcast or open a popup whose
 * actions work on one song of that artist.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.LastAddedLoader;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.ArtistAdapter;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.Collections;
import java.util.List;

public class LastAddedFragment extends Fragment implements MainActivity.MainActivityFragmentCallbacks , LoaderManager.LoaderCallbacks<List<Song>>, ArtistAdapter.OnArtistItemListener {

    View view;

    private static final String TAG = "AlbumFragment";

    /**
     * Loader ids are scoped to this fragment's LoaderManager, so another fragment using the same
     * number does not share this loader.
     */
    private static final int LOADER_ID = 16;
    /**
     * Set only by the one-argument constructor and not read in this class.
     */
    OnSongListListener onSongListListener;

    SongAdapter songAdapter ;

    FastScrollRecyclerView recyclerViewSong;


    /**
     * The framework recreates the fragment through this constructor; onSongListListener stays
     * null on that path.
     */
    public LastAddedFragment() {
    }

    public LastAddedFragment(OnSongListListener onSongListListener) {
        this.onSongListListener=onSongListListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerViewSong=view.findViewById(R.id.recyclerViewAlbum);

        recyclerViewSong.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Tells RecyclerView that changes to the adapter's content do not resize the list view
        // itself.
        recyclerViewSong.setHasFixedSize(true);

        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }
    /**
     * Created once with the fragment. The null check skips broadcasts that arrive before the first
     * load has built songAdapter.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (songAdapter != null) songAdapter.notifyDataSetChanged();
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id and delivers its last result again, so
        // a recreated view gets its list without a new query.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {
        // The activity is passed as context and the nested class is static, so the loader holds no
        // reference to this fragment.
        return new AsyncSongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> data) {
        // Sorts the delivered list in place, ignoring case. For example, titles "beta", "Alpha"
        // and "Cello" come out as "Alpha", "beta", "Cello".
        Collections.sort(data, (o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
        // Each delivery builds a new adapter and puts it on the list in place of the previous one.
        songAdapter = new SongAdapter((AppCompatActivity)getActivity(), data, R.layout.fragment_song, true);
        recyclerViewSong.setAdapter(songAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        // Resets the loader itself, then asks the current adapter to redraw.
        loader.reset();
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickArtistItem(Artist artist, int pos) {
        // Forwards the clicked artist with code 2. pos is not used.
        Util.sendBroadcast(getContext(), artist, 2);
    }

    @Override
    public void onLongClickArtistOptionMenu(Artist artist, int position, ImageView imgMoreOption) {

    }

    @Override
    public void onClickArtistOptionMenu(Artist artist, int position, ImageView imgMoreOption) {
        // The menu is anchored to the row's more-option image.
        final PopupMenu popupMenu = new PopupMenu(getActivity(), imgMoreOption);
        popupMenu.inflate(R.menu.menu_album_more_option);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_play_next:
                        // Each action indexes the artist's song list with the row position, so
                        // position must lie within artist.getSongs().
                        MusicPlayerRemote.playNext(artist.getSongs().get(position));
                        return true;
                    case R.id.action_add_to_queue:
                        MusicPlayerRemote.enqueue(artist.getSongs().get(position));
                        return true;
                    case R.id.action_add_to_playlist:
                        AddToPlaylistDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_delete:
                        DeleteSongsDialog.create(artist.getSongs().get(position)).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_share:
                        getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(artist.getSongs().get(position), getActivity()), null));
                        return true;
                    case R.id.action_play:
                        // Opens the whole artist song list as the queue, starting at position. The
                        // other actions work on that one song only.
                        MusicPlayerRemote.openQueue(artist.getSongs(), position, true);
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean handleBackPress() {
        // Returns false on every call, so a back press is never consumed here.
        return false;
    }

    /**
     * Static, so it keeps only the context it was given and not the fragment.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {

        public AsyncSongLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            // Runs as the loader's background load. Its list reaches onLoadFinished.
            return LastAddedLoader.getLastAddedSongs(getContext());
        }
    }

}
