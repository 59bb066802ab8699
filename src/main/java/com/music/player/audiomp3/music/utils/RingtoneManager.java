/*
 * Sets a media-store song as the default ringtone. requiresDialog tells whether the write-settings
 * grant is still missing, and showDialog sends the user to the system screen that grants it.
 * setRingtone then points the default ringtone at the song's content uri.
 */
package com.music.player.audiomp3.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Makes a song the phone's ringtone. Since Android 6 that needs the user's leave to change system
 * settings, which the dialog asks for.
 */
public class RingtoneManager {

    public static boolean requiresDialog(Context context) {
        // Below Android 6 the write-settings permission comes with the install, so only M and
        // later need the runtime check that canWrite makes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context);
    }

    public static void showDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title("Set as ringtone")
                .content("Allow the app to modify system settings to set the ringtone.")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package: data uri opens this app's own page rather than a list of all
                    // apps.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                })
                .show();
    }

    public void setRingtone(Context context, long songId) {
        // Writes a system setting, so on Android 6 and later it needs the grant that the dialog
        // leads to.
        android.media.RingtoneManager.setActualDefaultRingtoneUri(context,
                android.media.RingtoneManager.TYPE_RINGTONE, MusicUtil.getSongFileUri(songId));
        Toast.makeText(context, "Ringtone set", Toast.LENGTH_SHORT).show();
    }
}
