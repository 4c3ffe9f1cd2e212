package app.util;

import android.util.Log;

import java.util.Objects;

import logging.Logger2;
import t4.p_2;
import t4.q_2;
import t4.r_2;
import t4.x_2;

public class CrashlyticsTree extends Logger2.Tree {
  @Override
  public void log(int priority, String tag, String message, Throwable throwable) {

      if (!(priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)) {
        g4.e_2 app = g4.e_2.b();
        app.a();
        p4.e_2 crashlytics = (p4.e_2)app.d.a(p4.e_2.class);
        Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
        if (throwable == null) {
          x_2 crashlyticsCore = crashlytics.a;
          Objects.requireNonNull(crashlyticsCore);
          long elapsed = System.currentTimeMillis() - crashlyticsCore.d;
          p_2 core = crashlyticsCore.g;
          core.e.b(new q_2(core, elapsed, message));
        } else {
          p_2 core = crashlytics.a.g;
          Thread thread = Thread.currentThread();
          Objects.requireNonNull(core);
          long timestamp = System.currentTimeMillis();
          t4.g_2 worker = core.e;
          r_2 runnable = new r_2(core, timestamp, throwable, thread);
          Objects.requireNonNull(worker);
          worker.b(new t4.h_2(worker, runnable));
        }
      }

  }
}
