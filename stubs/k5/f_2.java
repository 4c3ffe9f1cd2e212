// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package k5;

import async.Task;
import async.Tasks;

/** The installation-id source: no installation service here, so both calls fail. */
public final class f_2 {
    public Task<String> a() {
        return Tasks.forException(new IllegalStateException("no installations service"));
    }

    public Task<k5.h_2> b(boolean forceRefresh) {
        return Tasks.forException(new IllegalStateException("no installations service"));
    }
}
