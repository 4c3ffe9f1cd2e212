// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package r5;

import com.google.firebase.remoteconfig.internal.b_2;

import java.util.Date;
import java.util.Map;

import e3.a_2;
import e3.h_2;
import e3.k_2;

/** The fetch step after the installation id and token are known: no server here, so it fails. */
public final class f_2 implements a_2 {
    public f_2(b_2 handler, h_2 idTask, h_2 tokenTask, Date now, Map params) {
    }

    @Override
    public Object d(h_2 task) {
        return k_2.d(new java.io.IOException("no remote config server"));
    }
}
