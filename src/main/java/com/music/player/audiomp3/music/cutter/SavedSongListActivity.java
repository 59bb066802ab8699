/*
 * Shows the songs found in a fixed "Music Player" folder on external storage. onCreate applies the
 * saved theme, starts a loader and sets up the toolbar and a vertical RecyclerView. The loader
 * reads the folder on a background thread through SongLoader. onLoadFinished wraps the delivered
 * list in a SongAdapter attached to that RecyclerView, and onLoaderReset refreshes the adapter if
 * one was built.
 */
package com.music.player.audiomp3.music.cutter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedSongListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<Song>> {

    private static final String TAG = "SavedSongListActivity";

    private static final int LOADER_ID = 0x11;

    RecyclerView recyclerView;

    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated views pick it up; with no
        // saved theme name the activity keeps its default theme.
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }
        setContentView(R.layout.activity_saved_song_list);
        // The fixed LOADER_ID lets the LoaderManager hand back the same loader after a
        // configuration change instead of starting a new load.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // on the line before.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.rec_cutter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL,false));
        // Item changes never resize the RecyclerView itself, so layout can skip re-measuring it.
        recyclerView.setHasFixedSize(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {
        return new AsyncSongLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> list) {
        // Each delivered list gets a new adapter that replaces any earlier one.
        songAdapter = new SongAdapter(this, list, R.layout.fragment_song, true);
        recyclerView.setAdapter(songAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
        loader.reset();
        // The loader may be reset before it ever delivered a result
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigned only in onLoadFinished, so it stays null until the first list arrives.
     */
    SongAdapter songAdapter;

    /**
     * Being a static nested class, the loader keeps no reference to the activity and holds only
     * the application context passed from onCreateLoader.
     */
    private static class AsyncSongLoader extends WrappedAsyncTaskLoader<List<Song>> {

        private static final String TAG = "AsyncSongLoader";

        public AsyncSongLoader(Context context) {
            super(context);
        }

        @Override
        public List<Song> loadInBackground() {
          // The path is the external storage root plus a fixed subfolder, e.g. a root of
          // /storage/emulated/0 gives /storage/emulated/0/Music Player.
          String path =  Environment.getExternalStorageDirectory().toString()+"/Music Player";
         return   SongLoader.getLocalFolderSongList(getContext(),path);

        }

        private void getSongsForFiles(){
            List<Song> songList = new ArrayList<>();
            Log.e(TAG, "getSongsForFiles: " + Environment.getExternalStorageDirectory());
            String path = Environment.getExternalStorageDirectory().toString() + "/Music Player";
            File folder = new File(path);
            File files[] = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                Song song = SongLoader.getSongFromPath(files[i].getAbsolutePath(), getContext());
                songList.add(song);
            }


        }
    }
}
