// Stand-in for Play services' Tasks, a library internal merged into markdown/TaskCallback and
// app/home/actions/HomeCallbacks (dead library branches): makes completed tasks.
package async;

import java.util.Arrays;

public final class Tasks {
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public static Task whenAllComplete(Task... tasks) {
        return forResult(Arrays.asList(tasks));
    }
}
