// Stand-in for Google datatransport's CctTransportBackend, a library internal merged into markdown/TaskCallback (dead library branches).
package cct;

import java.net.URL;

import cctmodel.BatchedLogRequest;
import encoders.DataEncoder;

public class CctTransportBackend {
    public int readTimeout;
    public DataEncoder dataEncoder;

    public static class HttpRequest {
        public URL url;
        public String apiKey;
        public BatchedLogRequest body;
    }

    public static class HttpResponse {
        /**
         * Drops its arguments, which the library's HttpResponse stores.
         */
        public HttpResponse(int code, URL redirectUrl, long nextRequestMillis) {
        }
    }
}
