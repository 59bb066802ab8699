package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.mpatric.mp3agic.Mp3File;
import com.music.player.audiomp3.music.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's playback parts under Robolectric: the MediaPlayer gets each file's real length (read
 * with mp3agic), so a song plays and completes on the looper's clock, and binding the app's MusicService reaches a
 * running instance of it, as the phone's system would. Call install once a test, before anything binds.
 */
public final class PlaybackStandIn {

    private PlaybackStandIn() {
    }

    public static void install(Application application) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String path = ReflectionHelpers.getField(dataSource, "dataSource");
            try {
                return new ShadowMediaPlayer.MediaInfo((int) new Mp3File(path).getLengthInMilliseconds(), 0);
            } catch (Exception e) {
                return null; // not a playable file: setDataSource fails, as on the phone
            }
        });
        Intent intent = new Intent(application, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MusicService.class), service.onBind(intent));
    }
}
