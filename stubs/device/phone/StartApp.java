// The app's start in its host, Robolectric: `mvn -B -q test -Dtest=StartApp [-Dmusic=/a/folder/of/mp3s]`.
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Starts the app as a phone would and shows what a person would see: the device stand-ins installed, the media
 * store filled from the MP3 files of the folder given with -Dmusic (copied to the emulated external storage's Music
 * folder, subfolders kept), or from the few small ones in stubs/device/music, MainActivity launched from the
 * launcher's intent; the screen is saved as target/screen.png and the texts on it are printed.
 * Its name matches none of surefire's test patterns, so `mvn -B test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music", "");
        Path from = new File(music.isEmpty() ? "stubs/device/music" : music).getAbsoluteFile().toPath();
        List<Path> songs;
        try (Stream<Path> files = Files.walk(from)) {
            songs = files.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".mp3")).collect(Collectors.toList());
        }
        for (Path song : songs) {
            Path to = AppStart.musicFolder().toPath().resolve(from.relativize(song).toString());
            Files.createDirectories(to.getParent());
            Files.copy(song, to);
        }
        System.out.println(songs.size() + " MP3 files from " + from);

        MainActivity activity = AppStart.launch().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        printTexts(screen);
    }

    /** The texts of the text views that are on the screen, top to bottom as the view tree holds them. */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
