package co.jalvanor.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import co.jalvanor.writer.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** The app root, as EasyApp sets it. */
    static File root() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Writer");
    }

    /** Starts the app through its launcher intent and waits for the list to load. */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("co.jalvanor.writer");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static List<String> listedTitles(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textView2);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void startListsTheRootFolder() throws Exception {
        File root = root();
        new File(root, "Projects").mkdirs();
        Files.writeString(new File(root, "alpha.md").toPath(), "# Alpha\n");
        Files.writeString(new File(root, "beta.md").toPath(), "Beta\n");

        List<String> titles = listedTitles(launch());

        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(List.of("Projects", "alpha", "beta")));
    }
}
