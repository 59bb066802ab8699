/*
 * Shows the most-played songs under a fixed "Most played" header. A background loader fetches them
 * with TopAndRecentlyPlayedSongsLoader.getTopSongs, and onLoadFinished copies the result into
 * songList, inserts a null at index 1 and gives that same list to a new SongAdapter. The shuffle
 * button queues songList in random order. Each row's option menu acts on its song through dialogs,
 * MusicPlayerRemote, the ringtone helper or the tag editor. On a media-store change, the song this
 * fragment was built with is removed from the list, or the screen is popped when only one entry
 * remains.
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
import java.util.List;

public class MyTopSongsListFragment extends AbsMusicServiceFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<Song>>, ArtistSongListAdapter.OnArtistSongListListener {
    private static final String TAG = "RecentSongsListFragment";
    /**
     * Identifies this fragment's loader for initLoader.
     */
    private static final int LOADER_ID = 16;


    /**
     * Starts empty, so a shuffle before the first load queues nothing. Each load replaces it with
     * the copy that the adapter also shows, null entry included.
     */
    List<Song> songList = new ArrayList<>();
    FastScrollRecyclerView recyclerView;
    SongAdapter songsAdapter;

    /**
     * Set only by the Song constructor; onMediaStoreChanged looks for its id in the list.
     */
    Song song;
    TextView txt_albumTitle, txt_songsCounter, txt_albumTimeDuration;
    ImageView img_albumCover;
    LinearLayout lin_shuffleAllBtn;
    /**
     * Created with the fragment and reused across views. It runs the base handling and then, once
     * the adapter exists, redraws every row so the play indicator follows the current song.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (songsAdapter != null) songsAdapter.notifyDataSetChanged();
        }
    };
    OnSongListListener onSongListListener;
    /**
     * The song whose option menu was opened most recently.
     */
    Song selectedSong;


    /**
     * The framework recreates the fragment through this constructor; song and
     * onSongListListener stay null on that path.
     */
    public MyTopSongsListFragment() {
    }

    public MyTopSongsListFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    /**
     * Keeps the song that onMediaStoreChanged removes from the list; onSongListListener stays null
     * on this path.
     */
    public MyTopSongsListFragment(Song song) {
        this.song = song;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_songs_list, container, false);
        init(rootView);
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens once, when the fragment is destroyed, while the registration in
        // onCreateView runs on each view creation.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    private void init(View rootView) {
        img_albumCover = rootView.findViewById(R.id.img_albumCover);

        // The cover shows the generic placeholder drawable, both as the image and while it loads;
        // this list has no album art of its own.
        Glide.with(getContext())
                .load(R.drawable.music_placeholder)
                .placeholder(getContext().getResources().getDrawable(R.drawable.music_placeholder))
                .into(img_albumCover);

        lin_shuffleAllBtn = rootView.findViewById(R.id.lin_shuffleAllBtn);
        lin_shuffleAllBtn.setOnClickListener(this);
        txt_albumTitle = rootView.findViewById(R.id.txt_albumTitle);
        // The header text is fixed, and the song counter and total duration lines below it are
        // hidden.
        txt_albumTitle.setText("Most played");
        txt_songsCounter = rootView.findViewById(R.id.txt_songsCounter);
        txt_songsCounter.setVisibility(View.GONE);
        txt_albumTimeDuration = rootView.findViewById(R.id.txt_albumTimeDuration);
        txt_albumTimeDuration.setVisibility(View.GONE);


        recyclerView = rootView.findViewById(R.id.recyclerViewAlbumSongsList);
        // One span makes the grid a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the saved theme only when a theme name is stored; with none, the activity keeps
        // its current theme.
        if (PreferenceUtil.getInstance(getActivity()).getThemeName() != null) {
            getActivity().setTheme(Util.getTheme(PreferenceUtil.getInstance(getActivity()).getThemeName()));
        }



        // initLoader reuses an existing loader with this id and delivers its last result again, or
        // creates one through onCreateLoader.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lin_shuffleAllBtn) {
            // Opens songList, the same list the adapter shows, as a shuffled queue.
            MusicPlayerRemote.openAndShuffleQueue(songList, true);
        }

    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // A list of any size other than one is searched for the fragment's song, and nothing
        // happens when song is null. The first entry with the same id ends the search:
        // songList.remove(song) takes it out, the adapter is told that row i left, and updateData
        // receives the song. A list of exactly one entry pops this screen off the back stack
        // instead.
        if (songList.size() != 1) {
            for (int i = 0; i < songList.size(); i++) {
                if (song != null)
                    if (songList.get(i).id == song.id) {
                        songList.remove(song);
                        songsAdapter.notifyItemRemoved(i);
                        songsAdapter.updateData(song);
                        break;
                    }
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onSongOptionMenuClick(View view, Song song) {
        this.selectedSong = song;

        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.menu_item_song);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_go_to_artist:
                    // Opens the artist screen by the song's artist id.
                    NavigationUtil.goToArtist(getActivity(), song.artistId);
                    return true;
                case R.id.action_go_to_album:
                    return true;
                case R.id.action_tag_editor:
                    // The tag editor finds the song through the extra_id extra; the palette color
                    // is added only when the activity supplies one.
                    Intent tagEditor = new Intent(getContext(), SongTagEditorActivity.class);
                    tagEditor.putExtra("extra_id", song.id);
                    if (getActivity() instanceof PaletteColorHolder) {
                        tagEditor.putExtra("extra_palette", ((PaletteColorHolder) getActivity()).getPaletteColor());
                    }
                    getActivity().startActivity(tagEditor);
                    return true;
                case R.id.action_details:
                    SongDetailDialog.create(song).show(getActivity().getSupportFragmentManager(), "SONG_DETAILS");
                    return true;
                case R.id.action_add_to_current_playing:
                    MusicPlayerRemote.enqueue(song);
                    return true;
                case R.id.action_set_as_ringtone:
                    // When RingtoneManager.requiresDialog reports that a dialog is needed, only
                    // that dialog is shown; otherwise the song is set as the ringtone by its id.
                    if (RingtoneManager.requiresDialog(getActivity())) {
                        RingtoneManager.showDialog(getActivity());
                    } else {
                        RingtoneManager ringtoneManager = new RingtoneManager();
                        ringtoneManager.setRingtone(getActivity(), song.id);
                    }
                    return true;
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(song).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_share:
                    // Shares the song's file through the system chooser.
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(song, getActivity()), null));
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(song);
                    return true;
                case R.id.action_delete_from_device:
                    DeleteSongsDialog.create(song).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }




    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // Built with the activity as its context; the loader runs getTopSongs off the main thread.
        return new AsyncSongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // songList is a copy of the loader's result, which the loader keeps and delivers again on
        // each start. The null goes in at index 1, so [a, b] becomes [a, null, b] for both the
        // field and the adapter.
        if (data != null) data = new ArrayList<>(data);
        songList = data;
        if (songList != null)
            if (songList.size() >= 2)
                songList.add(1, null);
        songsAdapter = new SongAdapter((AppCompatActivity) getActivity(), data, R.layout.fragment_song, true);
        recyclerView.setAdapter(songsAdapter);


    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // Resets the loader and redraws the adapter's current rows; songList itself is not cleared
        // here.
        loader.reset();
        songsAdapter.notifyDataSetChanged();
    }

    /**
     * Static, so the background work holds no reference to the fragment.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {
        public AsyncSongLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            // Returns the most-played songs in the order getTopSongs produces them.
            return TopAndRecentlyPlayedSongsLoader.getTopSongs(getContext());
        }
    }
}
