// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package e3;

import java.util.concurrent.Executor;

/** A completed task: its result or its failure. */
public final class h_2<T> {
    private final T result;
    private final Exception exception;

    h_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean j() {
        return exception == null;
    }

    public Exception f() {
        return exception;
    }

    public T g() {
        return result;
    }

    public h_2 e(Executor executor, a_2 continuation) {
        return (h_2) continuation.d(this);
    }
}
