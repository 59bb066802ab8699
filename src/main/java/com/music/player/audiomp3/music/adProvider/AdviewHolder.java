package com.music.player.audiomp3.music.adProvider;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;

/**
 * The ad row of the lists, a view inflated from R.layout.layout_native_ad.
 */
public class AdviewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout relativeLayout;

    public AdviewHolder(@NonNull View itemView) {
        super(itemView);
        relativeLayout = itemView.findViewById(R.id.relativeLayout);
    }
}
