package init;

import android.app.Application;

/** The base of the app's Application class. */
public class BaseApp extends Application {
}
