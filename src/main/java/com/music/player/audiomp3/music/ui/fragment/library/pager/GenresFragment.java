/*
 * Lists all genres from the media store through a loader, with a popup menu to play, queue, add to
 * a playlist, delete or share a genre's songs. The loader starts in onActivityCreated and restarts
 * on media store changes. Each finished load puts a new GenresAdapter, with a null row at index 1,
 * on the RecyclerView set up in init. A play-indicator receiver is created and registered each
 * time the view is made and unregistered in onDestroyView, and it redraws the list once an adapter
 * exists. Tapping a genre only hands it to Util.sendBroadcast.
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
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.GenreLoader;
import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.GenresAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GenresFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Genre>>, GenresAdapter.OnGenresItemListener {


    private static final String TAG = "AlbumFragment";

    FastScrollRecyclerView recyclerViewAlbum;
    GenresAdapter genreAdapter;
    View view;

    OnSongListListener onSongListListener;

    /**
     * The single loader id in this fragment's LoaderManager; initLoader and restartLoader must use
     * the same id to act on the same load.
     */
    private static final int LOADER_ID = 10;

    public GenresFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }
    public GenresFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by the base onCreateView is discarded; the inflated layout below is
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_album, container, false);
        init(view);
        return view;
    }

    private void init(View view){
        recyclerViewAlbum = view.findViewById(R.id.recyclerViewAlbum);
        recyclerViewAlbum.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerViewAlbum.setHasFixedSize(true);

        // A new receiver is made for each view and stored in the field, so onDestroyView
        // unregisters the one registered for the current view.
        updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The adapter only exists once the first load has finished
                if (genreAdapter != null) {
                    genreAdapter.notifyDataSetChanged();
                }
            }
        };
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
    }

    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id if there is one, so after the view is
        // recreated the last result comes back through onLoadFinished without a new query.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);

    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @NonNull
    @Override
    public Loader<List<Genre>> onCreateLoader(int id, @Nullable Bundle args) {
        // The id and args are not used; each call makes a new loader over the host activity.
        return new AsyncGenresLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Genre>> loader, List<Genre> data) {
       // Same layout rule as the composer list: with two or more genres, a null goes in at index
       // 1. Genres after the first then shift down one position. For example, 3 genres become 4
       // rows. It goes into a copy, so the loader's kept list, delivered again with a new view,
       // stays as loaded.
       if (data != null && data.size() >= 2){
           data = new ArrayList<>(data);
           data.add(1, null);
       }
       // Every load puts a new adapter in place of the old one, and the listener is set after the
       // adapter is on the view. Null data is passed through unchanged.
       genreAdapter = new GenresAdapter(getContext(), data);
       recyclerViewAlbum.setAdapter(genreAdapter);
       genreAdapter.setOnGenresListener(this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Genre>> loader) {

    }

    @Override
    public void onClickGenreItem(Genre genre, int position) {
        // The tapped genre goes to Util.sendBroadcast with the code 6; position is not used.
        Util.sendBroadcast(getContext(), genre, 6);
    }

    @Override
    public void onClickGenreOptionMenu(Genre genre, int position, ImageView view) {
        // The album option menu is reused for genres, and each item acts on every song of the
        // chosen genre.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.menu_album_more_option);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {

                case R.id.action_play:
                    // Every action calls GenreLoader.getSongs again on the menu click thread
                    // instead of reusing an earlier result, and works on all of the genre's songs.
                    MusicPlayerRemote.openQueue(GenreLoader.getSongs(getContext(), genre.id), 0, true);
                    return true;

                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(GenreLoader.getSongs(getContext(), genre.id));
                    return true;

                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(GenreLoader.getSongs(getContext(), genre.id));
                    return true;

                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(GenreLoader.getSongs(getContext(), genre.id)).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;

                case R.id.action_delete:
                    DeleteSongsDialog.create(GenreLoader.getSongs(getContext(), genre.id)).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;

                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(GenreLoader.getSongs(getContext(), genre.id), getActivity()), null));
                    return true;

            }
            return false;
        });
        popupMenu.show();
    }

    @Override
    public void onLongClickGenreOptionMenu(Genre genre, int position, ImageView view) {

    }

    /**
     * Being static, the loader keeps only the context it was given and holds no reference to the
     * fragment, which a loader can outlive.
     */
    private static class AsyncGenresLoader extends WrappedAsyncTaskLoader<List<Genre>>{

        public AsyncGenresLoader(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        public List<Genre> loadInBackground() {
            // Each load is a single GenreLoader.getAllGenres query over the loader's context.
            return GenreLoader.getAllGenres(getContext());
        }
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // restartLoader drops the current load and runs a new one, so the list is rebuilt with a
        // fresh adapter through onLoadFinished.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }
}
