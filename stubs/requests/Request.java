// Stand-in for the library request that FileUtils.onRequestFinished finishes.
package requests;

public interface Request {
    boolean isDone();

    void finish();
}
