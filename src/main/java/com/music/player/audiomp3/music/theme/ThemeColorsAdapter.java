/*
 * Draws the theme colour choices as a list of filled circles, one per "#RRGGBB" string, and tells
 * a listener which colour was tapped. The adapter reads the colour list it was given and does not
 * copy it, so it shows that list as it is at each bind. The listener can be set at any time and
 * may stay null.
 */
package com.music.player.audiomp3.music.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One round swatch per theme colour ("#RRGGBB"). A tap reports the colour and its position.
 */
public class ThemeColorsAdapter extends RecyclerView.Adapter<ThemeColorsAdapter.ViewHolder> {

    public interface OnThemeChangeListener {
        void onThemeChange(String color, int position);
    }

    private final Context mContext;
    private final List<String> mColours;
    private OnThemeChangeListener onThemeChangeListener;

    public ThemeColorsAdapter(Context context, List<String> colours) {
        mContext = context;
        mColours = colours;
    }

    public void setOnThemeChangeListener(OnThemeChangeListener onThemeChangeListener) {
        this.onThemeChangeListener = onThemeChangeListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The swatch is 48dp tall. On a 2.0-density screen that is 96px, and each margin is size /
        // 8 = 12px. The width fills the cell.
        int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
        View swatch = new View(mContext);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException for a string it can't read, so every
        // entry must be a valid colour string.
        circle.setColor(Color.parseColor(mColours.get(position)));
        holder.itemView.setBackground(circle);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row is bound, so it stays
            // right after the list changes. NO_POSITION, for a row that has been removed or is
            // waiting for layout, reports nothing.
            int pos = holder.getAdapterPosition();
            if (onThemeChangeListener != null && pos != RecyclerView.NO_POSITION) {
                onThemeChangeListener.onThemeChange(mColours.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mColours.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
