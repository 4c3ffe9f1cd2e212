// Stand-in for a library callback interface merged into FileUtils; nothing calls it.
package requests;

public interface Callback {
    Object onRequestFinished(Request request);
}
