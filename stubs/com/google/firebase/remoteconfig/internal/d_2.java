// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package com.google.firebase.remoteconfig.internal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

/** The remote-config realtime client: nothing to connect to here. */
public class d_2 {
    public int c;
    public final Metadata o = new Metadata();

    public void i(boolean connected) {}
    public void b(HttpURLConnection connection) { connection.disconnect(); }
    public boolean d(int responseCode) { return responseCode == 408 || responseCode >= 500; }
    public void l(Date retryTime) {}
    public String f(InputStream stream) { return ""; }
    public void g(Exception exception) {}
    public void h() {}
    public Listener k(HttpURLConnection connection) { return new Listener(); }

    /** The realtime backoff metadata. */
    public static final class Metadata {
        public void d(int attempts, Date backoffEnd) {}
    }

    /** A stream listener. */
    public static final class Listener {
        public void c() {}
    }
}
