// Stand-in for Firebase inject's Deferred (a library internal merged into app/billing/tasks).
package inject;

public interface Deferred {
    interface Handler {
        void handle(ValueProvider provider);
    }
}
