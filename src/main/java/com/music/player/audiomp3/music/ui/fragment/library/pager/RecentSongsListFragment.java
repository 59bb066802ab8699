/*
 * Shows a header with a cover image and a "Recently added" title above a single-column list of
 * recently played songs, plus a shuffle-all button. onActivityCreated starts the loader, and
 * onLoadFinished sorts the songs by title, inserts a null placeholder at position 1 and stores the
 * result in songList. That field is shared: the shuffle button queues it, and onMediaStoreChanged
 * scans it for the song this fragment was built with. Each song's option menu sends the song to
 * the queue, a dialog, the ringtone helper, the share chooser or the tag editor. The
 * play-indicator receiver is registered with the view and unregistered in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.loader.TopAndRecentlyPlayedSongsLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.ui.adapter.ArtistSongListAdapter;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.NavigationUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentSongsListFragment extends AbsMusicServiceFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<Song>>, ArtistSongListAdapter.OnArtistSongListListener {
    private static final String TAG = "RecentSongsListFragment";
    /**
     * The id only needs to be unique within this fragment's own LoaderManager.
     */
    private static final int LOADER_ID = 16;

    /**
     * Set only by the Song constructor; onMediaStoreChanged looks for a list entry with this
     * song's id.
     */
    Song song;

    ImageView img_albumCover;
    TextView txt_albumTitle;
    TextView txt_songsCounter;
    TextView txt_albumTimeDuration;
    LinearLayout lin_shuffleAllBtn;

    /**
     * Starts empty and is replaced by each delivered list, placeholder included, so a shuffle
     * before the first load passes an empty list.
     */
    List<Song> songList = new ArrayList<>();
    SongAdapter songsAdapter;
    /**
     * Records the song whose option menu was opened last.
     */
    Song selectedSong;
    OnSongListListener onSongListListener;
    FastScrollRecyclerView recyclerView;

    /**
     * The framework recreates the fragment through this constructor; song and
     * onSongListListener stay null on that path.
     */
    public RecentSongsListFragment() {
    }

    public RecentSongsListFragment(Song song) {
        this.song = song;
    }

    public RecentSongsListFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    /**
     * Kept in a field so that onDestroy unregisters the same instance; the null check covers
     * broadcasts that arrive before the first load.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (songsAdapter != null) songsAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs_list, container, false);
        init(view);
        // Registered on the activity, which must still be attached when onDestroy unregisters it.
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    private void init(View view) {
        img_albumCover = view.findViewById(R.id.img_albumCover);
        // Glide loads the placeholder drawable as the cover itself, and shows the same drawable
        // while the load runs.
        Glide.with(getContext())
                .load(R.drawable.music_placeholder)
                .placeholder(getContext().getResources().getDrawable(R.drawable.music_placeholder))
                .into(img_albumCover);

        lin_shuffleAllBtn = view.findViewById(R.id.lin_shuffleAllBtn);
        // The fragment is the click listener, and onClick tells views apart by their id.
        lin_shuffleAllBtn.setOnClickListener(RecentSongsListFragment.this);

        txt_albumTitle = view.findViewById(R.id.txt_albumTitle);
        txt_albumTitle.setText("Recently added");

        txt_songsCounter = view.findViewById(R.id.txt_songsCounter);
        // The song counter and the total duration are hidden in this view.
        txt_songsCounter.setVisibility(View.GONE);

        txt_albumTimeDuration = view.findViewById(R.id.txt_albumTimeDuration);
        txt_albumTimeDuration.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerViewAlbumSongsList);
        // A span count of 1 lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (PreferenceUtil.getInstance(getActivity()).getThemeName() != null)
            getActivity().setTheme(Util.getTheme(PreferenceUtil.getInstance(getActivity()).getThemeName()));

        // If a loader with this id already exists, its last result is delivered again instead of a
        // new load starting.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lin_shuffleAllBtn) {
            // The current songList, as last delivered, becomes the shuffled queue.
            MusicPlayerRemote.openAndShuffleQueue(songList, true);
        }
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // With exactly one entry left the fragment pops the back stack instead of scanning; an
        // empty list goes into the loop, finds nothing and returns.
        if (songList.size() != 1) {
            for (int i = 0; i < songList.size(); i++) {
                // the list holds a null placeholder item
                if (song != null && songList.get(i) != null && songList.get(i).id == song.id) {
                    // For example, with [A, null, B] and song B, the match is at i = 2, so B is
                    // removed, the adapter is told that row 2 is gone, and the scan stops at the
                    // first match.
                    songList.remove(song);
                    songsAdapter.notifyItemRemoved(i);
                    songsAdapter.updateData(song);
                    return;
                }
            }
        } else {
            // popBackStack removes the top entry of the back stack.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSongOptionMenuClick(@NonNull View view, @NonNull Song song) {
        // Stored before the popup is shown, so it holds the song of the menu opened last.
        selectedSong = song;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.menu_item_song);
        popupMenu.setOnMenuItemClickListener(
                item -> {
                    switch (item.getItemId()) {
                        case R.id.action_add_to_current_playing:
                            MusicPlayerRemote.enqueue(song);
                            return true;
                        case R.id.action_add_to_playlist:
                            AddToPlaylistDialog.create(song).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                            return true;
                        case R.id.action_delete_from_device:
                            DeleteSongsDialog.create(song).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                            return true;
                        case R.id.action_details:
                            SongDetailDialog.create(song).show(getActivity().getSupportFragmentManager(), "SONG_DETAILS");
                            return true;
                        case R.id.action_go_to_album:
                            return true;
                        case R.id.action_go_to_artist:
                            NavigationUtil.goToArtist(getActivity(), song.artistId);
                            return true;
                        case R.id.action_play_next:
                            MusicPlayerRemote.playNext(song);
                            return true;
                        case R.id.action_set_as_ringtone:
                            // When RingtoneManager reports that a dialog is needed, only the
                            // dialog is shown; otherwise the ringtone is set straight from the
                            // song id.
                            if (RingtoneManager.requiresDialog(getActivity())) {
                                RingtoneManager.showDialog(getActivity());
                            } else {
                                RingtoneManager ringtoneManager = new RingtoneManager();
                                ringtoneManager.setRingtone(getActivity(), song.id);
                            }
                            return true;
                        case R.id.action_share:
                            getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(song, getActivity()), null));
                            return true;
                        case R.id.action_tag_editor:
                            Intent tagEditorIntent = new Intent(getContext(), SongTagEditorActivity.class);
                            // The tag editor receives the song id under "extra_id".
                            tagEditorIntent.putExtra("extra_id", song.id);
                            // The palette colour is added only when the host activity implements
                            // PaletteColorHolder; otherwise the extra is left out.
                            if (getActivity() instanceof PaletteColorHolder) {
                                tagEditorIntent.putExtra("extra_palette", ((PaletteColorHolder) getActivity()).getPaletteColor());
                            }
                            getActivity().startActivity(tagEditorIntent);
                            return true;
                    }
                    // Items not listed above return false, so the click is not consumed.
                    return false;
                });
        popupMenu.show();
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader needs no arguments, so the args bundle is ignored.
        return new RecentSongsListFragment.AsyncSongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> songList) {
        // The title comparison ignores case, so "alpha" sorts before "Beta"; the sort changes the
        // loader's own list in place.
        Collections.sort(songList, (s1, s2) -> s1.title.compareToIgnoreCase(s2.title));
        // Null placeholder item at position 1 for the adapter, in a copy: the loader keeps its
        // list and delivers it again on each start.
        if (songList != null && songList.size() >= 2) {
            songList = new ArrayList<>(songList);
            // For example, [A, B, C] becomes [A, null, B, C]; lists with fewer than two songs get
            // no placeholder.
            songList.add(1, null);
        }
        // The field now holds the list with its placeholder, which is why the scan in
        // onMediaStoreChanged checks each entry for null.
        this.songList = songList;
        // A new adapter is built for each delivery, so the receiver and onLoaderReset act on the
        // latest one.
        songsAdapter = new SongAdapter((AppCompatActivity) getActivity(), songList, R.layout.fragment_song, true);
        recyclerView.setAdapter(songsAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        // Runs when the loader is being discarded; the adapter is asked to redraw the data it
        // still holds.
        loader.reset();
        songsAdapter.notifyDataSetChanged();
    }

    /**
     * Static, so the background load holds no reference to the fragment.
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
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        // The track change is passed on through Util.updatePlaySongIndicatorBroadcast.
        Util.updatePlaySongIndicatorBroadcast(getContext());
    }
}
