/*
 * Lists songs so the user can pick one to cut. Each row shows album art, the title and a song info
 * line, and a tap opens CutterActivity with that song serialized to JSON under the "song" extra.
 * It also gives fast-scroll section labels that follow the song sort order stored in preferences,
 * and it reports each song's id as the row's item id.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.cutter.CutterActivity;
import com.music.player.audiomp3.music.glide.MusicColoredTarget;
import com.music.player.audiomp3.music.glide.SongGlideRequest;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class Mp3CutterAdapter extends RecyclerView.Adapter<Mp3CutterAdapter.Mp3CutterViewHolder> implements FastScrollRecyclerView.SectionedAdapter{
    Context mContext;
    List<Song> mDataSet;
    public Mp3CutterAdapter(Context context, List<Song> dataSet){
        mContext=context;
        // The list is kept by reference and must not be null, since getItemCount calls size on it.
        mDataSet=dataSet;
    }

    @NonNull
    @Override
    public Mp3CutterAdapter.Mp3CutterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.layout_mp3_cutter_list,parent,false);
        return new Mp3CutterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Mp3CutterAdapter.Mp3CutterViewHolder holder, int position) {
        // Album art goes into the image view; the color callback is empty, so the palette is
        // unused.
        SongGlideRequest.Builder.from(Glide.with(mContext), mDataSet.get(position))
                .checkIgnoreMediaStore(mContext)
                .generatePalette(mContext).build()
                .into(new MusicColoredTarget(holder.imageView) {
                    @Override
                    public void onColorReady(int color) {

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }
                });
        holder.txt_title.setText(mDataSet.get(position).title);
        holder.txt_text.setText(MusicUtil.getSongInfoString(mDataSet.get(position)));

        // The position is captured at bind time, and the activity receives a JSON copy of that
        // song rather than the object.
        holder.lin_item.setOnClickListener((v)->{
                Intent intent=new Intent(mContext,CutterActivity.class);
                intent.putExtra("song",new Gson().toJson(mDataSet.get(position)));
                mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        if(mDataSet.size()>0){
            return mDataSet.size();
        }
        return 0;
    }

    public class Mp3CutterViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView txt_title,txt_text;
        LinearLayout lin_item;
        public Mp3CutterViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.image);
            txt_title=itemView.findViewById(R.id.txt_title);
            txt_text=itemView.findViewById(R.id.txt_text);
            lin_item=itemView.findViewById(R.id.lin_item);
        }
    }

    @Override
    public String getSectionName(int position) {
        String sectionName = null;
        switch (PreferenceUtil.getInstance(mContext).getSongSortOrder()) {
            case "title_key":
            case "title_key DESC":
                sectionName = mDataSet.get(position).title;
                break;
            case "album_key":
                sectionName = mDataSet.get(position).albumName;
                break;
            case "artist_key":
                sectionName = mDataSet.get(position).artistName;
                break;
            case "year DESC":
                return MusicUtil.getYearString(mDataSet.get(position).year);
        }

        return MusicUtil.getSectionName(sectionName);
    }
    @Override
    public long getItemId(int position) {
        // The song id serves as the item id.
        return mDataSet.get(position).id;
    }

}
