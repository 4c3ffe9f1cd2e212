// Stand-in for Firebase components' LazySet (a library internal merged into app/billing/tasks).
package components;

import java.util.Set;

public class LazySet {
    public Set values;
    public Set providers;
}
