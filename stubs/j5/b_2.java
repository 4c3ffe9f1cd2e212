// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package j5;

public final class b_2 {
}
