package com.music.player.audiomp3.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.music.player.audiomp3.music.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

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
}
