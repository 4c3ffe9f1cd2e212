// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package com.google.firebase.remoteconfig.internal;

import java.util.Date;
import java.util.concurrent.Executor;

/** The remote-config fetch handler. */
public final class b_2 {
    public static int[] i;
    public final c g = new c();
    public final k5.f_2 a = new k5.f_2();
    public final Executor c_3 = Runnable::run;

    /** A fetch response. */
    public static final class a_2 {
        public a_2(Date fetchTime, int status, Object configs, String templateVersion) {
        }
    }
}
