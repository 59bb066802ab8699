/*
 * Lists the library categories as check boxes whose ticks write straight into each CategoryInfo's
 * visible flag. The caller reads the edited list back through getCategoryInfos.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.model.CategoryInfo;

import java.util.List;

/**
 * One check box per library tab, in the list's order: ticking it shows the tab.
 */
public class CategoryInfoAdapter extends RecyclerView.Adapter<CategoryInfoAdapter.ViewHolder> {

    private final List<CategoryInfo> categoryInfos;

    public CategoryInfoAdapter(List<CategoryInfo> categoryInfos) {
        this.categoryInfos = categoryInfos;
    }

    /**
     * This is the same list the adapter was built with, edited in place by the check boxes.
     */
    public List<CategoryInfo> getCategoryInfos() {
        return categoryInfos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(parent.getContext());
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoryInfo categoryInfo = categoryInfos.get(position);
        // The label is the enum name with underscores turned to spaces and everything after the
        // first letter lower-cased. For example, a constant FOO_BAR shows as "Foo bar".
        String name = categoryInfo.category.name().replace('_', ' ');
        // The old listener is removed first. Otherwise setChecked on a recycled box would fire the
        // listener of the item it showed before and overwrite that item's flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(name.charAt(0) + name.substring(1).toLowerCase());
        holder.checkBox.setChecked(categoryInfo.visible);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> categoryInfo.visible = isChecked);
    }

    @Override
    public int getItemCount() {
        return categoryInfos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
