// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package q5;

/** A fetch refused because of throttling. */
public final class g_2 extends Exception {
    public final long a;

    public g_2(String message, long throttleEndTimeMillis) {
        super(message);
        a = throttleEndTimeMillis;
    }
}
