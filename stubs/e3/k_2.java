// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package e3;

import java.util.Arrays;

/** Makes completed tasks. */
public final class k_2 {
    public static <T> h_2<T> e(T result) {
        return new h_2<>(result, null);
    }

    public static <T> h_2<T> d(Exception exception) {
        return new h_2<>(null, exception);
    }

    public static h_2 g(h_2... tasks) {
        return e(Arrays.asList(tasks));
    }
}
