/*
 * Runs the nested test class through JUnit from a plain main method, so Robolectric launches
 * MainActivity and its rendered screen is saved as a PNG; the exit status is 0 only if that test
 * passed.
 */
package ccm.sys.maid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ccm.sys.maid.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app under Robolectric (the launcher, through its manifest) and writes its first screen to target/start.png. */
public class Start {

    public static void main(String[] args) {
        boolean started = JUnitCore.runClasses(Run.class).wasSuccessful();
        System.out.println(started ? "started: target/start.png" : "failed to start");
        System.exit(started ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            // setup() takes the activity through create, start and resume, so the decor view is
            // measured and laid out before its width and height size the bitmap below.
            View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The relative path resolves against the working directory; if the target folder is
            // missing, FileOutputStream throws, which fails the test and exits with 1.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
