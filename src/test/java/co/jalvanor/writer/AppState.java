/*
 * Resets static caches in androidx libraries by reflection, because Robolectric gives each test a
 * new Application while those fields keep values from earlier tests. Tests call reset before each
 * run.
 */
package co.jalvanor.writer;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/** Static state that the libraries keep from one test to the next in the same JVM. */
final class AppState {
    private AppState() {
    }

    /**
     * The field names are private library details. If one is renamed, getDeclaredField throws, and
     * the AssertionError fails the test at once. The fields are static, so null stands for the
     * instance in get and set.
     */
    static void reset() {
        try {
            // the view-model factory keeps the first test's Application
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            // AppCompat keeps earlier tests' activities and recreates them when the night mode changes
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
            // FileProvider keeps the first test's files folder as the root of its paths
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
