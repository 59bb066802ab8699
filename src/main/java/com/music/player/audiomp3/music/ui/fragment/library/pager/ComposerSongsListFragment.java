/*
 * Shows every song of one composer as a list under a header with the composer name, song count and
 * total duration, plus a shuffle-all button and a per-song option menu. The composer comes either
 * from the constructor or, after recreation, from a media store query on the name kept in the
 * arguments. init then builds the header and an adapter over a copy of the songs that holds a null
 * row. A receiver registered in onCreateView and unregistered in onDestroyView redraws the rows on
 * play-indicator broadcasts. onMediaStoreChanged drops the song last picked from the option menu
 * once the media store no longer has it.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Composer;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.ui.adapter.ComposerSongListAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.NavigationUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.music.player.audiomp3.music.utils.Util;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ComposerSongsListFragment extends AbsMusicServiceFragment implements View.OnClickListener, ComposerSongListAdapter.OnComposerSongItemListener {

    private static final String TAG = "ComposerSongsListFragment";

    FastScrollRecyclerView recyclerViewAlbumSongsList;
    ComposerSongListAdapter songsAdapter;

    LinearLayout lin_shuffleAllBtn;

    ImageView img_albumCover;
    TextView txt_songsCounter, txt_albumTitle;
    TextView txt_albumTimeDuration;
    List<Song> songsList = new ArrayList<>();
    /**
     * The song last passed to onSongOptionMenuClick; onMediaStoreChanged uses it to find which row
     * to drop once that song disappears from the media store.
     */
    Song song;

    Composer composer;

    public ComposerSongsListFragment() {
    }

    /**
     * The composer is kept by reference, and its name in the arguments so that a restored fragment
     * loads its songs again. init() shows a copy of composer.songList with a null row inserted.
     */
    public ComposerSongsListFragment(Composer composer) {
        this.composer = composer;
        // From here on songsList and composer.songList are one list object, so removals in
        // onMediaStoreChanged change the composer's list too.
        songsList = composer.songList;
        Bundle args = new Bundle();
        args.putString("composer", composer.composer);
        setArguments(args);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_songs_list, container, false);
       if (composer == null) {
           composer = new Composer();
           composer.composer = getArguments().getString("composer");
           // The name is matched case-insensitively against the media store composer column, and
           // songCounter is taken from the result size so the header count matches what was
           // loaded.
           composer.songList = SongLoader.getSongs(SongLoader.makeSongCursor(getContext(), AudioColumns.COMPOSER + "=? COLLATE NOCASE", new String[]{composer.composer}));
           composer.songCounter = composer.songList.size();
           songsList = composer.songList;
       }
       // init must run after composer is filled in, since it reads the composer's name,
       // songCounter and songList.
       init(view);
       // This is the same action string the other list fragments register. It is matched by the
       // unregister in onDestroyView.
       getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    /**
     * Each broadcast redraws every row with notifyDataSetChanged, which also reaches the
     * empty-list observer registered in init.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            songsAdapter.notifyDataSetChanged();
        }
    };

    private void init(View view){
        img_albumCover = view.findViewById(R.id.img_albumCover);
        // The placeholder drawable is both the image loaded and the placeholder, so the header
        // cover always shows the generic placeholder rather than any artwork.
        Glide.with(getContext()).load(R.drawable.music_placeholder)
                .placeholder(getContext().getResources().getDrawable(R.drawable.music_placeholder)).into(img_albumCover);

        lin_shuffleAllBtn = view.findViewById(R.id.lin_shuffleAllBtn);
        lin_shuffleAllBtn.setOnClickListener(this);

        txt_albumTitle = view.findViewById(R.id.txt_albumTitle);
        txt_albumTitle.setText(composer.composer);

        txt_songsCounter = view.findViewById(R.id.txt_songsCounter);
        txt_songsCounter.setText(MusicUtil.getSongCountString(getContext(), composer.songCounter));

        txt_albumTimeDuration = view.findViewById(R.id.txt_albumTimeDuration);
        // composer.songList holds the songs only; the null row goes into the adapter's copy below.
        // The song count comes from composer.songCounter, not from the list size.
        txt_albumTimeDuration.setText(MusicUtil.getReadableDurationString(MusicUtil.getTotalDuration(getContext(), composer.songList)));

        recyclerViewAlbumSongsList = view.findViewById(R.id.recyclerViewAlbumSongsList);

        // With two or more songs, the adapter gets a copy with a null at position 1, so a view made
        // again adds no second one. Real songs then sit at 0 and 2 onward. For example, 5 songs
        // become 6 rows. Lists with zero or one song are shown unchanged.
        List<Song> songs = new ArrayList<>(composer.songList);
        if (songs.size() >= 2) {
            songs.add(1, null);
        }
        songsAdapter = new ComposerSongListAdapter(getContext(), songs);
        songsAdapter.setOnComposerSongItemListener(this);


        // A grid with one span lays the rows out as a single column.
        recyclerViewAlbumSongsList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerViewAlbumSongsList.setHasFixedSize(true);
        recyclerViewAlbumSongsList.setAdapter(songsAdapter);

        // onChanged fires on whole-data notifications such as the receiver's notifyDataSetChanged,
        // not on item-level ones like notifyItemRemoved. If the adapter is empty at that point,
        // the hosting activity is finished, not just this fragment.
        songsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (songsAdapter.getItemCount() == 0) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lin_shuffleAllBtn:
                // Shuffles songsList, which holds no null row, so the new queue gets real songs
                // only.
                MusicPlayerRemote.openAndShuffleQueue(songsList, true);
                break;
        }
    }


    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        int i;

        // With exactly one song left, the screen is popped, once the media store no longer has that
        // song, instead of removing that last entry.
        if (songsList.size() == 1) {
            // The check is by file path: the last song counts as gone when getSongFromPath finds
            // nothing for its data path.
            if (SongLoader.getSongFromPath(songsList.get(0).data, getContext()) == null) {
                getFragmentManager().popBackStack();
            }
            return;
        }

        // This looks for the song last chosen from the option menu, matching by id, once the media
        // store no longer has it. If nothing matches, i ends equal to size and the block below is
        // skipped.
        for (i = 0; i < songsList.size(); ++i) {
            if (song != null && songsList.get(i) != null && songsList.get(i).id == song.id
                    && SongLoader.getSongFromPath(song.data, getContext()) == null) {
                break;
            }
        }
        if (i < songsList.size() && i >= 0) {
            // The song is removed by object from the shared composer list. The adapter is told
            // that index i, found by the loop above, was removed, and updateData then receives the
            // same song.
            songsList.remove(song);
            songsAdapter.notifyItemRemoved(i);
            songsAdapter.updateData(song);
        }
    }


    @Override
    public void onSongOptionMenuClick(View view, Song song) {
        // Stored before the menu opens so onMediaStoreChanged can look for this song later; the
        // lambda below uses the parameter, not the field.
        this.song = song;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.menu_item_song);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_delete_from_device:
                    DeleteSongsDialog.create(song).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;

                case R.id.action_set_as_ringtone:
                    // When RingtoneManager.requiresDialog returns true, only the dialog is shown
                    // and no ringtone is set on this click.
                    if(RingtoneManager.requiresDialog(getActivity())) {
                        RingtoneManager.showDialog(getActivity());
                    } else {
                        RingtoneManager ringtoneManager = new RingtoneManager();
                        ringtoneManager.setRingtone(getActivity(), song.id);
                    }
                    return true;

                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(song).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;

                case R.id.action_add_to_current_playing:
                    MusicPlayerRemote.enqueue(song);
                    return true;

                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(song);
                    return true;

                case R.id.action_go_to_album:
                    return true;

                case R.id.action_details:
                    SongDetailDialog.create(song).show(getActivity().getSupportFragmentManager(), "SONG_DETAILS");
                    return true;

                case R.id.action_go_to_artist:
                    NavigationUtil.goToArtist(getActivity(), song.artistId);
                    return true;

                case R.id.action_tag_editor:
                    Intent tagEditor = new Intent(getContext(), SongTagEditorActivity.class);
                    tagEditor.putExtra("extra_id", song.id);
                    // The palette colour extra is added only when the host activity implements
                    // PaletteColorHolder; otherwise the editor gets the song id alone.
                    if(getActivity() instanceof PaletteColorHolder)
                        tagEditor.putExtra("extra_palette", ((PaletteColorHolder) getActivity()).getPaletteColor());
                    getActivity().startActivity(tagEditor);
                    return true;

                case R.id.action_share:
                    // The chooser is created with a null title.
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(song, getActivity()), null));
                    return true;
            }
            // Returning false tells the PopupMenu that an item id not listed above was not
            // handled.
            return false;
        });
        popupMenu.show();
    }


    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        // The indicator refresh goes through Util.updatePlaySongIndicatorBroadcast instead of
        // notifying the adapter directly here.
        Util.updatePlaySongIndicatorBroadcast(getContext());
    }
}
