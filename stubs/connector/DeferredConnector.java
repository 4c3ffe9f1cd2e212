// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package connector;

public class DeferredConnector {
    public final Holder delegate = new Holder();

    public static class Holder {
        public void set(Connector connector) {
        }
    }
}
