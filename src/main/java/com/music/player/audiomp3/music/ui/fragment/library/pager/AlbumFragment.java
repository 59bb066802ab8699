/*
 * Shows every album in a two-column grid that is loaded off the main thread through LoaderManager.
 * onActivityCreated starts the loader, AsyncAlbumLoader fetches all albums in the background, and
 * onLoadFinished adds a null placeholder and sets a new AlbumAdapter with this fragment as its
 * click listener. A media store change restarts the same loader so the grid is rebuilt. Tapping an
 * album broadcasts it with type 1 so the library screen can open its song list, and the overflow
 * menu acts on that album's songs.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.AlbumLoader;
import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.AlbumAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Album>>, AlbumAdapter.OnAlbumClickListener {
    @SuppressWarnings("unused")
    private static final String TAG="AlbumFragment";
    View view;
    FastScrollRecyclerView recyclerViewAlbum;
    /**
     * Identifies this fragment's loader; onActivityCreated and onMediaStoreChanged both use this
     * id, so a restart replaces the same loader instead of adding a second one.
     */
    protected static final int LOADER_ID = 7;
    AlbumAdapter albumAdapter;
    /**
     * Set only by the one-argument constructor and left null when the framework recreates the
     * fragment through the no-argument one.
     */
    OnSongListListener onSongListListener;

    public AlbumFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }
    /**
     * The framework needs this no-argument constructor to recreate the fragment after a restore.
     */
    public AlbumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view=inflater.inflate(R.layout.fragment_album,container,false);
        recyclerViewAlbum = view.findViewById(R.id.recyclerViewAlbum);

        // Two columns, so a span size of 2 fills a full row and 1 fills half of one.
        GridLayoutManager manager=new GridLayoutManager(getContext(),2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the full row, type 1 takes one column
                switch (albumAdapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        recyclerViewAlbum.setLayoutManager(manager);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerViewAlbum exists by the time onLoadFinished sets an
        // adapter on it.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @NonNull
    @Override
    public Loader<List<Album>> onCreateLoader(int id, Bundle args) {
        return new AsyncAlbumLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Album>> loader, List<Album> data) {
        // When there are at least two albums, a null entry is inserted at index 2 and the list
        // grows by one. For example, 5 albums become 6 entries, and the third one is null. It goes
        // into a copy, so the loader's kept list, delivered again with a new view, stays as loaded.
        if (data!=null && data.size()>=2) {
            data = new ArrayList<>(data);
            data.add(2, null);
        }

        // A new adapter is built for every delivery, so a reload after a media store change
        // replaces the whole grid instead of patching it.
        albumAdapter= new AlbumAdapter(getContext(), data);
        recyclerViewAlbum.setAdapter(albumAdapter);
        albumAdapter.setOnAlbumClickListener(this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Album>> loader) {

    }


    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // restartLoader drops the current loader's data and loads all albums again, which ends in
        // onLoadFinished once more.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /**
     * As a static nested class it keeps no hidden reference to the fragment and works only with
     * the context it is given.
     */
    private static class AsyncAlbumLoader extends WrappedAsyncTaskLoader<List<Album>> {

        public AsyncAlbumLoader(Context context) {
            super(context);
        }

        @Override
        public List<Album> loadInBackground() {
            return AlbumLoader.getAllAlbums(getContext());
        }
    }


    @Override
    public void onClickAlbumOptionMenu(Album album, int position, ImageView view) {
        // The popup is anchored to the album's overflow image.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.menu_album_more_option);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.action_play:
                    // Starts a new queue from the album's first song.
                    MusicPlayerRemote.openQueue(album.songs, 0,true);
                    break;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(album.songs);
                    break;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(album.songs);
                    break;
                case R.id.action_delete:
                    DeleteSongsDialog.create(album.songs).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    break;
                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(album.songs, getActivity()), null));
                    break;
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(album.songs).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                // Unknown item ids return false, which tells the popup the click was not handled;
                // every listed action falls through to return true.
                default:
                    return false;
            }
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void onLongClickAlbum(Album album, int position, ImageView img_albumArt) {

    }

    @Override
    public void onClickAlbum(Album album, int position, ImageView img_albumArt) {
        // Type 1 is the code LibraryFragment's receiver parses back into an Album before it opens
        // AlbumSongListFragment.
        Util.sendBroadcast(getContext(),album,1);
    }
}
