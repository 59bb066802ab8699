/*
 * Shows the current playing queue in a list wrapped for drag and drop, opened near the playing
 * song. setUpRecyclerView builds a PlayingQueueAdapter over MusicPlayerRemote's queue and
 * position, wraps it with a RecyclerViewDragDropManager, and attaches the manager once the wrapped
 * adapter is in place. Rows are redrawn both on play-indicator broadcasts, through a receiver
 * registered in onCreateView and unregistered in onDestroy, and on play-state changes. onPause
 * cancels any drag still in progress.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.adapter.PlayingQueueAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

public class DriveModePlayingQueueListFragment extends AbsMusicServiceFragment {


     RecyclerView recyclerView;
     PlayingQueueAdapter playingQueueAdapter;
     RecyclerViewDragDropManager recyclerViewDragDropManager;
     /**
      * The adapter actually set on the RecyclerView; playingQueueAdapter sits inside it and is the
      * one told about changes.
      */
     private RecyclerView.Adapter wrappedAdapter;
     private LinearLayoutManager layoutManager;

    public DriveModePlayingQueueListFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_drivemode_playing_queue, container, false);
        init(view);
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            playingQueueAdapter.notifyDataSetChanged();
        }
    };
    private void init(View view){
        recyclerView = view.findViewById(R.id.recyclerView);
        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        recyclerViewDragDropManager = new RecyclerViewDragDropManager();

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();


        // The queue and the playing position are read once, when the view is created.
        playingQueueAdapter = new PlayingQueueAdapter(
                (AppCompatActivity) getActivity(), MusicPlayerRemote.getPlayingQueue(),
                MusicPlayerRemote.getPosition(),
                R.layout.item_playing_queue_list,
                false,
                null);
        // Stable ids are turned on for the inner adapter before it is wrapped.
        playingQueueAdapter.setHasStableIds(true);


        wrappedAdapter = recyclerViewDragDropManager.createWrappedAdapter(playingQueueAdapter);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);


        // The manager is attached only after the layout manager, wrapped adapter and animator are
        // all set on the view.
        recyclerViewDragDropManager.attachRecyclerView(recyclerView);

        // Scrolls so the row after the playing one sits at the top with no offset; for example,
        // with position 4 the list opens with row 5 at the top.
        layoutManager.scrollToPositionWithOffset(MusicPlayerRemote.getPosition()+1 ,0);
    }


    @Override
    public void onPause() {

        // The null check covers a pause before setUpRecyclerView has run. Cancelling before
        // super.onPause leaves no drag half finished when the fragment pauses.
        if (recyclerViewDragDropManager != null) {
            recyclerViewDragDropManager.cancelDrag();
        }
        super.onPause();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        // Every row is redrawn on a play-state change, not only the playing one.
        playingQueueAdapter.notifyDataSetChanged();
    }
}
