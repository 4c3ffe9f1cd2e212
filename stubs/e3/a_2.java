// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package e3;

/** A continuation run when a task completes. */
public interface a_2 {
    Object d(h_2 task);
}
