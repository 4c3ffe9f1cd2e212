// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package i2;

public final class b_2 {
    /** A critical section run under the synchronization guard. */
    public interface a_2 {
        Object e();
    }
}
