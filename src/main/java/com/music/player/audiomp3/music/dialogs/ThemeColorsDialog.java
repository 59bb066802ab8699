/*
 * Shows a grid of theme colors taken from a string-array resource and restarts the app with the
 * theme the user taps. onCreateDialog inflates the layout, hands the colors to a
 * ThemeColorsAdapter in a five-column grid and registers this dialog as the adapter's listener.
 * The adapter then calls onThemeChange with the tapped position, which becomes the stored theme
 * name. updateCategories and getSelected save a library category list only when at least one
 * category in it is visible.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.CategoryInfo;
import com.music.player.audiomp3.music.theme.ThemeColorsAdapter;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.Arrays;
import java.util.List;

public class ThemeColorsDialog extends DialogFragment implements ThemeColorsAdapter.OnThemeChangeListener {

    private static final String TAG = "LastAddedPlaylistIntervalDialog";
    private ThemeColorsAdapter adapter;

    public static ThemeColorsDialog newInstance() {
        return new ThemeColorsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_theme, null);

        // The array order fixes each color's position, and that position alone picks the theme
        // name saved later.
        String[] colours = getResources().getStringArray(R.array.colorsarray);
        List<String> colourList = Arrays.asList(colours);
        adapter = new ThemeColorsAdapter(getContext(), colourList);
        RecyclerView recyclerView = customView.findViewById(R.id.recyclerView);
        // Five columns per row, so twelve colors would lay out as rows of 5, 5 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),5));
        recyclerView.setAdapter(adapter);
        adapter.setOnThemeChangeListener(this);

        return new MaterialDialog.Builder(getContext())
                .title("Select a color")
                .customView(customView, false)
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A list with no visible category is dropped: three entries all hidden count as 0, and nothing
     * is saved.
     */
    private void updateCategories(List<CategoryInfo> categories) {
        if (getSelected(categories) == 0) {
            return;
        }

        PreferenceUtil.getInstance(getContext()).setLibraryCategoryInfos(categories);
    }

    private int getSelected(List<CategoryInfo> categories) {
        int selected = 0;
        for (CategoryInfo categoryInfo : categories) {
            if (categoryInfo.visible) {
                selected++;
            }
        }
        return selected;
    }

    @Override
    public void onThemeChange(String color, int position) {
        // Theme names are numbered from 1
        PreferenceUtil.getInstance(getActivity()).setThemeName("theme"+(position+1));
        ((MainActivity)getActivity()).restartApp();
        dismiss();
    }
}
