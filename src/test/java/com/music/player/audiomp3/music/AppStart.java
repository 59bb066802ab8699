package com.music.player.audiomp3.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.music.player.audiomp3.music.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;
import phone.PlaybackStandIn;

/**
 * Starts the app as the phone would: the device stand-ins installed, the music folder scanned into
 * the media store, storage and microphone granted, and MainActivity launched from the launcher's
 * intent.
 */
public final class AppStart {

    private AppStart() {
    }

    /** The folder the tests put their MP3 files in before {@link #launch()}. */
    public static File musicFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(app, musicFolder());
        PlaybackStandIn.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    /** Launches the app with a song of each title in the music folder, and taps the Library Song tab's row. */
    public static MainActivity launchAndPlay(int row, String... titles) throws Exception {
        for (String title : titles) TestMusic.mp3(musicFolder(), title + ".mp3", title, "Ann", "Sky", 3.0);
        MainActivity activity = launch().get();
        row(songTab(activity), row).performClick();
        idle();
        return activity;
    }

    /** Runs what the main thread has posted, and what background loaders hand back to it. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the drawer's item; the screen opens once the drawer's 200 ms have passed. */
    public static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        idle();
    }

    /** Builds the activity that the app started last, from the intent that it fired. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row at the position, the list laid out on a 480 x 2000 screen. */
    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The Library's Song tab, whose row 1 is its ad slot. */
    public static RecyclerView songTab(MainActivity activity) {
        Fragment library = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content_container);
        return library.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_main + ":2")
                .getView().findViewById(R.id.recyclerViewAlbum);
    }

    /** The dialog that the activity shows under the tag. */
    public static MaterialDialog dialog(AppCompatActivity activity, String tag) {
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The list under the view once its adapter holds the rows. */
    public static RecyclerView list(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            idle();
            list = root.findViewById(id);
        }
        return list;
    }
}
