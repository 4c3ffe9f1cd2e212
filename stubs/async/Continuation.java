// Stand-in for Play services' Continuation, a library internal merged into markdown/TaskCallback and
// app/home/actions/HomeCallbacks (dead library branches): run when a task completes.
package async;

public interface Continuation {
    Object then(Task task);
}
