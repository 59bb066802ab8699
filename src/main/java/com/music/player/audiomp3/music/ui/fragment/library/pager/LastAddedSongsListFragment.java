/*
 * Shows recently added songs under a header whose cover is a placeholder and whose count and
 * duration views are hidden. onActivityCreated applies the stored theme and starts a loader that
 * reads LastAddedLoader. onLoadFinished inserts a null entry at index 1, keeps the list in
 * songList and builds a SongAdapter for it. The shuffle button queues songList, a receiver redraws
 * the rows on each play-indicator broadcast, and a row's options menu records selectedSong.
 * onMediaStoreChanged then removes that song's row, or pops the screen when only one entry is
 * left.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.loader.LastAddedLoader;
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

public class LastAddedSongsListFragment extends AbsMusicServiceFragment implements View.OnClickListener,LoaderManager.LoaderCallbacks<List<Song>> , ArtistSongListAdapter.OnArtistSongListListener {


    ImageView img_albumCover;

    LinearLayout lin_shuffleAllBtn;

    TextView txt_albumTitle;

    FastScrollRecyclerView recyclerView;

    TextView txt_songsCounter, txt_albumTimeDuration;

    /**
     * Not read in this class.
     */
    private static final String TAG = "RecentSongsListFragment";

    /**
     * Ids are scoped to this fragment's LoaderManager, so sharing the number with another
     * fragment's loader does not make them share a loader.
     */
    private static final int LOADER_ID = 16;

    /**
     * null until the first load finishes, then replaced on each delivery.
     */
    SongAdapter songsAdapter;

    /**
     * Set only by the OnSongListListener constructor and not read in this class.
     */
    OnSongListListener onSongListListener;

    /**
     * Only the Song constructor sets this field. selectedSong, not this, tracks the menu song.
     */
    Song song;

    // song whose option menu was opened last
    Song selectedSong;



    /**
     * The framework recreates the fragment through this constructor, which leaves both fields
     * null. Each other constructor sets one field and leaves the other null.
     */
    public LastAddedSongsListFragment() {
    }

    public LastAddedSongsListFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }
    public LastAddedSongsListFragment(Song song) {
        this.song=song;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs_list, container, false);
        // init only wires the views. The rows arrive later through the loader.
        init(view);

        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));

        return view;
    }

    /**
     * Starts empty, so the shuffle button passes an empty list before the first load.
     * onLoadFinished replaces the reference.
     */
    List<Song> songList = new ArrayList<>();

    /**
     * Created once per fragment. The null check covers broadcasts that come before onLoadFinished
     * has built songsAdapter.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                if (songsAdapter != null) songsAdapter.notifyDataSetChanged();
            }
        };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that onCreateView registered.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    private void init(View view) {
        img_albumCover=view.findViewById(R.id.img_albumCover);

        // The placeholder drawable is loaded as both image and placeholder, so the cover never
        // shows song art.
        Glide.with(getContext()).load(R.drawable.music_placeholder).placeholder(getContext().getResources()
                .getDrawable(R.drawable.music_placeholder)).into( img_albumCover);

        lin_shuffleAllBtn=view.findViewById(R.id.lin_shuffleAllBtn);
        lin_shuffleAllBtn.setOnClickListener(this);

        txt_albumTitle=view.findViewById(R.id.txt_albumTitle);
        txt_albumTitle.setText("Last played");

        txt_songsCounter=view.findViewById(R.id.txt_songsCounter);
        // The count and duration views are hidden rather than filled in.
        txt_songsCounter.setVisibility(View.GONE);

        txt_albumTimeDuration=view.findViewById(R.id.txt_albumTimeDuration);
        txt_albumTimeDuration.setVisibility(View.GONE);


        recyclerView=view.findViewById(R.id.recyclerViewAlbumSongsList);
        // A single vertical column, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the stored theme name before the loader starts. With no stored name, the
        // activity keeps its current theme.
        if(PreferenceUtil.getInstance(getActivity()).getThemeName()!= null)
            getActivity().setTheme(Util.getTheme(PreferenceUtil.getInstance(getActivity()).getThemeName()));

        // Reuses a loader with this id if one exists and delivers its last result to
        // onLoadFinished again.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.lin_shuffleAllBtn){
            // Passes the list last set by onLoadFinished, the same reference the adapter received.
            MusicPlayerRemote.openAndShuffleQueue(songList, true);
        }
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // A size of 1 pops the screen. Any other size looks for the row of the last menu song.
        if (songList.size() != 1) {
            for (int i = 0; i < songList.size(); i++) {
                // Matches by id only, with no media store lookup, so any change after a menu was
                // opened removes that song's row. The null test skips the entry at index 1.
                if (selectedSong != null && songList.get(i) != null && songList.get(i).id == selectedSong.id) {
                    // The element equal to selectedSong is removed, row i is announced, and the
                    // return stops after one row.
                    songList.remove(selectedSong);
                    songsAdapter.notifyItemRemoved(i);
                    songsAdapter.updateData(selectedSong);
                    return;
                }
            }
        } else {
            // With one entry left, the screen is popped whatever that entry is.
            getFragmentManager().popBackStack();
            return;
        }
    }

    @Override
    public void onSongOptionMenuClick(View view, final Song song) {
        // Kept for onMediaStoreChanged. The menu actions use the song parameter instead.
        this.selectedSong=song;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.menu_item_song);

        // Matched item ids return true. Unmatched ones return false, reporting the click as not
        // handled.
        popupMenu.setOnMenuItemClickListener(item -> {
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
                    // When requiresDialog is true, only the dialog appears. Otherwise the ringtone
                    // is set from the song id.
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
                    Intent intent = new Intent(getContext(), SongTagEditorActivity.class);
                    intent.putExtra("extra_id", song.id);
                    if (getActivity() instanceof PaletteColorHolder)
                        intent.putExtra("extra_palette", ((PaletteColorHolder) getActivity()).getPaletteColor());

                    getActivity().startActivity(intent);
                    return true;
            }
            return false;
        });
        popupMenu.show();
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader gets the activity as its context, not the fragment.
        return new LastAddedSongsListFragment.AsyncSongLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // an empty entry is inserted after the first song
        if (data != null && data.size() >= 2) {
            // For songs [A, B, C] the data becomes [A, null, B, C]. With fewer than two songs
            // nothing is inserted. The copy leaves the loader's kept list, delivered again on
            // each start, as it was.
            data = new ArrayList<>(data);
            data.add(1, null);
        }
        // songList and the new adapter receive the same list reference, which onMediaStoreChanged
        // and the shuffle button later use.
        this.songList = data;
        // Each delivery builds a new adapter and puts it on the list in place of the previous one.
        songsAdapter = new SongAdapter((AppCompatActivity)getActivity(), data, R.layout.fragment_song, true);
        recyclerView.setAdapter(songsAdapter);

    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        loader.reset();
        // Resets the loader itself, then asks the current adapter to redraw.
        songsAdapter.notifyDataSetChanged();
    }

    /**
     * A static nested loader, so it keeps only the context it was given.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {

        public AsyncSongLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            // Its list reaches onLoadFinished, where the null entry is added.
            return LastAddedLoader.getLastAddedSongs(getContext());
        }
    }
}
