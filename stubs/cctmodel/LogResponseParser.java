// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package cctmodel;

import java.io.IOException;
import java.io.Reader;

public final class LogResponseParser {
    public static Object parse(Reader reader) throws IOException {
        return new LogResponse();
    }
}
