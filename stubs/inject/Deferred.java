// Stand-in for Firebase inject's Deferred (a library internal merged into app/billing/tasks,
// markdown/TaskCallback and app/home/actions/HomeCallbacks).
package inject;

public interface Deferred {
    interface Handler {
        void handle(ValueProvider provider);
    }
}
