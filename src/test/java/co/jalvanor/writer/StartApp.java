/*
 * Launches MainActivity through the package's launcher intent, lets queued startup work run, then
 * forces a 1080 by 1920 layout and renders the whole window into a PNG.
 */
package co.jalvanor.writer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import co.jalvanor.writer.ui.MainActivity;

/**
 * Starts the app under Robolectric through its launcher intent and saves the first screen as
 * target/screen.png (the README's start command; not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("co.jalvanor.writer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The real-time wait lets work posted from other threads during setup reach the main queue
        // before it is drained, so that work is drawn too.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        // Exact specs fix the picture size whatever display Robolectric is configured with, and
        // the bitmap below must use the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and a missing target folder makes
        // the stream throw.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
