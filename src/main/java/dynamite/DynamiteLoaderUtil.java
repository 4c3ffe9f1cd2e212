/*
 * Finds or starts a loader thread under the main thread's thread group and hands out that thread's
 * context class loader, caching it in a static field. getClassLoader calls loadClassLoader, which
 * calls createLoaderThread when no thread is stored yet. A missing thread group, a failed thread
 * search or a SecurityException makes the chain return null. All three methods lock the class, and
 * the thread search also holds the Void.class monitor.
 */
package dynamite;

import android.os.Looper;

public final class DynamiteLoaderUtil {
  public static volatile Thread dynamiteThread;
  public static volatile ClassLoader classLoader;

  public static synchronized ClassLoader getClassLoader() {
    if (classLoader == null) {
      // A null result is not stored, so the next call searches again.
      classLoader = loadClassLoader();
    }

    return classLoader;
  }

  public static synchronized ClassLoader loadClassLoader() {
    if (dynamiteThread == null) {
      dynamiteThread = createLoaderThread();
      if (dynamiteThread == null) {
        return null;
      }
    }

    synchronized (dynamiteThread) {
      try {
        return dynamiteThread.getContextClassLoader();
      } catch (SecurityException e) {
        e.getMessage();
        return null;
      }
    }
  }

  // Reuses the "GmsDynamite" thread of the "dynamiteLoader" group, creating both when missing.
  public static synchronized Thread createLoaderThread() {
    ThreadGroup threadGroup = null;
    Thread thread = null;
    ThreadGroup topGroup = Looper.getMainLooper().getThread().getThreadGroup();
    if (topGroup == null) {
      return null;
    }
    synchronized (Void.class) {
      try {
        int groupCount = topGroup.activeGroupCount();
        ThreadGroup[] groups = new ThreadGroup[groupCount];
        topGroup.enumerate(groups);
        for (int i = 0; i < groupCount; i++) {
          if ("dynamiteLoader".equals(groups[i].getName())) {
            threadGroup = groups[i];
            break;
          }
        }
        if (threadGroup == null) {
          threadGroup = new ThreadGroup(topGroup, "dynamiteLoader");
        }
        int count = threadGroup.activeCount();
        Thread[] threads = new Thread[count];
        threadGroup.enumerate(threads);
        for (int j = 0; j < count; j++) {
          if ("GmsDynamite".equals(threads[j].getName())) {
            thread = threads[j];
            break;
          }
        }
        if (thread == null) {
          thread = new LoaderThread(threadGroup);
          // The new thread starts with a null context class loader, and loadClassLoader reads and
          // returns it as-is.
          thread.setContextClassLoader(null);
          thread.start();
        }
      } catch (SecurityException e) {
        e.getMessage();
      }
    }
    return thread;
  }
}
