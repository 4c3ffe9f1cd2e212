/*
 * A Kotlin function given to the back dispatcher, which receives the OnBackPressedCallback it runs
 * for. Before the migration starts it finishes the activity; afterwards it returns without acting,
 * so back presses are consumed.
 */
package migration;

import androidx.activity.OnBackPressedCallback;

import co.jalvanor.writer.ui.migration.MigrationFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Back on the migration screen: ignored while the copy runs, otherwise the app is left.
 */
public final class BackPressCallback implements Function1<OnBackPressedCallback, Unit> {
    public final MigrationFragment fragment;

    public BackPressCallback(MigrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(OnBackPressedCallback callback) {
        if (!fragment.migrationStarted) {
            fragment.requireActivity().finish();
        }
        // Function1 must return a value, and Unit.INSTANCE is Kotlin's no-value result.
        return Unit.INSTANCE;
    }
}
