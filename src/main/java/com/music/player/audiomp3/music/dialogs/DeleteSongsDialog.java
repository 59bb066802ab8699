/*
 * Confirms deletion of one or more songs and passes them all to MusicUtil.deleteSongs when the
 * positive button is pressed. The dialog text depends on the size of the list read from the
 * fragment arguments: several songs get a plural message with the count, and a single song gets a
 * message with its title.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteSongsDialog extends DialogFragment {

    public static DeleteSongsDialog create(Song song) {
        List<Song> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    public static DeleteSongsDialog create(List<Song> songs) {
        DeleteSongsDialog dialog = new DeleteSongsDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", new ArrayList<>(songs));
        dialog.setArguments(args);
        return dialog;
    }

    public interface UpdateDeletedItemListener {
        void onUpdateDeletedItems();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<Song> songs = getArguments().getParcelableArrayList("songs");
        @StringRes int title;
        Spanned content;
        // The list must hold at least one song, because a size of 1 falls to the else branch,
        // which reads songs.get(0). With three songs, the plural resource gets 3 both as the
        // quantity and as the format argument.
        if (songs.size() > 1) {
            title = R.string.delete_songs_title;
            // Html.fromHtml turns any HTML markup in the resource string into styled text.
            content = Html.fromHtml(getResources().getQuantityString(R.plurals.delete_x_songs, songs.size(), songs.size()));
        } else {
            title = R.string.delete_song_title;
            content = Html.fromHtml(getString(R.string.delete_song_x, songs.get(0).title));
        }
        return new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText(R.string.delete_action)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, which) -> {
                    // Deletion is skipped if the fragment is no longer attached, since deleteSongs
                    // is given the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    MusicUtil.deleteSongs(getActivity(), songs);
                })
                .build();
    }
}
