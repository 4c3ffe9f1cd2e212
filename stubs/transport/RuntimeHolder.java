// Stand-in for Google datatransport's TransportRuntime (a library internal merged into app/billing/tasks).
package transport;

import upload.Uploader;

public class RuntimeHolder {
    private static final RuntimeHolder INSTANCE = new RuntimeHolder();
    public Uploader uploader = new Uploader();

    public static RuntimeHolder getInstance() {
        return INSTANCE;
    }
}
