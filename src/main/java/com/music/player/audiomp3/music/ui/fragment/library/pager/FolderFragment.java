/*
 * Browses device storage one directory at a time, listing subdirectories and audio files that
 * MediaStore knows about, and lets the user play, queue, share, delete or add them to playlists.
 * onCreateView sets the root as currentPath and pushes it as the first entry of pathHeaderList.
 * onActivityCreated starts AsyncTaskFolderLoader, which lists currentPath on a background thread,
 * and onLoadFinished hands the result to FolderAdapter. Entering a directory pushes a header, and
 * the back key or back button pops one; each reloads through restartLoader after currentPath
 * changes. A long press opens an action mode whose selection lives in the Folder objects of
 * folderList, and getSelectedSongs gathers their songs for the menu actions.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.StorageSelectDialog;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.loader.GenreLoader;
import com.music.player.audiomp3.music.model.Folder;
import com.music.player.audiomp3.music.model.FolderHeader;
import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.adapter.FolderAdapter;
import com.music.player.audiomp3.music.ui.adapter.GenresAdapter;
import com.music.player.audiomp3.music.utils.FileUtil;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.WrappedAsyncTaskLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as the screen, the loader callback for the directory listing, the row listener for
 * FolderAdapter and the genre-row listener, so every user action arrives through one of these
 * callbacks.
 */
public class FolderFragment extends AbsMusicServiceFragment implements MainActivity.MainActivityFragmentCallbacks
        , LoaderManager.LoaderCallbacks<List<Folder>>, GenresAdapter.OnGenresItemListener, StorageSelectDialog.OnDirSelectListener, FolderAdapter.FolderItemListener, View.OnClickListener {

    /**
     * Any broadcast with this action finishes the open action mode; the receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    public static final String BROADCAST_CLOSE_ACTION_MODE = "broadcast_close_action_mode";
    private static final String TAG = "AlbumFragment";
    /**
     * The same id is passed to initLoader and to every restartLoader, so each restart replaces the
     * previous directory load instead of running a second one beside it.
     */
    private static final int LOADER_ID = 6;
    View view;
    FastScrollRecyclerView recyclerView;
    FolderAdapter adapter;
    OnSongListListener onSongListListener;
    ProgressBar progressBar;
    List<Song>selectedDataSet=new ArrayList<>();
    /**
     * The directory the loader lists. It is read only when onCreateLoader builds a loader, so it
     * must be changed before restartLoader is called.
     */
    private File currentPath;
    /**
     * Stack of visited directories with the root at index 0 and the shown directory last. A size
     * of 0 or 1 means back has nothing left to pop.
     */
    private ArrayList<FolderHeader> pathHeaderList = new ArrayList<>();
    LinearLayout lin_FolderBackButtonLayout;
    TextView tvFolderName;
    /**
     * Rows shown by the adapter, including the null placeholder at index 1. Each Folder carries
     * its own selection flag, so selection is lost whenever this list is rebuilt from a new load.
     */
    private List<Folder> folderList=new ArrayList<>();
    /**
     * True while the action mode is open. It turns a row click into a selection toggle and makes
     * the back key clear the selection instead of leaving the directory.
     */
    private boolean isItemSelected;

    private ActionMode actionMode;
    /**
     * Only isGrid gets the initializer, so isSelectAll starts false. setMoreOptions recomputes
     * isSelectAll after every selection change, and the check action reads it.
     */
    private boolean isSelectAll , isGrid =true;
    /**
     * Menu of the open action mode, assigned in onCreateActionMode. setMoreOptions dereferences it
     * to swap the check icon, so an action mode must have been created before any selection
     * update.
     */
    private Menu actionMenu;
    private ActionModeCallback actionModeCallback;
    /**
     * Finishing the mode also runs onDestroyActionMode, which clears every selection flag and
     * resets isItemSelected.
     */
    BroadcastReceiver actionModeCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(BROADCAST_CLOSE_ACTION_MODE)) {
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }

            }
        }
    };
    /**
     * The framework uses the public no-argument constructor when it recreates a fragment, and on
     * that path onSongListListener stays null.
     */
    public FolderFragment() {
    }

    public FolderFragment(OnSongListListener onSongListListener) {
        this.onSongListListener = onSongListListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        view = inflater.inflate(R.layout.fragment_folder, container, false);

        /*SETTING ROOT FOLDER*/
        currentPath = new File(FileUtil.getStoragePath());
        Log.e(TAG, "onCreateView: currentPath===> "+currentPath );
        // The root header is created already selected, and it is the bottom of the stack that back
        // navigation never pops.
        pathHeaderList.add(new FolderHeader(currentPath.getName(), currentPath.getAbsolutePath(), "", true));

        tvFolderName=view.findViewById(R.id.tvFolderName);
        lin_FolderBackButtonLayout = view.findViewById(R.id.lin_FolderBackButtonLayout);
        // Clicks on the back layout go to onClick, which pops one directory in the same way as the
        // back key.
        lin_FolderBackButtonLayout.setOnClickListener(this);


        progressBar=view.findViewById(R.id.progressBar);
        // The spinner stays visible until onLoadFinished receives a non-null list.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView=view.findViewById(R.id.recyclerViewAlbum);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);

        adapter = new FolderAdapter(getActivity(), false);

        // folderList is replaced by a new list in onCreateLoader and in onLoadFinished, so each
        // replacement is handed to the adapter again.
        adapter.setFolderList(folderList);
        adapter.setFolderItemListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Created once and reused by every startActionMode call in enableActionMode.
        actionModeCallback = new ActionModeCallback();

        return view;
    }

    /**
     * Maps a storage name, compared case-insensitively, to an index in getStorageDirectories:
     * "InternalStorage" gives index 0, "ExternalStorage" index 1 and "UsbStorage" index 2. A
     * missing index, an unknown name or an empty list returns "". For example, with two
     * directories, "UsbStorage" returns "". A null storageName throws inside the try and also
     * returns "".
     */
    public static String StoragePath(Context context, String storageName) {

        String path = "";
        List<String> listStorageDirectories = getStorageDirectories(context);
        if (listStorageDirectories.size() <= 0) {
            return "";
        }
        try {
            if (storageName.equalsIgnoreCase("InternalStorage")) {
                path = listStorageDirectories.get(0);
            } else if (storageName.equalsIgnoreCase("ExternalStorage")) {
                if (listStorageDirectories.size() > 1) {
                    path = listStorageDirectories.get(1);
                }
            } else if (storageName.equalsIgnoreCase("UsbStorage") && listStorageDirectories.size() > 2) {
                path = listStorageDirectories.get(2);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Gathers candidate storage roots, first from the EXTERNAL_STORAGE, SECONDARY_STORAGE and
     * EMULATED_STORAGE_TARGET environment variables, then from the app's external files
     * directories. On API 23 and above the environment-based entries are discarded, so only the
     * second source counts there.
     */
    public static List<String> getStorageDirectories(Context context) {
        Pattern DIR_SEPARATOR = Pattern.compile("/");
        final List<String> rv = new ArrayList<>();
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        // Without an emulated target, the primary root is EXTERNAL_STORAGE, or the fixed fallback
        // path when that variable is empty too.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (TextUtils.isEmpty(rawExternalStorage)) {
                rv.add("/storage/sdcard0");
            } else {
                rv.add(rawExternalStorage);
            }
        } else {
            String rawUserId = "";
            // On API 17 and above, the last segment of the external storage path is taken as a
            // user id when it parses as an integer. For example, a path ending in "/0" makes the
            // entry the target followed by "/0"; a non-numeric ending adds the target alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String[] folders = DIR_SEPARATOR.split(Environment.getExternalStorageDirectory().getAbsolutePath());
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    // The parsed value is discarded; the call only tests whether the segment is
                    // numeric.
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException e) {
                }
                if (isDigit) {
                    rawUserId = lastFolder;
                }
            }
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // SECONDARY_STORAGE may hold several roots joined by File.pathSeparator, and each
            // piece is appended in order.
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(rv, rawSecondaryStorages);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rv.clear();
        }
        // On API 19 and above, each volume root from getExtSdCardPathsForActivity is added only if
        // it is not already listed and is a readable directory. Because the primary volume's files
        // directory comes first, index 0 is normally internal storage, which StoragePath relies
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (String path : getExtSdCardPathsForActivity(context)) {
                File file = new File(path);
                if (!rv.contains(path) && canListFiles(file)) {
                    rv.add(path);
                }
            }
        }
        return rv;
    }


    /**
     * True only for a readable directory. Any exception from the checks, such as a
     * SecurityException, counts as false.
     */
    public static boolean canListFiles(File f) {
        try {
            if (f.canRead() && f.isDirectory()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExtSdCardPathsForActivity(Context context) {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("FileUtils", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // Canonicalizing resolves symbolic links so that the same volume reached
                        // through two links compares equal. On IOException the uncanonicalized
                        // prefix is kept.
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                    }

                    paths.add(path);
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add("/storage/sdcard1");
        }

        return paths.toArray(new String[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered against the activity here and unregistered in onDestroy, so the two calls
        // stay paired over the fragment's life.
        getActivity().registerReceiver(actionModeCloseReceiver, new IntentFilter(BROADCAST_CLOSE_ACTION_MODE));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(actionModeCloseReceiver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id and its last result if one exists;
        // otherwise it calls onCreateLoader with the current currentPath.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        // The root view must be focusable and focused to receive key events through the
        // OnKeyListener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
                    // Only ACTION_DOWN is handled, so one back press pops one level and not two
                    // for the down and up events.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // While rows are selected, back only clears the selection. It then falls
                        // through to return false, so the event is not reported as consumed.
                        if (isItemSelected) {
                            UnSelectAll();
                        }else if(pathHeaderList.size()==0||pathHeaderList.size()==1){
                            return false;
                        }else{

                            // Pops the top directory. The loop writes each remaining header's
                            // title into tvFolderName, so the title left showing is the new top's,
                            // and a title of "0" displays as "...".
                            pathHeaderList.remove(pathHeaderList.size()-1);
                            folderList.clear();

                            for(int i=0;i<pathHeaderList.size();i++){
                                tvFolderName.setText(pathHeaderList.get(i).getTitle().equalsIgnoreCase("0")?"...":pathHeaderList.get(i).getTitle());
                                pathHeaderList.get(i).setSelected(false);
                            }

                            pathHeaderList.get(pathHeaderList.size()-1).setSelected(true);

                            // currentPath is taken from the new top before the restart, because
                            // onCreateLoader builds the loader from it.
                            currentPath=new File(pathHeaderList.get(pathHeaderList.size()-1).getFilePath());
                            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);

                            return true;
                        }
                    }
                    return false;
                }
        );
    }

    /**
     * For each selected non-null row, it uses the row's recursive storeSongList when present.
     * Otherwise it builds one Song from the row's path; that case covers file rows, because
     * getInnerSongs returns null when listFiles fails on a non-directory. The LinkedHashSet then
     * drops duplicates while keeping first-seen order: selecting folder A with [s1, s2] and the
     * file s2 gives [s1, s2]. Each call rescans the whole list.
     */
    private List<Song> getSelectedSongs() {
        List<Song>selectedSongList=new ArrayList<>();
        if(folderList!=null&&folderList.size()!=0) {
            for (int i = 0; i < folderList.size(); i++) {
                if (folderList.get(i) != null && folderList.get(i).isSelected()) {
                    if (folderList.get(i).getStoreSongList() == null) {
                        String path =folderList.get(i).getFolderPath();
                        selectedSongList.add(MusicUtil.getSongData(PreferenceUtil.getInstance(getActivity()).getSongSortOrder(), getActivity(), path));
                    } else {
                        selectedSongList.addAll(folderList.get(i).getStoreSongList());
                    }
                }
            }
        }
        LinkedHashSet<Song>hashSet=new LinkedHashSet<>(selectedSongList);
        return new ArrayList<>(hashSet);
    }

    @NonNull
    @Override
    public Loader<List<Folder>> onCreateLoader(int id, @Nullable Bundle args) {
        // Swaps in an empty list and refreshes the adapter so the previous directory's rows vanish
        // while the new one loads. The loader captures currentPath at this moment.
        progressBar.setVisibility(View.VISIBLE);
        folderList=new ArrayList<>();
        if (adapter != null) {
            adapter.setFolderList(folderList);
            adapter.notifyDataSetChanged();
        }
        return new AsyncTaskFolderLoader(getActivity(), currentPath);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Folder>> loader, List<Folder> folders) {
        // A null result means listFiles failed on the directory; the old list is kept and the
        // spinner stays visible.
        if (folders == null) {
            return;
        }
        if (folders != null && folders.size() >= 2) {
            // A null placeholder is inserted at index 1 whenever there are at least two entries,
            // so [A, B, C] becomes [A, null, B, C]. Every loop over folderList must skip nulls,
            // and positions reported by the adapter index this padded list. It goes into a copy,
            // so the loader's kept list, delivered again with a new view, stays as loaded.
            folders = new ArrayList<>(folders);
            folders.add(1, null);
        }
        progressBar.setVisibility(View.GONE);
        // folderList is always a fresh list, so the clear() in the back handlers never empties the
        // loader's kept result. The Folder objects are still shared with it, so their selection
        // flags carry over if the same result is delivered again.
        folderList=new ArrayList<>();
        folderList.addAll(folders);
        adapter.setFolderList(folderList);

    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Folder>> loader) {
        // Once the loader's data is gone, the adapter is refreshed so its views rebind from
        // folderList.
        loader.reset();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickGenreItem(Genre genre, int position) {
        Util.sendBroadcast(getContext(), genre, 6);
    }

    @Override
    public void onClickGenreOptionMenu(Genre genre, int position, ImageView imageView) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), imageView);
        popupMenu.inflate(R.menu.menu_album_more_option);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(GenreLoader.getSongs(getContext(), genre.id).get(position))
                            .show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;

                case R.id.action_play:
                    MusicPlayerRemote.openQueue(GenreLoader.getSongs(getContext(), genre.id), position, true);

                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(GenreLoader.getSongs(getContext(), genre.id).get(position));
                    return true;

                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(GenreLoader.getSongs(getContext(), genre.id).get(position));
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(GenreLoader.getSongs(getContext(), genre.id).get(position))
                            .show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                case R.id.action_share:
                    Intent intent = MusicUtil.createShareSongFileIntent(GenreLoader.getSongs(getContext(), genre.id).get(position), getActivity());
                    getActivity().startActivity(Intent.createChooser(intent, null));
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }
    @Override
    public void onLongClickGenreOptionMenu(Genre genre, int position, ImageView imageView) {

    }
    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }
    private void setItemDecoration() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }
    @Override
    public void onItemClicked(int position, Pair<View, String>[] dualPairs) {
        if(isItemSelected){
            if(folderList.get(position).isSelected()){
                folderList.get(position).setSelected(false);
            }else{
                folderList.get(position).setSelected(true);
            }

            adapter.notifyItemChanged(position);
            setMoreOptions();
        }else {
            goToFolder(position);
        }
    }
    /**
     * A directory row other than "/" is pushed as a new selected header and loaded; "/" only shows
     * a toast. A file row queues its song list and starts playback.
     */
    private void goToFolder(int filePosition) {

        Folder fileModel = folderList.get(filePosition);
        File file = new File(fileModel.getFolderPath());
        // Only a directory that is entered becomes currentPath, so a reload lists the directory on
        // screen.

        if (currentPath != null) {

            if (file.isDirectory()) {
                // The title is set before the "/" check, so it changes even when the directory is
                // refused.
                tvFolderName.setText(fileModel.folderName);
                if (!file.getAbsolutePath().equals("/")) {
                    currentPath = file;

                    for(int i=0;i<pathHeaderList.size();i++) {
                        pathHeaderList.get(i).setSelected(false);
                    }
                    pathHeaderList.add(new FolderHeader(fileModel.getFolderName(), fileModel.getFolderPath(), "", true));

                    LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
                } else {
                    Toast.makeText(getContext(), "No directory found", Toast.LENGTH_SHORT).show();
                }
            } else {

                // The row's song list is the directory-wide list that the loader shares with every
                // row, so this in-place sort by title, ignoring case, reorders it for all rows.
                // The start index comes from FileUtil.getIndex, given the tapped file's path and
                // the sorted list.
                Collections.sort(fileModel.getSongList(), (a, b) -> a.title.compareToIgnoreCase(b.title));
                MusicPlayerRemote.openQueue(fileModel.getSongList(), FileUtil.getIndex(fileModel.getFolderPath(), fileModel.getSongList()), true);
            }
        }
    }
    /**
     * Counts non-null rows and selected rows. The check icon shows as filled and isSelectAll
     * becomes true only when the counts match. For example, 5 real rows (6 with the placeholder)
     * all selected give "5 selected" with a filled icon; 3 selected give a blank icon and "3
     * selected". An empty list gives 0 of 0, which counts as all selected.
     */
    private void setMoreOptions() {
        int count =0;
        int total =0;
        for(int i=0;i<folderList.size();i++){
            if(folderList.get(i)==null){
                continue;
            }
            total+=1;
            if(folderList.get(i).isSelected()){
                count+=1;
            }
        }
        if(count==total){
            actionMenu.findItem(R.id.action_check).setIcon(ContextCompat.getDrawable(getActivity(),R.drawable.ic_check_box_white_24dp));
            isSelectAll=true;
        }else{
            actionMenu.findItem(R.id.action_check).setIcon(ContextCompat.getDrawable(getActivity(),R.drawable.ic_check_box_blank_white_24dp));
            isSelectAll=false;
        }
        if(actionMode!=null){
            actionMode.setTitle(count+   " selected");
        }
    }

    /**
     * On an empty list nothing changes, and the icon and title are not updated either.
     */
    public void SelectAll(){
        if(folderList!=null&&folderList.size()!=0){
            for(int i=0;i<folderList.size();i++){
                if(folderList.get(i)!=null){
                    folderList.get(i).setSelected(true);
                }
            }
            adapter.notifyDataSetChanged();
            setMoreOptions();
        }
    }
    /**
     * Also runs from onDestroyActionMode and from the back key in selection mode. Through
     * setMoreOptions it needs actionMenu to have been set.
     */
    public void UnSelectAll(){
        if(folderList!=null&&folderList.size()!=0){
            for(int i=0;i<folderList.size();i++){
                if(folderList.get(i)!=null){
                    folderList.get(i).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
            setMoreOptions();
        }
    }
    @Override
    public void onItemLongClicked(int position) {
        enableActionMode(position);
    }

    @Override
    public void onItemOptionMenuClicked(int position, List<Song> folderSongs, AppCompatImageView ivOptionMenu) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), ivOptionMenu);
        popupMenu.inflate(R.menu.menu_album_more_option);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_add_to_playlist:
                    AddToPlaylistDialog.create(folderSongs)
                            .show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_play:
                    MusicPlayerRemote.openQueue(folderSongs, 0, true);
                    return true;
                case R.id.action_play_next:
                    MusicPlayerRemote.playNext(folderSongs);
                    return true;
                case R.id.action_add_to_queue:
                    MusicPlayerRemote.enqueue(folderSongs);
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(folderSongs)
                            .show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                case R.id.action_share:
                    Intent intent = MusicUtil.createShareAlbumFilesIntent(folderSongs, getActivity());
                    getActivity().startActivity(Intent.createChooser(intent, null));
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();

    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
    @Override
    public void onDirSelected(File file) {
    }
    private class loadFolders extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            getActivity();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(adapter);
            if (getActivity() != null) {
                setItemDecoration();
            }
            adapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lin_FolderBackButtonLayout) {
            if(pathHeaderList.size()==0||pathHeaderList.size()==1){
                return;
            }else {

                pathHeaderList.remove(pathHeaderList.size() - 1);
                folderList.clear();

                for (int i = 0; i < pathHeaderList.size(); i++) {
                    tvFolderName.setText(pathHeaderList.get(i).getTitle().equalsIgnoreCase("0") ? "..." : pathHeaderList.get(i).getTitle());
                    pathHeaderList.get(i).setSelected(false);
                }

                pathHeaderList.get(pathHeaderList.size() - 1).setSelected(true);

                currentPath = new File(pathHeaderList.get(pathHeaderList.size() - 1).getFilePath());

                LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);

            }
        }
    }
    /**
     * Starts an action mode only when none is open, so repeated long presses add to the same
     * selection. setMoreOptions then needs the actionMenu that onCreateActionMode assigns.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode =getActivity().startActionMode(actionModeCallback);
        }
        if(folderList!=null&&folderList.size()!=0){
            folderList.get(position).setSelected(true);
            adapter.notifyDataSetChanged();
            isItemSelected=true;
            setMoreOptions();
        }
    }

    /**
     * Menu actions for the current selection. Every action item except the check toggle finishes
     * the mode afterwards, which clears the selection through onDestroyActionMode.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
           // Kept so that setMoreOptions can swap the check item's icon.
           actionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_check:
                    // isSelectAll reflects the last setMoreOptions run, so the toggle selects all
                    // unless every row is already selected.
                    if(isSelectAll){
                        UnSelectAll();
                    }else{
                        SelectAll();
                    }

                    return true;
                case R.id.action_play:
                    // Every action checks for an empty selection and shows a toast instead. Play
                    // shuffles the selection with openAndShuffleQueue rather than keeping list
                    // order.
                    if(getSelectedSongs().size()!=0) {
                        MusicPlayerRemote.openAndShuffleQueue(getSelectedSongs(), true);
                    }else {
                        Toast.makeText(getContext(), getString(R.string.msg_nothing_to_play), Toast.LENGTH_SHORT).show();
                    }
                    mode.finish();
                    return true;

                case R.id.action_playNext:
                    if(getSelectedSongs().size()!=0) {
                        MusicPlayerRemote.playNext(getSelectedSongs());
                    }else {
                        Toast.makeText(getContext(), getString(R.string.msg_nothing_to_play), Toast.LENGTH_SHORT).show();
                    }
                    mode.finish();
                    return true;

                case R.id.action_addToQueue:
                    if(getSelectedSongs().size()!=0) {
                        MusicPlayerRemote.enqueue(getSelectedSongs());
                    }else {
                        Toast.makeText(getContext(), getString(R.string.msg_nothing_to_add_in_queue), Toast.LENGTH_SHORT).show();
                    }
                    mode.finish();
                    return true;

                case R.id.action_addToPlaylist:
                    if(getSelectedSongs().size()!=0) {
                        AddToPlaylistDialog.create(getSelectedSongs()).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                    }else {
                        Toast.makeText(getContext(), getString(R.string.msg_nothing_to_add_in_playlist), Toast.LENGTH_SHORT).show();
                    }
                    mode.finish();
                    return true;

                case R.id.action_delete:
                    if(getSelectedSongs().size()!=0) {
                        DeleteSongsDialog.create(getSelectedSongs())
                                .show(getActivity().getSupportFragmentManager(), "DELETE_SONGS");
                    }else {
                        Toast.makeText(getContext(), getString(R.string.msg_nothing_to_delete), Toast.LENGTH_SHORT).show();
                    }
                    mode.finish();
                    return true;
                case R.id.action_share:
                    if(getSelectedSongs().size()!=0) {
                        FileUtil.sendFiles(getActivity(), getSelectedSongs());
                    }else {
                        Toast.makeText(getContext(), getString(R.string.msg_nothing_to_share), Toast.LENGTH_SHORT).show();
                    }

                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears every row flag and resets actionMode and isItemSelected, so row clicks
            // navigate again.
            UnSelectAll();
            actionMode = null;
            isItemSelected=false;
        }
    }

    /**
     * Lists one directory on a background thread as Folder rows. Directory rows carry a recursive
     * song list, and file rows carry a Song built from MediaStore data.
     */
    public static class AsyncTaskFolderLoader extends WrappedAsyncTaskLoader<List<Folder>> {
        /**
         * Accumulator that getInnerSongs fills through all its recursive calls. It is replaced
         * before each row's scan so that rows do not share results.
         */
        List<Song>storeSongList=new ArrayList<>();
        /**
         * Matched with endsWith against the absolute path, so the match is case-sensitive.
         */
        public static final String[] fileExtensions = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".amr", ".flac"};
        private File dir;
        private Context context;

        public AsyncTaskFolderLoader(Context context, File dir) {
            super(context);
            this.context = context;
            this.dir = dir;
        }

        @Override
        public List<Folder> loadInBackground() {
            List<Folder> folderList = new ArrayList<>();
            // One list shared by every row of this load: each accepted file adds its Song, and the
            // same object goes to every row through setSongList. After the loop, every row sees
            // all files that were added. For example, a directory with a.mp3, b.mp3 and folder X
            // gives all three rows [a, b] in listFiles order.
            List<Song> songList = new ArrayList<>();
            if (PermissionChecker.checkCallingOrSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                FileExtensionFilter filter = new FileExtensionFilter(fileExtensions);
                if (dir != null) {
                    File[] files = dir.listFiles(filter);
                    if (files == null) {
                        return null;
                    } else {

                        for (File fileModel : files) {

                            Folder mFolder = new Folder();
                            // Only the path column is projected, because only the row count is
                            // used.
                            String DATA = MediaStore.Audio.AudioColumns.DATA;
                            String[] projection = new String[]{DATA};


                            // The pattern wraps the absolute path in %, a directory's ending in a
                            // separator, so a directory counts only the audio rows under it and
                            // not a sibling's whose name begins with its own. An entry with no
                            // matching rows is dropped, and the row count becomes the entry's song
                            // count. For example, 12 rows under ".../Music/" give a song count of
                            // 12.
                            Cursor c = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, DATA + " like ? ", new String[]{"%" + fileModel.getAbsolutePath() + (fileModel.isDirectory() ? File.separator : "") + "%"}, null);
                            if (c != null) {
                                int count = c.getCount();
                                if (count != 0) {

                                    // Only file rows add a Song; a directory row is represented by
                                    // its count and its recursive list.
                                    if (!fileModel.isDirectory()) {
                                        String path = fileModel.getAbsolutePath();
                                        songList.add(MusicUtil.getSongData(PreferenceUtil.getInstance(context).getSongSortOrder(), getContext(), path));
                                    }
                                    // Entries whose absolute path starts with "/d" are not listed,
                                    // although a file's Song has already been added to songList by
                                    // this point.
                                    if (!fileModel.getAbsolutePath().startsWith("/d")) {

                                        mFolder.setFolderPath(fileModel.getPath());
                                        mFolder.setFolderName(fileModel.getName());
                                        mFolder.setSongCount(count);
                                        // For a file, getInnerSongs returns null because listFiles
                                        // returns null on a non-directory, which getSelectedSongs
                                        // uses to tell file rows apart.
                                        storeSongList = new ArrayList<>();
                                        mFolder.setSongList(songList);
                                        mFolder.setStoreSongList(getInnerSongs(fileModel));
                                        folderList.add(mFolder);
                                    }
                                }

                            }
                            // The cursor is closed for every entry, including those with no
                            // matching rows.
                            if (c != null) {
                                c.close();
                            }
                        }


                        // directories first, then files, each by name
                        Collections.sort(folderList, (f1, f2) -> {
                            {
                                // Directory status is checked again on disk for each comparison; a
                                // path that has vanished counts as a file.
                                File mFile1 = new File(f1.getFolderPath());
                                File mFile2 = new File(f2.getFolderPath());
                                if (mFile1.isDirectory() && mFile2.isDirectory()) {
                                    return mFile1.getName().compareToIgnoreCase(mFile2.getName());
                                } else if (mFile1.isDirectory() && !mFile2.isDirectory()) {
                                    return -1;
                                } else if (!mFile1.isDirectory() && mFile2.isDirectory()) {
                                    return 1;
                                } else if (!mFile1.isDirectory() && !mFile2.isDirectory()) {
                                    return mFile1.getName().compareToIgnoreCase(mFile2.getName());
                                }
                                return 0;
                            }
                        });

                    }
                }

                return folderList;
            } else {
                Log.d("Folder", "Permission not granted");

                return Collections.emptyList();
            }
        }

        /**
         * Recursive calls append to the same storeSongList field and their return values are
         * ignored; the field is returned at the end. Songs that getSongData returns as null are
         * skipped. For example, X holding a.mp3 and Y/b.mp3 gives [a, b] in listing order, and an
         * unreadable subdirectory adds nothing.
         */
        private List<Song> getInnerSongs(File file) {
            FileExtensionFilter filter = new FileExtensionFilter(fileExtensions);
            File[] files = file.listFiles(filter);
            if (files == null) {
                return null;
            } else {
                for (File fileModel : files) {
                    if (fileModel.isDirectory()) {
                        getInnerSongs(fileModel);
                    } else {
                        String path = fileModel.getAbsolutePath();
                        Song song = MusicUtil.getSongData(PreferenceUtil.getInstance(context).getSongSortOrder(), getContext(), path);
                        if (song != null) {
                            storeSongList.add(song);
                        }

                    }
                }
            }
            return storeSongList;
        }

        /**
         * Shared by the listing and by the recursive scan, so both apply the same visibility and
         * extension rules.
         */
        private class FileExtensionFilter implements FilenameFilter {
            private String[] mExtensions;

            public FileExtensionFilter(String[] mExtensions) {
                this.mExtensions = mExtensions;
            }

            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                // Hidden, unreadable and dot-prefixed names are rejected first; ".nomedia" also
                // falls under the dot rule.
                if (file.isHidden() || !file.canRead() || file.getName().equals(".nomedia") || file.getName().startsWith(".")) {
                    return false;
                }

                // Any remaining directory is accepted without looking inside it; whether it holds
                // audio is decided later by the MediaStore count.
                if (file.isDirectory()) {
                    return true;
                }

                // A file must still exist and be a regular file, and then its path must end in one
                // of the listed extensions.
                if (!file.isFile() || !file.exists()) {
                    return false;
                }
                for (String ext : mExtensions) {
                    if (file.getAbsolutePath().endsWith(ext)) {
                        return true;
                    }
                }
                return false;
            }

        }
    }
}
