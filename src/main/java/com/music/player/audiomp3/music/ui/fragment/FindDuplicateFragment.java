/*
 * Loads every song on the device through a loader, then scans that list on a background task for
 * songs that share a hash code and shows only those in a song list. Until the scan ends, a wave
 * progress view fills the screen, and each duplicate found pushes a percentage to it. One second
 * after the scan, the wave layout is hidden and the recycler view gets an adapter over the
 * duplicates. A broadcast receiver is registered in onCreateView and unregistered in onDestroy.
 * While registered, it redraws that adapter whenever the play-song indicator broadcast arrives.
 */
package com.music.player.audiomp3.music.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.reciver.UpdatePlaySongIndicatorReciver;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.music.player.audiomp3.music.view.WaveLoadingView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FindDuplicateFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>> {

    /**
     * Identifies this fragment's loader to its LoaderManager. initLoader reuses a loader already
     * running under this id instead of starting a new one.
     */
    private static final int LOADER_ID = 19;
    private final String TAG = getClass().getSimpleName();
    SongAdapter adapter;
    WaveLoadingView mWaveLoadingView;
    FastScrollRecyclerView recyclerView;
    RelativeLayout rel_waveViewLayout;

    public static Fragment newInstance() {
        return new FindDuplicateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_duplicate, container, false);
        initView(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Find Duplicate");
        getActivity().registerReceiver(updatePlaySongIndicatorReciver, new IntentFilter("update_plaY_song_indicator_broadcast"));

        return view;
    }

    /**
     * Lets the base receiver handle the broadcast first, then redraws every row of the duplicate
     * list.
     */
    UpdatePlaySongIndicatorReciver updatePlaySongIndicatorReciver = new UpdatePlaySongIndicatorReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // The adapter only exists once the duplicate scan has finished
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updatePlaySongIndicatorReciver);
    }

    private void initView(View view) {
        rel_waveViewLayout = view.findViewById(R.id.rel_waveViewLayout);
        rel_waveViewLayout.setVisibility(View.VISIBLE);
        mWaveLoadingView = view.findViewById(R.id.waveLoadingView);
        mWaveLoadingView.startAnimation();
        // The wave starts full at 100 and drains as the scan advances, because onProgressUpdate
        // sets it to 100 minus the percent done.
        mWaveLoadingView.setProgressValue(100);
        mWaveLoadingView.setTopTitle("Scanning...");
        mWaveLoadingView.setCenterTitle("");
        mWaveLoadingView.setBottomTitle("0%");
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (PreferenceUtil.getInstance(getActivity()).getThemeName() != null) {
            getActivity().setTheme(Util.getTheme(PreferenceUtil.getInstance(getActivity()).getThemeName()));
        }
        // Starts loading the songs once the theme is applied. The result arrives in
        // onLoadFinished, which hands it straight to the duplicate scan.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new AsyncSongsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> data) {
        new findDuplicateSongAsyncTask().execute(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        loader.reset();
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    private static class AsyncSongsLoader extends WrappedAsyncTaskLoader<List<Song>> {
        public AsyncSongsLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
            return SongLoader.getAllSongs(getContext());
        }
    }

    /**
     * Compares every song with every song, itself included, by hashCode, so n songs cost n squared
     * comparisons. The list it returns is built on the worker thread and only read on the main
     * thread in onPostExecute.
     */
    private class findDuplicateSongAsyncTask extends AsyncTask<List<Song>, Integer, List<Song>> {

        /**
         * Counts how many songs seen so far share the outer song's hash. It is reset for each
         * outer song, and comparing a song with itself counts as one.
         */
        int match = 0;


        @Override
        protected List<Song> doInBackground(List<Song>... lists) {
            List<Song> result = new ArrayList<>();
            // i runs from 1 to size, so the outer song is at i - 1. Take [A, B, A2], where A and
            // A2 hash alike. At i = 1, A counts at j = 0, A2 reaches 2 at j = 2, and A is added.
            // At i = 3 the same steps add A2, so every copy is listed, each exactly once.
            for (int i = 1; i <= lists[0].size(); i++) {
                int finalI = i;
                match = 0;
                for (int j = 0; j < lists[0].size(); j++) {
                    int finalJ = j;
                    int finalMatch = lists[0].get(finalI - 1).hashCode() == lists[0].get(finalJ).hashCode() ? ++match : match;
                    // The first copy found besides the song itself lists the song once, here on the
                    // scan thread, so the result is complete when onPostExecute gets it.
                    if (finalMatch == 2 && lists[0].get(finalI - 1).hashCode() == lists[0].get(finalJ).hashCode()) {
                        Log.e(TAG, "doInBackground: " + lists[0].get(finalI - 1).id + " === " + lists[0].get(finalJ).id);
                        result.add(lists[0].get(finalI - 1));
                        // Progress is the share of outer songs passed: with 3 songs and i = 3 it
                        // is 100. It is published only when a duplicate is added, so the wave
                        // jumps rather than rising steadily.
                        publishProgress((finalI * 100) / lists[0].size());
                    }
                    // Posts one delayed runnable to the main thread for each pair compared. Those
                    // whose pair shares a hash show the outer song's title in the wave's center
                    // 800 ms later.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (lists[0].get(finalI - 1).hashCode() == lists[0].get(finalJ).hashCode()) {
                            mWaveLoadingView.setCenterTitle(lists[0].get(finalI - 1).title);
                        }
                    }, 800);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The wave level is the inverse of progress: 40 percent done leaves the wave at 60.
            mWaveLoadingView.setProgressValue(100 - values[0]);
            mWaveLoadingView.setBottomTitle(values[0] + " %");
        }

        @Override
        protected void onPostExecute(List<Song> duplicates) {
            super.onPostExecute(duplicates);
            Log.e(TAG, "onPostExecute: " + duplicates.size());
            // The adapter is only created inside this delayed block, so until it runs the receiver
            // has nothing to refresh.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                rel_waveViewLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new SongAdapter((AppCompatActivity) getActivity(), duplicates, R.layout.fragment_song, true);
                recyclerView.setAdapter(adapter);
            }, 1000);
        }
    }
}
