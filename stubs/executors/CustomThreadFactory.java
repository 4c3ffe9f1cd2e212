// Stand-in for Firebase concurrent's CustomThreadFactory (a library internal merged into app/billing/tasks).
package executors;

import android.os.StrictMode;

public class CustomThreadFactory {
    public int priority;
    public StrictMode.ThreadPolicy threadPolicy;
}
