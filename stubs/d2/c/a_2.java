// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package d2.c;

/** Why an event was dropped. */
public enum a_2 {
    INVALID_PAYLOD
}
