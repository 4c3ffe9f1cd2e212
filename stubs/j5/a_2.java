// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package j5;

public final class a_2 {
    /** A listener for installation-id changes. */
    public interface a_3 {
        void a(b_2 value);
    }
}
