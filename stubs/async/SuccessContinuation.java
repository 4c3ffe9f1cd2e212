// Stand-in for Play services' SuccessContinuation, a library internal merged into markdown/TaskCallback (dead library branches).
package async;

public interface SuccessContinuation {
    Task thenOnSuccess(Object result);
}
