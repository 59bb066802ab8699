/*
 * Offers the existing playlists plus a leading "new playlist" entry, and adds the songs passed to
 * create to whichever playlist the user picks. The songs travel in the fragment arguments under
 * the "songs" key. Choosing the first entry passes them on to CreatePlaylistDialog instead.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.PlaylistLoader;
import com.music.player.audiomp3.music.model.Playlist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.PlaylistsUtil;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistDialog extends DialogFragment {

    /**
     * Wraps a single song in a one-element list so both factories share the same argument setup.
     */
    public static AddToPlaylistDialog create(Song song) {
        List<Song> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    public static AddToPlaylistDialog create(List<Song> songs) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle call only accepts that type.
        args.putParcelableArrayList("songs", new ArrayList<>(songs));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Loaded once when the dialog is built. The click handler indexes this same list, so a
        // title's position matches the playlist whose id is used.
        final List<Playlist> playlists = PlaylistLoader.getAllPlaylists(getActivity());
        // Slot 0 holds the new-playlist action and slot i holds playlists[i - 1], so two playlists
        // give an array of three entries.
        CharSequence[] titles = new CharSequence[playlists.size() + 1];
        titles[0] = getActivity().getResources().getString(R.string.action_new_playlist);
        for (int i = 1; i < titles.length; i++) {
            titles[i] = playlists.get(i - 1).name;
        }
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.add_playlist_title)
                .items(titles)
                .itemsCallback((dialog, itemView, which, text) -> {
                    ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");
                    //check if list is missing
                    if (songs == null) {
                        return;
                    }
                    if (which == 0) {
                        dialog.dismiss();
                        CreatePlaylistDialog.create(songs).show(getActivity().getSupportFragmentManager(), "ADD_TO_PLAYLIST");
                    } else {
                        dialog.dismiss();
                        // Shifts back by one to skip the action entry: picking which = 2 adds the
                        // songs to playlists.get(1).
                        PlaylistsUtil.addToPlaylist(getActivity(), songs, playlists.get(which - 1).id, true);
                    }
                }).build();
    }
}
