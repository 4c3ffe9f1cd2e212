// Stand-in for Play services' Task, a library internal merged into markdown/TaskCallback and
// app/home/actions/HomeCallbacks (dead library branches): a completed task, its result or its failure.
package async;

import java.util.concurrent.Executor;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task continueWithTask(Executor executor, Continuation continuation) {
        // Runs inline, ignoring the executor, unlike Play services, which runs it there.
        return (Task) continuation.then(this);
    }
}
