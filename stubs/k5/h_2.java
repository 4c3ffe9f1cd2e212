// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package k5;

/** An installation auth token. */
public final class h_2 {
}
