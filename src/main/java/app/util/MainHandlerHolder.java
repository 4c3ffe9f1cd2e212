/*
 * Shares one Handler on the main looper for posting work to the UI thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerHolder {
  public static final MainHandlerHolder INSTANCE = null;
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
