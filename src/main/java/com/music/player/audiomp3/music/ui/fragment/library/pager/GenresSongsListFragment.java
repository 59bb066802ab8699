/*
 * Shows the songs of one genre under a header with a placeholder cover, the genre name, its song
 * count and its total duration, and lets each row open a song options menu. The genre comes from
 * the constructor or, after the fragment is recreated, from its arguments. init then queries
 * GenreLoader separately for each header figure and for the list, and onClick queries it again for
 * the shuffle queue. Opening a row's menu stores that song in the song field, and
 * onMediaStoreChanged later uses it to drop the row once the media store no longer has the file.
 * An adapter observer finishes the activity when the adapter reports no items.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.loader.GenreLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.ui.adapter.GenresSongListAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.NavigationUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class GenresSongsListFragment extends AbsMusicServiceFragment implements View.OnClickListener, GenresSongListAdapter.OnGenresSongListListener {



    /**
     * Set by the Genre constructor, or rebuilt in onCreateView from the arguments. init and
     * onClick read its id and name.
     */
    Genre genre;

    ImageView img_albumCover;

    LinearLayout lin_shuffleAllBtn;

    TextView txt_albumTitle;

    FastScrollRecyclerView recyclerViewAlbumSongsList;

    TextView txt_songsCounter, txt_albumTimeDuration;

    /**
     * Rows given to the adapter: the genre's songs, with a null entry at index 1 when there are at
     * least two. onMediaStoreChanged removes rows from this same list.
     */
    List<Song> genresList;

    /**
     * Song whose options menu was opened last. onMediaStoreChanged compares rows against it by id
     * and checks its path against the media store.
     */
    Song song;

    GenresSongListAdapter songsAdapter;

    /**
     * Used when the framework recreates the fragment. genre stays null here, so onCreateView
     * rebuilds it from the arguments.
     */
    public GenresSongsListFragment() {
    }

    /**
     * The genre must be non-null, because init reads genre.name and genre.id as soon as the view
     * is created. Its id and name go in the arguments, so that a restored fragment has them again.
     */
    public GenresSongsListFragment(Genre genre) {
        this.genre=genre;
        Bundle args = new Bundle();
        args.putLong("genre_id", genre.id);
        args.putString("genre_name", genre.name);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs_list, container, false);
        // genre is null after recreation. The rebuilt Genre takes its song count from a fresh
        // query, so it counts the songs the media store holds now.
        if (genre == null) {
            long genreId = getArguments().getLong("genre_id");
            genre = new Genre(genreId, getArguments().getString("genre_name"), GenreLoader.getSongs(getContext(), genreId).size());
        }
        init(view);



        // Every play-indicator broadcast redraws all rows. The receiver is registered on the
        // activity here and unregistered in onDestroyView, so the two calls must stay paired.
        updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                songsAdapter.notifyDataSetChanged();
            }
        };
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));

        return view;
    }
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    private void init(View view) {
        img_albumCover=view.findViewById(R.id.img_albumCover);
        // The same drawable is loaded as both image and placeholder, so the header shows the
        // placeholder art for every genre.
        Glide.with(getContext()).load(R.drawable.music_placeholder).placeholder(getContext().getResources()
                .getDrawable(R.drawable.music_placeholder)).into( img_albumCover);

        lin_shuffleAllBtn=view.findViewById(R.id.lin_shuffleAllBtn);
        lin_shuffleAllBtn.setOnClickListener(this);

        txt_albumTitle=view.findViewById(R.id.txt_albumTitle);
        txt_albumTitle.setText(genre.name);

        txt_songsCounter=view.findViewById(R.id.txt_songsCounter);
        // The count, the duration and the list each come from their own GenreLoader.getSongs call.
        // The count and duration therefore never include the null entry added to the list.
        txt_songsCounter.setText(MusicUtil.getSongCountString(getContext(), GenreLoader.getSongs(getContext(), genre.id).size()));

        txt_albumTimeDuration=view.findViewById(R.id.txt_albumTimeDuration);
        // getTotalDuration sums the songs' durations, and getReadableDurationString formats that
        // total for the header.
        txt_albumTimeDuration.setText(MusicUtil.getReadableDurationString(MusicUtil.getTotalDuration(getContext(), GenreLoader.getSongs(getContext(),genre.id))));

        recyclerViewAlbumSongsList=view.findViewById(R.id.recyclerViewAlbumSongsList);

        genresList= GenreLoader.getSongs(getContext(), genre.id);
        // an empty entry is inserted after the first song
        if (genresList != null && genresList.size() >= 2) {
            // For songs [A, B, C] the list becomes [A, null, B, C]. A genre with one song stays
            // [A], and an empty genre stays empty.
            genresList.add(1, null);
        }

        songsAdapter = new GenresSongListAdapter(getContext(), genresList);
        songsAdapter.setOnGenresSongListListener(this);
        // A span count of 1 lays the rows out in a single column.
        recyclerViewAlbumSongsList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerViewAlbumSongsList.setAdapter(songsAdapter);

        // onChanged fires on notifyDataSetChanged, including the redraw after each play-indicator
        // broadcast. When the adapter then reports zero items, the whole activity finishes, not
        // only this fragment.
        songsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (songsAdapter.getItemCount() == 0)
                    getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lin_shuffleAllBtn) {
            // Queries the genre again, so the shuffled queue holds the current songs without the
            // null entry.
            MusicPlayerRemote.openAndShuffleQueue(GenreLoader.getSongs(getContext(), genre.id), true);
        }

    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // A size of 1 is a single song, or the empty entry that stays once every song is gone.
        // When it goes, the screen is popped instead of removing the row.
        if (genresList.size() != 1) {
            for (int i = 0; i < genresList.size(); i++) {
                // The null check skips the empty entry. Only the first row that matches the last
                // menu song, once the media store no longer has it, is removed and announced.
                if (song != null && genresList.get(i) != null && genresList.get(i).id == song.id
                        && SongLoader.getSongFromPath(song.data, getContext()) == null) {
                    // The list drops the element equal to song, and the adapter is told that row i
                    // went away. The return stops the loop after this one row.
                    genresList.remove(song);
                    songsAdapter.notifyItemRemoved(i);
                    songsAdapter.updateData(song);
                    return;
                }
            }
        } else if (genresList.get(0) == null || SongLoader.getSongFromPath(genresList.get(0).data, getContext()) == null) {
            // Leaves the screen instead of showing a list with no songs, and the return ends the
            // call.
            getFragmentManager().popBackStack();
            return;
        }
    }

    @Override
    public void onSongOptionMenuClick(View view, final Song song) {
        // Stored before the menu opens, so that a later onMediaStoreChanged, for example after the
        // delete dialog, can find this song's row.
        this.song=song;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.menu_item_song);

        // The lambda uses the song parameter, so each action works on the row the menu was opened
        // for, even if the field changes later.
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
                    // When requiresDialog is true, only its dialog is shown and no ringtone is
                    // set. Otherwise the song id is set as the ringtone directly.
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
                    // The palette color is passed only when the activity implements
                    // PaletteColorHolder. Otherwise the editor receives only the song id.
                    if (getActivity() instanceof PaletteColorHolder)
                        intent.putExtra("extra_palette", ((PaletteColorHolder) getActivity()).getPaletteColor());

                    getActivity().startActivity(intent);
                    return true;
            }
            // Item ids not matched above return false, which reports the click as not handled.
            return false;
        });
        popupMenu.show();
    }
}
