/*
 * Shows one album's songs under a header with cover art, title, song count and total duration, and
 * keeps the list current. onCreateView loads the album from its saved id when none was passed,
 * fills the views in init, and registers a receiver that redraws the rows whenever the play
 * indicator broadcast arrives. Opening a song's overflow menu stores that song, so when a delete
 * later reaches onMediaStoreChanged that song can be dropped from the list, or the screen popped
 * when it was the only one. The shuffle button sends the album's songs to MusicPlayerRemote.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.loader.AlbumLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.ui.adapter.AlbumSongListAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.NavigationUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Song list for a single album. The Album comes in through the constructor, its id in the arguments
 * so that a restored fragment loads it again, and its songs list is used, and changed, directly.
 */
public class AlbumSongListFragment extends AbsMusicServiceFragment implements AlbumSongListAdapter.OnAlbumSongListListener, View.OnClickListener {
    private static final String TAG="AlbumSongListFragment";
    ImageView img_albumCover;
    LinearLayout lin_shuffleAllBtn;
    TextView txt_albumTitle, txt_songsCounter, txt_albumTimeDuration;
    FastScrollRecyclerView recyclerViewAlbumSongsList;
    AlbumSongListAdapter songsAdapter;
    Album album;
    /**
     * The song whose overflow menu was opened last; it stays null until a menu is opened.
     */
    Song song;
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver;

    /**
     * Used when the framework recreates the fragment, which leaves album null until onCreateView
     * reloads it from the "album_id" argument.
     */
    public AlbumSongListFragment() {
    }

    /**
     * album.getId() is read right away, so the album passed in must not be null.
     */
    public AlbumSongListFragment(Album album) {
        this.album = album;
        Bundle args = new Bundle();
        args.putLong("album_id", album.getId());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_songs_list,container,false);
        // Has to run before init, which reads the album's id, title and songs.
        if (album == null) album = AlbumLoader.getAlbum(getContext(), getArguments().getLong("album_id"));
        init(view);
        // The parent receiver handles the broadcast first, then every row is redrawn so the
        // playing-song indicator moves.
        updatePlaySongIndicatorReciver=new UpdatePlaySongIndicatorReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                songsAdapter.notifyDataSetChanged();
            }
        };
        // The action must match the sender's string exactly, mixed case included. onDestroyView
        // unregisters the receiver from the activity.
        ContextCompat.registerReceiver(getActivity(), updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView on the same activity.
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    private void init(View view) {
        img_albumCover = view.findViewById(R.id.img_albumCover);
        lin_shuffleAllBtn = view.findViewById(R.id.lin_shuffleAllBtn);

        // The cover is loaded from the media store's album art URI for this album id, with the
        // placeholder drawable shown while it loads.
        Glide.with(getContext())
                .load(MusicUtil.getMediaStoreAlbumCoverUri(album.getId()))
                .placeholder(getContext().getResources().getDrawable(R.drawable.album_placeholder))
                .into(img_albumCover);

        lin_shuffleAllBtn.setOnClickListener(this);

        txt_albumTitle = view.findViewById(R.id.txt_albumTitle);
        txt_albumTitle.setText(album.getTitle());

        txt_songsCounter = view.findViewById(R.id.txt_songsCounter);
        // The count is looked up again from AlbumLoader by album id instead of taking the list
        // size.
        txt_songsCounter.setText(MusicUtil.getSongCountString(getContext(), AlbumLoader.getAlbum(getContext(), album.getId()).getSongCount()));

        txt_albumTimeDuration = view.findViewById(R.id.txt_albumTimeDuration);
        // album.songs holds no null placeholder; that goes into the adapter's copy below.
        txt_albumTimeDuration.setText(MusicUtil.getReadableDurationString(MusicUtil.getTotalDuration(getContext(), album.songs)));

        recyclerViewAlbumSongsList = view.findViewById(R.id.recyclerViewAlbumSongsList);

        // When there are at least two songs, a null is inserted at index 1 of a copy of the album's
        // list, so a view made again adds no second one. For example, [s0, s1, s2] shows as
        // [s0, null, s1, s2].
        List<Song> songs = new ArrayList<>(album.songs);
        if (songs.size()>=2)
            songs.add(1, null);

        songsAdapter = new AlbumSongListAdapter(getContext(), songs);
        songsAdapter.setOnAlbumSongListListener(this);

        // One column, so each row fills the full width, and view types 0 and 1 both take that
        // single span.
        GridLayoutManager manager=new GridLayoutManager(getContext(),1);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (songsAdapter.getItemViewType(position)) {
                    case 0:
                    case 1:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        recyclerViewAlbumSongsList.setLayoutManager(manager);
        recyclerViewAlbumSongsList.setAdapter(songsAdapter);

        // onChanged fires for notifyDataSetChanged, as in the play indicator receiver, but not for
        // notifyItemRemoved, so the empty check runs only on full refreshes. An empty adapter
        // finishes the host activity.
        songsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (songsAdapter.getItemCount() == 0) getActivity().finish();
            }
        });
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();

        // A list of exactly one song pops back to the previous screen once the media store no
        // longer has that song. Otherwise only the song whose menu was last opened is removed,
        // matched by reference, once the media store no longer has it, and the loop stops at the
        // first match.
        if(album.songs.size()!=1){
            for (int i = 0; i < album.songs.size(); i++) {
                // With no menu opened yet song is null and nothing is removed.
                if (song!=null) {
                    if (album.songs.get(i) == song && SongLoader.getSongFromPath(song.data, getContext()) == null) {
                        // Removal is by object, followed by notifying position i in the adapter
                        // and passing the same song to updateData.
                        album.songs.remove(song);
                        songsAdapter.notifyItemRemoved(i);
                        songsAdapter.updateData(song);
                        break;
                    }
                }
            }
        } else if (SongLoader.getSongFromPath(album.songs.get(0).data, getContext()) == null) {
            // Pops the top back-stack entry, returning to the screen this list was opened from.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSongOptionMenuClick(View view, Song song) {
        Log.e(TAG, "onSongOptionMenuClick: ");
        // The song is kept so onMediaStoreChanged can remove it once a delete is reported.
        this.song=song;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);

        popupMenu.inflate(R.menu.menu_item_song);
        // Most actions return true right away; go-to-artist and go-to-album break out and reach
        // the closing return true, and unknown ids return false.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.action_add_to_current_playing:
                    MusicPlayerRemote.enqueue(song);
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(song);
                    return true;
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(song).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_go_to_artist:
                    NavigationUtil.goToArtist(getActivity(), song.artistId);
                    break;
                case R.id.action_go_to_album:
                    break;
                case R.id.action_share:
                    getActivity().startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(song, getActivity()), null));
                    return true;
                case R.id.action_tag_editor:
                    Intent intent=new Intent(getContext(), SongTagEditorActivity.class);
                    // The tag editor gets the song id, plus the palette color only when the host
                    // activity implements PaletteColorHolder.
                    intent.putExtra("extra_id", song.id);
                    if (getActivity() instanceof PaletteColorHolder)
                        intent.putExtra("extra_palette", ((PaletteColorHolder) getActivity()).getPaletteColor());
                    getActivity().startActivity(intent);
                    return true;
                case R.id.action_details:
                    SongDetailDialog.create(song).show(getActivity().getSupportFragmentManager(), "SONG_DETAILS");
                    return true;
                case R.id.action_set_as_ringtone:
                    // When RingtoneManager.requiresDialog is true only its dialog is shown, and
                    // the ringtone is not set in that call.
                    if (RingtoneManager.requiresDialog(getActivity())) {
                        RingtoneManager.showDialog(getActivity());
                    } else {
                        new RingtoneManager().setRingtone(getActivity(), song.id);
                    }
                    return true;
                case R.id.action_delete_from_device:
                    DeleteSongsDialog.create(song).show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                default:
                    return false;
            }
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 111111 show a toast; any other code is left to the super
        // call alone.
        if (requestCode==111111) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), "Done...!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Failed...!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_shuffleAllBtn:
                // Shuffles album.songs, the list without the null placeholder that only the
                // adapter's copy holds.
                MusicPlayerRemote.openAndShuffleQueue(album.songs,true);
                break;
        }
    }

}
