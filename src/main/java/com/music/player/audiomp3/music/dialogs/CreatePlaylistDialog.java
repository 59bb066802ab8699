/*
 * Asks for a playlist name, creates the playlist if no playlist of that name exists, and then adds
 * any songs passed to create. Songs travel in the fragment arguments under SONGS, and an empty
 * list means only the playlist is made. The name check, creation and song insertion all run inside
 * the input callback, in that order, because insertion needs the new playlist's id.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.PlaylistsUtil;

import java.util.ArrayList;
import java.util.List;

public class CreatePlaylistDialog extends DialogFragment {
    private static final String SONGS = "songs";

    public static CreatePlaylistDialog create() {
        // The cast picks the single-song overload, which turns the null into an empty list.
        return create((Song) null);
    }

    public static CreatePlaylistDialog create(Song song) {
        List<Song> list = new ArrayList<>();
        if (song != null) {
            list.add(song);
        }
        return create(list);
    }

    public static CreatePlaylistDialog create(List<Song> songs) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SONGS, new ArrayList<>(songs));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.new_playlist_title)
                .positiveText(R.string.create_action)
                .negativeText(android.R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .input(R.string.playlist_name_empty, 0, false, (dialog, input) -> {
                    // The callback can fire after the fragment has left its activity, and every
                    // PlaylistsUtil call below is given the activity as its context.
                    if (getActivity() == null) {
                        return;
                    }
                    // check if playlist with that name exists
                    String playlistName = input.toString().trim();
                    // A name that is empty after trimming, such as "   ", is ignored with no
                    // feedback.
                    if (!playlistName.isEmpty()) {
                        if (!PlaylistsUtil.doesPlaylistExist(getActivity(), playlistName)) {
                            long playlistId = PlaylistsUtil.createPlaylist(getActivity(), playlistName);

                            // The activity is checked again after creation, before the arguments
                            // are read and the songs are added.
                            if (getActivity() != null) {
                                // the user just created a playlist
                                List<Song> playlistSongs = getArguments().getParcelableArrayList(SONGS);
                                // This is skipped for the no-song factory, so an empty list never
                                // reaches addToPlaylist.
                                if (playlistSongs != null && !playlistSongs.isEmpty()) {
                                    PlaylistsUtil.addToPlaylist(getActivity(), playlistSongs, playlistId, true);
                                }
                            }
                        } else {
                            // A duplicate name only shows a toast containing that name, and
                            // nothing is created.
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.playlist_exists, playlistName), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build();
    }
}
