// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package store;

import encoding.Encoding;

public class HomeViewModel {
    public static final Encoding ENCODING = new Encoding();

    public interface Function {
        Object apply(Object input);
    }

    public static class Entry {
        public Entry(String key, String value, Object extra) {
        }
    }
}
