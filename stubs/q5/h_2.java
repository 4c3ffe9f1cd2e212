// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package q5;

/** A server error with its HTTP status. */
public final class h_2 extends Exception {
    public final int a;

    public h_2(int httpStatusCode, String message, int code) {
        super(message);
        a = httpStatusCode;
    }
}
