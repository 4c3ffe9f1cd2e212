// Stand-in for Firebase inject's Provider (a library internal merged into app/billing/tasks).
package inject;

public interface ValueProvider {
    Object get();
}
