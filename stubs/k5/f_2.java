// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package k5;

import e3.h_2;
import e3.k_2;

/** The installation-id source: no installation service here, so both calls fail. */
public final class f_2 {
    public h_2<String> a() {
        return k_2.d(new IllegalStateException("no installations service"));
    }

    public h_2<k5.h_2> b(boolean forceRefresh) {
        return k_2.d(new IllegalStateException("no installations service"));
    }
}
