/*
 * Detail page for one release year, showing a header with the year, song count and total duration,
 * a shuffle-all button and the year's songs. The Year is either handed in through the constructor
 * or, when the fragment is recreated without one, rebuilt in onCreateView by querying the media
 * store for the year kept in the arguments. init wires the views and the adapter. The song option
 * menu records the chosen song in the song field, and onMediaStoreChanged uses that field to drop
 * the song once it no longer exists, or pops the page when its only song is gone. A receiver
 * redraws the rows on playing-indicator broadcasts.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.model.Year;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.ui.adapter.YearsSongListAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.NavigationUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class YearsSongsListFragment extends AbsMusicServiceFragment implements View.OnClickListener, YearsSongListAdapter.OnYearSongItemListener {
    private static final String TAG = "YearsSongsListFragment";
    /**
     * Once a Year is set, this is the same list object as year.songList, so a removal from one
     * shows in the other; the shuffle button and onMediaStoreChanged read it.
     */
    List<Song> songsList = new ArrayList<>();
    LinearLayout lin_shuffleAllBtn;
    ImageView img_albumCover;
    TextView txt_albumTitle, txt_songsCounter, txt_albumTimeDuration;
    FastScrollRecyclerView recyclerViewAlbumSongsList;
    YearsSongListAdapter songsAdapter;
    Year year;
    /**
     * The last song whose option menu was opened; it stays null until then.
     */
    Song song;
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;

    public YearsSongsListFragment() {
    }

    /**
     * Keeps the caller's Year object, and the year in the arguments so that a restored fragment
     * loads its songs again.
     */
    public YearsSongsListFragment(Year year) {
        this.year = year;
        // Assigns the list reference, so songsList and year.songList are one list.
        songsList = year.songList;
        Bundle args = new Bundle();
        args.putInt("year", year.year);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs_list, container, false);
        // year is null when the system has recreated the fragment through the no-argument
        // constructor, and then only the arguments survive.
        if (year == null) {
            year = new Year();
            year.year = getArguments().getInt("year");
            // Queries songs whose YEAR column equals the saved year, passed as a selection
            // argument, e.g. 2019 gives YEAR=? with "2019".
            year.songList = SongLoader.getSongs(SongLoader.makeSongCursor(getContext(), AudioColumns.YEAR + "=?", new String[]{String.valueOf(year.year)}));
            // Here the counter matches the loaded list; on the constructor path it is whatever the
            // caller's Year held.
            year.songCounter = year.songList.size();
            songsList = year.songList;
        }
        // init runs before the receiver is registered, so songsAdapter is already set when a
        // broadcast arrives; that is why the callback does not check it for null.
        init(view);
        updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                songsAdapter.notifyDataSetChanged();
            }
        };
        getActivity().
                registerReceiver(updatePlaySongIndicatorReciver,
                        new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    private void init(View view) {
        img_albumCover = view.findViewById(R.id.img_albumCover);

        // Loads the placeholder drawable as the cover itself, and no song artwork is looked up.
        Glide.with(getContext()).load(R.drawable.music_placeholder).placeholder(getContext().getResources().getDrawable(R.drawable.music_placeholder)).into(img_albumCover);

        lin_shuffleAllBtn = view.findViewById(R.id.lin_shuffleAllBtn);
        lin_shuffleAllBtn.setOnClickListener(this);

        txt_albumTitle = view.findViewById(R.id.txt_albumTitle);
        txt_albumTitle.setText(String.valueOf(year.year));
        txt_songsCounter = view.findViewById(R.id.txt_songsCounter);
        // The count comes from year.songCounter, not from the list size.
        txt_songsCounter.setText(MusicUtil.getSongCountString(getContext(), year.songCounter));

        txt_albumTimeDuration = view.findViewById(R.id.txt_albumTimeDuration);
        // year.songList holds the songs only; the null entry goes into the adapter's copy below.
        txt_albumTimeDuration.setText(MusicUtil.getReadableDurationString(MusicUtil.getTotalDuration(getContext(), year.songList)));

        recyclerViewAlbumSongsList = view.findViewById(R.id.recyclerViewAlbumSongsList);
        // Adds a null entry at index 1 only when there are two or more songs, e.g. [A, B] shows as
        // [A, null, B]. This writes into a copy, so a view made again adds no second one.
        List<Song> songs = new ArrayList<>(year.songList);
        if (songs.size() >= 2) {
            songs.add(1, null);
        }
        songsAdapter = new YearsSongListAdapter(getContext(), songs);
        songsAdapter.setOnYearSongItemListener(this);
        recyclerViewAlbumSongsList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerViewAlbumSongsList.setAdapter(songsAdapter);
        // RecyclerView calls onChanged for notifyDataSetChanged, such as the receiver's refresh,
        // but not for notifyItemRemoved. When the adapter then reports no items, the host activity
        // is finished.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration in onCreateView; each new view registers a new receiver.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_shuffleAllBtn:
                // Shuffles songsList, which holds the year's songs without the adapter's null
                // entry.
                MusicPlayerRemote.openAndShuffleQueue(songsList, true);
                break;
        }
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // With exactly one entry in songsList, the page is popped, once the media store no longer
        // has that song, instead of a row being removed.
        if (songsList.size() == 1) {
            if (SongLoader.getSongFromPath(songsList.get(0).data, getContext()) == null) {
                // popBackStack queues the pop to run later rather than inside this call.
                getFragmentManager().popBackStack();
            }
            return;
        }
        // Looks for the row whose id matches the song last chosen in the option menu, once the
        // media store no longer has it. Nothing is removed if no menu was opened yet, because song
        // is then null.
        for (int i = 0; i < songsList.size(); i++) {
            if (song != null && songsList.get(i) != null && songsList.get(i).id == song.id
                    && SongLoader.getSongFromPath(song.data, getContext()) == null) {
                // List.remove(Object) drops the first entry equal to song. Since songsList is
                // year.songList, the caller's Year loses it as well. The adapter is then told
                // about index i and is given the song through updateData.
                songsList.remove(song);
                songsAdapter.notifyItemRemoved(i);
                songsAdapter.updateData(song);
                break;
            }
        }
    }

    @Override
    public void onSongOptionMenuClick(View imageView, Song song) {
        // Stored for onMediaStoreChanged, which later checks whether this song still exists.
        this.song = song;
        PopupMenu popupMenu = new PopupMenu(getActivity(), imageView);
        popupMenu.inflate(R.menu.menu_item_song);

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_delete_from_device: {
                    DeleteSongsDialog.create(song).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                }
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(song);
                    return true;
                case R.id.action_add_to_playlist: {
                    AddToPlaylistDialog.create(song).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                }
                case R.id.action_go_to_album: {
                    return true;
                }
                case R.id.action_go_to_artist: {
                    NavigationUtil.goToArtist(getActivity(), song.artistId);
                    return true;
                }
                case R.id.action_share: {
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(song, getActivity()), null));
                    return true;
                }
                case R.id.action_tag_editor: {
                    Intent intent = new Intent(getContext(), SongTagEditorActivity.class);
                    // The tag editor gets the song id, plus the host's palette colour only when
                    // the activity implements PaletteColorHolder.
                    intent.putExtra("extra_id", song.id);
                    if (getActivity() instanceof PaletteColorHolder) {
                        intent.putExtra("extra_palette",
                                ((PaletteColorHolder) getActivity()).getPaletteColor());
                    }
                    getActivity().startActivity(intent);
                    return true;
                }
                case R.id.action_details: {
                    SongDetailDialog.create(song).show(getActivity().getSupportFragmentManager(), "SONG_DETAILS");
                    return true;
                }
                case R.id.action_set_as_ringtone: {
                    // When RingtoneManager.requiresDialog returns true, only its dialog is shown
                    // and the ringtone is not set in this call; otherwise the song id is set as
                    // the ringtone at once.
                    if (RingtoneManager.requiresDialog(getActivity())) {
                        RingtoneManager.showDialog(getActivity());
                    } else {
                        RingtoneManager ringtoneManager = new RingtoneManager();
                        ringtoneManager.setRingtone(getActivity(), song.id);
                    }
                    return true;
                }
                case R.id.action_add_to_current_playing:
                    // Adds this one song to the current queue.
                    MusicPlayerRemote.enqueue(song);
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }
}
