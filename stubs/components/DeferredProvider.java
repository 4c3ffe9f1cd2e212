// Stand-in for Firebase components' OptionalProvider (a library internal merged into app/billing/tasks).
package components;

import inject.Deferred;
import inject.ValueProvider;

public class DeferredProvider {
    public static final ValueProvider EMPTY = () -> null;
    public ValueProvider delegate = EMPTY;
    public Deferred.Handler handler;
}
