/*
 * Builds a button-less dialog under a fixed title that holds an inflated radio-group layout. The
 * class also has a helper that writes category visibility to preferences only when at least one
 * category is visible. It saves the adapter's categories into the instance state when an adapter
 * exists.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.CategoryInfo;
import com.music.player.audiomp3.music.ui.adapter.CategoryInfoAdapter;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for choosing the last added playlist interval
 */
public class LastAddedPlaylistIntervalDialog extends DialogFragment {

    private static final String TAG = "LastAddedPlaylistIntervalDialog";
    private CategoryInfoAdapter adapter;

    public static LastAddedPlaylistIntervalDialog newInstance() {
        return new LastAddedPlaylistIntervalDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with a null parent because MaterialDialog's customView attaches it. The false
        // passed there means the view is not wrapped in a scroll view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_lasr_added_playlist_interval, null);
        RadioGroup lastAddedPlaylistIntervar = view.findViewById(R.id.radioGroupLastAddedPlaylistInterval);
        lastAddedPlaylistIntervar.setOnCheckedChangeListener((radioGroup, i) -> {


        });
        return new MaterialDialog.Builder(getContext())
                .title("Last added playlist interval")
                .customView(view, false)
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass state is saved first. The categories are then added under
        // "library_categories" as an ArrayList, the type the Bundle call requires.
        super.onSaveInstanceState(outState);
        // the adapter is never set up in this dialog
        if (adapter != null) {
            outState.putParcelableArrayList("library_categories", new ArrayList<>(adapter.getCategoryInfos()));
        }
    }

    private void updateCategories(List<CategoryInfo> newCategoryInfos) {
        // Refuses to store a configuration with zero visible categories, which leaves the saved
        // preference unchanged.
        if (getSelected(newCategoryInfos) == 0) {
            return;
        }

        PreferenceUtil.getInstance(getContext()).setLibraryCategoryInfos(newCategoryInfos);

    }

    /**
     * Counts the visible entries: three categories with two visible return 2, and an empty list
     * returns 0.
     */
    private int getSelected(List<CategoryInfo> infos) {
        int selected = 0;
        for (CategoryInfo categoryInfo : infos) {
            if (categoryInfo.visible) {
                selected += 1;
            }
        }
        return selected;
    }
}
