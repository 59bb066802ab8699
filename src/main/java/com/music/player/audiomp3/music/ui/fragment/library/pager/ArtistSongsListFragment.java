/*
 * Shows one artist's songs under a header that carries the cover, name, song count and total
 * duration, plus a shuffle-all button, and opens a per-song option menu. The artist comes from the
 * constructor or, after recreation, from the id saved in the arguments, and init fills every view
 * from it in one pass during onCreateView. onSongOptionMenuClick remembers the song whose menu was
 * opened, and onMediaStoreChanged later uses it to drop that song from the list, or pops the page
 * when the artist's last song is gone. A receiver registered in onCreateView and removed in
 * onDestroyView refreshes the rows, and an adapter observer finishes the activity when a full
 * refresh leaves no items.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.loader.ArtistLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.ui.adapter.ArtistSongListAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.NavigationUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ArtistSongsListFragment extends AbsMusicServiceFragment implements View.OnClickListener, ArtistSongListAdapter.OnArtistSongListListener {
    private static final String TAG = "ArtistSongsListFragment";
    /**
     * Set by the constructor or loaded again in onCreateView; every header value, the shuffle
     * button and onMediaStoreChanged read it, so it must be non-null before init runs.
     */
    Artist artist;
    FastScrollRecyclerView recyclerViewAlbumSongsList;
    ImageView img_albumCover;
    TextView txt_albumTitle;
    TextView txt_songsCounter;
    TextView txt_albumTimeDuration;
    LinearLayout lin_shuffleAllBtn;
    ArtistSongListAdapter songsAdapter;
    /**
     * Null until the first option menu is opened; each menu that opens overwrites it.
     */
    Song song;
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;

    /**
     * Used by the framework on recreation; the arguments set by the other constructor are kept by
     * the framework, and onCreateView loads the artist from them.
     */
    public ArtistSongsListFragment() {
    }

    /**
     * The artist is kept in a field, and its id in the fragment's arguments so that a restored
     * fragment loads it again.
     */
    public ArtistSongsListFragment(Artist artist) {
        this.artist = artist;
        Bundle args = new Bundle();
        args.putLong("artist_id", artist.getId());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_songs_list, container, false);
        // The artist is null after the framework recreated the fragment through the empty
        // constructor, so it is loaded again by the saved id before init reads it.
        if (artist == null) artist = ArtistLoader.getArtist(getContext(), getArguments().getLong("artist_id"));
        // init must run before the receiver is registered, because the receiver calls songsAdapter
        // without a null check.
        init(layout);
        updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // No null check is needed here: init has already created songsAdapter before this
                // receiver was registered.
                songsAdapter.notifyDataSetChanged();
            }
        };
        // Paired with unregisterReceiver in onDestroyView; both calls go through the activity.
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return layout;
    }

    private void init(View view) {
        img_albumCover = view.findViewById(R.id.img_albumCover);
        // The cover is that of the album of the artist's first song, and the placeholder shows while
        // it loads.
        Glide.with(getContext()).load(MusicUtil.getMediaStoreAlbumCoverUri(new Album(artist.getSongs()).getId())).placeholder(getContext().getResources().getDrawable(R.drawable.music_placeholder)).into(img_albumCover);
        lin_shuffleAllBtn = view.findViewById(R.id.lin_shuffleAllBtn);
        lin_shuffleAllBtn.setOnClickListener(this);
        txt_albumTitle = view.findViewById(R.id.txt_albumTitle);
        txt_albumTitle.setText(artist.getName());
        txt_songsCounter = view.findViewById(R.id.txt_songsCounter);
        // The count comes from a second load of the artist by id, while the duration and the list
        // below use the held artist's songs, so the two can differ if the held list is out of
        // date.
        final Artist extendArtist = (ArtistLoader.getArtist(getContext(), artist.getId()));
        txt_songsCounter.setText(MusicUtil.getSongCountString(getContext(), extendArtist.getSongCount()));
        txt_albumTimeDuration = view.findViewById(R.id.txt_albumTimeDuration);
        // Computed from the held song list, before any null row is added to the adapter's copy.
        final long totalDuration = MusicUtil.getTotalDuration(getContext(), artist.getSongs());
        txt_albumTimeDuration.setText(MusicUtil.getReadableDurationString(totalDuration));

        recyclerViewAlbumSongsList = view.findViewById(R.id.recyclerViewAlbumSongsList);
        // The null row goes into a copy, so a view made again adds no second one.
        List<Song> songs = new ArrayList<>(artist.getSongs());
        // For example, songs [a, b, c] become [a, null, b, c], while a single song gets no null
        // row, so ArtistSongListAdapter has to handle lists both with and without it.
        if (songs.size() >= 2) {
            songs.add(1, null);
        }
        songsAdapter = new ArtistSongListAdapter(getContext(), songs);
        songsAdapter.setOnArtistSongListListener(this);
        recyclerViewAlbumSongsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewAlbumSongsList.setAdapter(songsAdapter);
        // Only onChanged is overridden, so this check runs on notifyDataSetChanged, as the
        // indicator receiver calls it, but not on the notifyItemRemoved in onMediaStoreChanged.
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
        // Paired with the registration in onCreateView; each new view registers a fresh receiver,
        // so each one must be removed here.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_shuffleAllBtn:
                // Shuffles the artist's own list rather than the adapter's copy, so the null row
                // never reaches the queue.
                MusicPlayerRemote.openAndShuffleQueue(artist.getSongs(), true);
                break;
        }
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        // With one album and one song left, the page is popped, once the media store no longer has
        // that song, instead of being edited in place.
        if (artist.albums.size() == 1 && artist.getSongs().size() == 1) {
            if (SongLoader.getSongFromPath(artist.getSongs().get(0).data, getContext()) == null) {
                // Pops the top entry of the fragment manager that holds this fragment, instead of
                // editing the list down to nothing.
                getFragmentManager().popBackStack();
            }
        } else {
            // song is the item whose menu was opened last, so only that song is searched for, and
            // removed once the media store no longer has it. The loop stops at the first id match
            // and does nothing when song is null.
            for (int i = 0; i < artist.getSongs().size(); i++) {
                if (song != null && artist.getSongs().get(i) != null && artist.getSongs().get(i).id == song.id
                        && SongLoader.getSongFromPath(song.data, getContext()) == null) {
                    // The song is removed from the artist's list and is also handed to the adapter
                    // through updateData, because the adapter holds its own copy made in init.
                    artist.getSongs().remove(song);
                    songsAdapter.notifyItemRemoved(i);
                    songsAdapter.updateData(song);
                    break;
                }
            }
        }
    }

    @Override
    public void onSongOptionMenuClick(View img_more_option_album_item, Song song) {
        // Remembered for onMediaStoreChanged, which removes this song from the list when a media
        // change deletes it.
        this.song = song;
        PopupMenu popup = new PopupMenu(getActivity(), img_more_option_album_item);
        popup.inflate(R.menu.menu_item_song);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_add_to_current_playing:
                    MusicPlayerRemote.enqueue(song);
                    return true;
                case R.id.action_go_to_album:
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(song);
                    return true;
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(song).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_go_to_artist:
                    // Navigates by the song's own artistId, not by the artist shown on this page.
                    NavigationUtil.goToArtist(getActivity(), song.artistId);
                    return true;
                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(song, getActivity()), null));
                    return true;
                case R.id.action_tag_editor:
                    Intent tagEditorIntent = new Intent(getContext(), SongTagEditorActivity.class);
                    // The editor always gets the song id under extra_id, and gets a palette color
                    // only when the host activity implements PaletteColorHolder.
                    tagEditorIntent.putExtra("extra_id", song.id);
                    if (getActivity() instanceof PaletteColorHolder) {
                        tagEditorIntent.putExtra("extra_palette", ((PaletteColorHolder) getActivity()).getPaletteColor());
                    }
                    getActivity().startActivity(tagEditorIntent);
                    return true;
                case R.id.action_details:
                    SongDetailDialog.create(song).show(getActivity().getSupportFragmentManager(), "SONG_DETAILS");
                    return true;
                case R.id.action_set_as_ringtone:
                    // When RingtoneManager.requiresDialog is true, only the dialog is shown and no
                    // ringtone is set in this call.
                    if (RingtoneManager.requiresDialog(getActivity())) {
                        RingtoneManager.showDialog(getActivity());
                    } else {
                        new RingtoneManager().setRingtone(getActivity(), song.id);
                    }
                    return true;
                case R.id.action_delete_from_device:
                    DeleteSongsDialog.create(song).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
            }

            // Ids with no case fall through to false, leaving the item unhandled here.
            return false;
        });
        popup.show();
    }
}
