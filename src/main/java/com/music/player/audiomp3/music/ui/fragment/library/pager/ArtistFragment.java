/*
 * Lists every artist that ArtistLoader returns in a fast-scroll list, and turns each artist's
 * option menu into play, queue, playlist, share or delete actions on all of that artist's songs.
 * Loading goes through the LoaderManager: onActivityCreated starts loader LOADER_ID,
 * AsyncArtistLoader fetches the artists in loadInBackground, and onLoadFinished builds a fresh
 * ArtistAdapter from the result. onMediaStoreChanged restarts the same loader, so the list is
 * rebuilt. A receiver lives from onCreateView to onDestroyView and redraws the rows when the
 * update_plaY_song_indicator_broadcast action arrives.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.ArtistLoader;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.ArtistAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Artist>>, ArtistAdapter.OnArtistItemListener {
    private static final String TAG = "ArtistFragment";
    /**
     * Set in onCreateView; onLoadFinished attaches a new adapter to it each time a load completes.
     */
    FastScrollRecyclerView recyclerViewAlbum;
    /**
     * Replaced, not updated, on every load, so the item listener must be set again on each new
     * instance, as onLoadFinished does.
     */
    ArtistAdapter artistAdapter;
    /**
     * The one loader id in this fragment's LoaderManager; initLoader and restartLoader must use
     * the same id so that a restart replaces the running load instead of starting a second one.
     */
    private static final int LOADER_ID = 8;
    OnSongListListener onSongListListener;
    View view;
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;


    /**
     * No-argument constructor, which the framework uses when it recreates the fragment; a fragment
     * made this way has no onSongListListener.
     */
    public ArtistFragment() {

    }

    /**
     * The listener is only kept in a field, so it is gone when the framework recreates the
     * fragment through the empty constructor.
     */
    public ArtistFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerViewAlbum = view.findViewById(R.id.recyclerViewAlbum);
        recyclerViewAlbum.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The list's own size does not depend on its items, so RecyclerView can skip measuring the
        // view again when items change.
        recyclerViewAlbum.setHasFixedSize(true);
        updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The adapter only exists once the first load has finished
                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }
            }
        };
        // Registered on the activity here and unregistered in onDestroyView; keep the two paired on
        // the same activity. Action strings match case-sensitively, so the capital Y must match
        // the sender's spelling exactly.
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Log.e(TAG, "onAttachFragment: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver, so each view must unregister its own here,
        // through the same activity.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader already kept under LOADER_ID, for example after a
        // configuration change, and delivers its last result again, so a new view gets its list
        // without a second query.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean handleBackPress() {
        Log.e(TAG, "handleBackPress: ");
        // Always returns false; this fragment handles no back press itself.
        return false;
    }

    @NonNull
    @Override
    public Loader<List<Artist>> onCreateLoader(int id, @Nullable Bundle args) {

        // Called by the LoaderManager only when no loader exists for LOADER_ID, or after
        // restartLoader; id and args are ignored because there is only one loader.
        return new AsyncArtistLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Artist>> loader, List<Artist> artistList) {
        // A null entry is inserted at index 1 only when there are at least two artists. For
        // example, [A, B, C] becomes [A, null, B, C]. ArtistAdapter has to accept a null item, and
        // every position from 1 on is shifted by one against the loaded list. It goes into a copy,
        // so the loader's kept list, delivered again with a new view, stays as loaded.
        if (artistList != null && artistList.size() >= 2) {
            artistList = new ArrayList<>(artistList);
            artistList.add(1, null);
        }
        // Each delivery builds a new adapter, so a restart after a media change rebuilds the whole
        // list instead of updating rows in place.
        artistAdapter = new ArtistAdapter(getContext(), artistList, true);
        recyclerViewAlbum.setAdapter(artistAdapter);
        artistAdapter.setOnArtistOptionClickListener(this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Artist>> loader) {

    }

    @Override
    public void onClickArtistItem(Artist artist, int position) {
        // The artist and the code 2 are handed to Util.sendBroadcast; this fragment opens no
        // screen itself, and position is not used.
        Util.sendBroadcast(getContext(), artist, 2);
    }

    @Override
    public void onClickArtistOptionMenu(Artist artist, int position, ImageView img_more_option_album_item) {
        // Anchored to the row's more-option image, so the menu opens beside that row.
        PopupMenu popup = new PopupMenu(getActivity(), img_more_option_album_item);
        popup.inflate(R.menu.menu_album_more_option);
        // Every action works on all of the artist's songs; Play starts from the first one.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_play:
                    MusicPlayerRemote.openQueue(artist.getSongs(), 0, true);
                    return true;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(artist.getSongs());
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(artist.getSongs());
                    return true;
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(artist.getSongs()).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_share:
                    // A null chooser title lets the system show its default title.
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(artist.getSongs(), getActivity()), null));
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(artist.getSongs()).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                // Ids with no case return false, leaving the menu item unhandled here.
                default:
                    return false;
            }

        });

        popup.show();
    }

    @Override
    public void onLongClickArtistOptionMenu(Artist artist, int position, ImageView img_more_option_album_item) {

    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // restartLoader discards the current load under LOADER_ID and queries all artists again;
        // the result arrives in onLoadFinished as a new adapter.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /**
     * Static, so the loader, which the LoaderManager can keep across configuration changes, holds
     * no reference to the fragment or its views.
     */
    private static class AsyncArtistLoader extends WrappedAsyncTaskLoader<List<Artist>> {
        public AsyncArtistLoader(Context context) {
            super(context);
        }

        @Override
        public List<Artist> loadInBackground() {
            // The list from ArtistLoader.getAllArtists goes to onLoadFinished as it is; the null
            // row is added there, to a copy.
            return ArtistLoader.getAllArtists(getContext());
        }
    }


}
