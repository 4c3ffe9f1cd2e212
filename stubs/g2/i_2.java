// Stand-in for a Firebase/Google library internal under its minified name; only dead library branches merged into app classes use it.
package g2;

/** The datatransport uploader: nothing to upload to here. */
public final class i_2 {
    public final Store c = new Store();
    public final Store i = new Store();

    /** The event store. */
    public static final class Store {
        public void d(Iterable events) {}
        public void e(long count, d2.c.a_2 reason, String logSource) {}
    }
}
