// Stand-in for Firebase inject's Provider (a library internal merged into app/billing/tasks,
// markdown/TaskCallback and app/home/actions/HomeCallbacks).
package inject;

public interface ValueProvider {
    Object get();
}
