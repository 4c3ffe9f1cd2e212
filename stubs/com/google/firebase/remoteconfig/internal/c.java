// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import java.util.Date;

/** The remote-config fetch metadata. */
public final class c {
    public static final Date e = new Date(-1L);
    public static final Date f = new Date(-1L);
    public SharedPreferences a;
    public final Object b = new Object();

    public a_2 a() {
        return new a_2(new Date(a.getLong("backoff_end_time_in_millis", -1L)));
    }

    /** The backoff state. */
    public static final class a_2 {
        public final Date b;

        a_2(Date backoffEnd) {
            b = backoffEnd;
        }
    }
}
