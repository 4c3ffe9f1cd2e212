package co.jalvanor.writer;

import android.content.Context;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;

import app.view.FileUtils;
import app.init.AppInitializer;
import init.BaseApp;

import kotlin.concurrent.ThreadsKt;

import settings.StoragePaths;

public final class EasyApp extends BaseApp {
    public static final EasyApp instance = null;
    /**
     * Points to external storage plus "/Writer" and is fixed when the class loads. appRootDir is
     * the app-private counterpart.
     */
    public static final String writerPath;

    static {
        StringBuilder builder = new StringBuilder();
        // The external storage path is looked up once and cached.
        String externalPath = StoragePaths.externalPath;
        if (externalPath == null) {
            externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            StoragePaths.externalPath = externalPath;
        }
        writerPath = builder.append(externalPath).append("/Writer").toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        FileUtils.appContext = context;
        String path = getFilesDir().getAbsolutePath() + '/' + "Writer";
        FileUtils.appRootDir = path;
        String webSite = getString(R.string.web_site);
        FileUtils.webSite = webSite;
        // the stored theme applies before the first screen shows: 1 night, else day
        AppCompatDelegate.setDefaultNightMode(StoragePaths.getState(context) == 1
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // The FileUtils fields are set first; only then is the remaining start-up handed to
        // AppInitializer as "async_init".
        ThreadsKt.thread(true, false, null,
                "async_init", 0, new AppInitializer(this));
    }

    /**
     * Run when the main screen is left: deletes the temporary files made for sharing, in the
     * background.
     */
    public static void performAsyncCleanUp() {
        File shareDir = new File(FileUtils.getAppContext().getFilesDir(), "share");
        ThreadsKt.thread(true, false, null, "async_cleanup", 0, () -> {
            org.apache.commons.io.FileUtils.deleteQuietly(shareDir);
            return kotlin.Unit.INSTANCE;
        });
    }
}
