/*
 * Lists playlists. A background loader builds three built-in playlists followed by the stored
 * ones, and onLoadFinished inserts a null at index 1 before swapping the list into the
 * PlaylistAdapter. The loader is started in onCreate and restarted on media-store changes, while
 * each onCreateView makes a fresh adapter that takes over the previous rows. A row click opens a
 * screen chosen by position into content_libraryContainer and adds it to the back stack. The
 * option menu loads the playlist's songs and then plays, queues, shares or deletes them, or adds
 * them to another playlist.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.PlaylistLoader;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.model.Playlist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.model.playlists.LastAddedPlaylist;
import com.music.player.audiomp3.music.model.playlists.MyTopSongsPlaylist;
import com.music.player.audiomp3.music.model.playlists.RecentlyPlayedPlaylist;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.PlaylistAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlayListsFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks,
        LoaderManager.LoaderCallbacks<List<Playlist>>, OnSongListListener, PlaylistAdapter.OnPlaylistItemListener {

    /**
     * Identifies the playlist loader for initLoader and restartLoader.
     */
    private static final int LOADER_ID = 9;
    /**
     * container holds the layout's container view and is assigned in init.
     */
    View view, container;
    FastScrollRecyclerView recyclerView;
    /**
     * Kept across view recreation so init can take over its rows; null until the first
     * onCreateView.
     */
    PlaylistAdapter adapter;
    TextView empty;

    public static PlayListsFragment newInstance() {
        return new PlayListsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started in onCreate, before any view exists. The loader delivers once the fragment is
        // started, which comes after onCreateView has built the adapter.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_play_lists, container, false);
        init();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Playlist");


        return view;
    }

    private void init() {
        this.container = view.findViewById(R.id.container);
        empty = view.findViewById(R.id.empty);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // When the view is recreated, the previous adapter's rows are reused, the separator
        // already in them. On first creation the list starts empty until the loader delivers.
        List<Playlist> dataset = adapter == null ? new ArrayList<>() : adapter.getDataSet();


        // The index-1 check keeps the null from being added twice: [A, null, B] stays as it is,
        // while [A, B] becomes [A, null, B].
        if (dataset != null && dataset.size() >= 2 && dataset.get(1) != null)
            dataset.add(1, null);

        // A fresh adapter is attached to each new RecyclerView, and onLoadFinished later swaps in
        // the loaded data.
        adapter = new PlaylistAdapter(getActivity(), dataset);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {
        // Uses the fragment's context for the background loader.
        return new AsyncPlaylistLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Playlist>> loader, List<Playlist> playlists) {

        // The loader always returns at least three entries, so the null always lands at index 1.
        // For example, [LastAdded, null, RecentlyPlayed, MyTop, ...stored playlists]. It goes into a
        // copy, so the loader's kept list, delivered again on each start, stays without it.
        if (playlists != null && playlists.size() >= 2) {
            playlists = new ArrayList<>(playlists);
            playlists.add(1, null);
        }
        // The listener is set again on every delivery, so a recreated adapter also reports clicks
        // to this fragment.
        adapter.setOnPlayListItemListener(this);
        adapter.swapDataSet(playlists);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Playlist>> loader) {
        // On reset the adapter is given an empty list, so no rows refer to the discarded data.
        adapter.swapDataSet(new ArrayList<>());
    }

    @Override
    public void onClick(Object object) {
        Fragment fragment = null;
        // No screen is chosen for a reported object, so there is nothing to open.
        if (fragment == null) return;
        getFragmentManager().beginTransaction().replace(R.id.content_libraryContainer, fragment, fragment.getClass().getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragment.getClass().getName()).commit();
    }

    @Override
    public void onItemClickListener(int position, long id) {

        Fragment fragment;
        // Positions 0, 2 and 3 open the built-in list screens (1 is the ad slot). Any other
        // position opens the stored playlist identified by id. Each screen receives this fragment
        // as its OnSongListListener.
        switch (position) {
            case 0:
                fragment = new LastAddedSongsListFragment(this);
                break;
            case 2:
                fragment = new RecentSongsListFragment(this);
                break;
            case 3:
                fragment = new MyTopSongsListFragment(this);
                break;
            default:
                // Positions 4 and up hold stored playlists, which are opened by the id the adapter
                // reports.
                fragment = new PlaylistsDetialsFragment(this, id);
                break;
        }

        // replace swaps out the current screen in content_libraryContainer. The class name serves
        // as both tag and back-stack name, so Back returns to this list.
        getFragmentManager().beginTransaction().replace(R.id.content_libraryContainer, fragment, fragment.getClass().getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragment.getClass().getName()).commit();

    }

    @Override
    public void onItemLongClickListener(int position, Playlist playlist) {

    }

    @Override
    public void onOptionMenuItemClick(int position, Playlist playlist, AppCompatImageView imgMenuBtn) {
        // The songs are read on the main thread when the menu opens, and each action below works
        // on this new list of the playlist's songs.
        List<Song> songlist = new ArrayList<>();
        songlist.addAll(PlaylistSongLoader.getPlaylistSongList(getContext(), playlist.id));

        PopupMenu popup = new PopupMenu(getActivity(), imgMenuBtn);
        popup.inflate(R.menu.menu_album_more_option);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_add_to_playlist:
                    // Every menu action applies to all of the playlist's songs at once.
                    AddToPlaylistDialog.create(songlist).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(songlist).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(songlist);
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(songlist);
                    return true;
                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(songlist, getActivity()), null));
                    return true;
                case R.id.action_play:
                    // Play opens the playlist as a shuffled queue, not in its stored order.
                    MusicPlayerRemote.openAndShuffleQueue(songlist, true);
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
        // Reloading rebuilds the built-in entries as well as the stored playlists.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves the back press to the activity.
        return false;
    }

    /**
     * Static, so the loader holds no reference to the fragment while it loads.
     */
    public static class AsyncPlaylistLoader extends WrappedAsyncTaskLoader<List<Playlist>> {
        public AsyncPlaylistLoader(Context context) {
            super(context);
        }

        /**
         * The order is fixed: the three built-in playlists first, then the stored ones in the order
         * PlaylistLoader returns them. The item-click positions 0, 2 and 3 (the ad slot goes in at
         * 1) rely on this order.
         */
        private List<Playlist> getAllPlaylists(Context context) {
            List<Playlist> playlists = new ArrayList<>();
            playlists.add(new LastAddedPlaylist(context));
            playlists.add(new RecentlyPlayedPlaylist(context));
            playlists.add(new MyTopSongsPlaylist(context));
            // Stored playlists follow the built-ins, so they start at index 3 here and at 4 once
            // the null has been inserted.
            playlists.addAll(PlaylistLoader.getAllPlaylists(context));
            return playlists;
        }


        @Override
        public List<Playlist> loadInBackground() {
            return getAllPlaylists(getContext());
        }
    }
}
