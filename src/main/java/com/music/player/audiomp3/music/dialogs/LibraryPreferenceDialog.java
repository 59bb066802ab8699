/*
 * Shows the library categories in an editable list inside a material dialog. The list comes from
 * preferences, or from the saved state after the dialog is recreated. Edits stay in the adapter
 * until OK writes them back to preferences. OK writes nothing when no category is left visible.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.model.CategoryInfo;
import com.music.player.audiomp3.music.ui.adapter.CategoryInfoAdapter;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for choosing which library tabs are shown; OK saves them.
 */
public class LibraryPreferenceDialog extends DialogFragment {

    private CategoryInfoAdapter adapter;

    public static LibraryPreferenceDialog newInstance() {
        return new LibraryPreferenceDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // After recreation the saved list, with its unsaved edits, takes the place of the stored
        // preferences.
        List<CategoryInfo> categoryInfos = savedInstanceState != null
                ? savedInstanceState.getParcelableArrayList("library_categories")
                : PreferenceUtil.getInstance(getContext()).getLibraryCategoryInfos();
        adapter = new CategoryInfoAdapter(categoryInfos);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return new MaterialDialog.Builder(getContext())
                .title("Library order")
                .customView(recyclerView, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, which) -> updateCategories(adapter.getCategoryInfos()))
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList takes an ArrayList, so the adapter's list is copied into one.
        outState.putParcelableArrayList("library_categories", new ArrayList<>(adapter.getCategoryInfos()));
    }

    private void updateCategories(List<CategoryInfo> newCategoryInfos) {
        // With no visible category, OK closes the dialog without saving, so at least one tab
        // always stays shown.
        if (getSelected(newCategoryInfos) == 0) {
            return;
        }

        PreferenceUtil.getInstance(getContext()).setLibraryCategoryInfos(newCategoryInfos);
    }

    /**
     * Counts visible entries; an empty list gives 0.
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
