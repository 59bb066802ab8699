/*
 * Loads every song on the device in the background through a loader, sorts the songs by title and
 * lists them with the cutter adapter. The loader starts in onActivityCreated after the stored
 * theme is applied. Each time data arrives, onLoadFinished builds a new adapter over it.
 */
package com.music.player.audiomp3.music.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.Mp3CutterAdapter;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.Collections;
import java.util.List;

public class Mp3CutterFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks, LoaderManager.LoaderCallbacks<List<Song>> {

    /**
     * Loader id within this fragment's own LoaderManager. initLoader reuses an existing loader
     * with this id rather than querying again.
     */
    private static final int LOADER_ID = 18;
    FastScrollRecyclerView recyclerView;
    Mp3CutterAdapter adapter;

    public static Mp3CutterFragment newInstance() {
        return new Mp3CutterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mp3_cutter, container, false);
        init(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Mp3 Cutter");

        return view;
    }

    private void init(View view) {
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
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new AsyncSongsLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> data) {
        // Sorts the loaded list in place by title, ignoring case, so "apple" comes before
        // "Banana". A plain compareTo would put "Banana" first, because upper-case letters sort
        // before lower-case ones.
        Collections.sort(data, (o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
        // A new adapter replaces any previous one whenever the loader delivers data.
        adapter = new Mp3CutterAdapter(getContext(), data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        // Resets the loader, then redraws the list through the adapter built in onLoadFinished.
        loader.reset();
        adapter.notifyDataSetChanged();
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
            // Runs on the loader's worker thread, which keeps the song query off the main thread.
            return SongLoader.getAllSongs(getContext());
        }
    }
}
