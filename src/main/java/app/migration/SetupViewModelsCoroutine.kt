/*
 * Drives the migration screen from the view model's state. setupViewModels collects the state only
 * while the fragment's view lifecycle is at least STARTED. repeatOnLifecycle cancels the
 * collection when the view stops and restarts it when the view starts again, so no emission
 * updates the binding of a stopped view. StateCollector maps each state to the visibility of the
 * file action and the progress indicator, to toasts and analytics events, and for two states to
 * navigation. A failed direct copy launches the document tree picker, and a successful one pops
 * the back stack and refreshes the home view model.
 */
package app.migration

import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import android.widget.Toast
import analytics.AnalyticsLogger
import app.home.actions.HomeViewModel
import co.jalvanor.writer.R
import co.jalvanor.writer.ui.migration.MigrationFragment
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class SetupViewModelsCoroutine(private val fragment: MigrationFragment) {
    suspend fun setupViewModels() {
        // repeatOnLifecycle suspends until the view lifecycle is destroyed, so the caller's
        // coroutine stays suspended for as long as the view exists.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ObserveStateCoroutine(fragment).observeState()
        }
    }

    class ObserveStateCoroutine(private val fragment: MigrationFragment) {

        suspend fun observeState() {
            fragment.viewModel.state.collect(StateCollector(fragment))
        }

        class StateCollector(private val fragment: MigrationFragment) :
            FlowCollector<MigrationState> {

            override suspend fun emit(value: MigrationState) {
                Timber.d("setupViewModels(), state=$value")
                // Only the five listed states change the UI, and any other value gets only the
                // debug log above.
                when (value.state) {
                    MigrationState.STATE_INITIAL -> {
                        MigrationFragment.getBinding(fragment).fileAction.visibility = View.VISIBLE
                        MigrationFragment.getBinding(fragment).progressIndicator.visibility = View.GONE
                    }

                    MigrationState.STATE_STARTED -> {
                        MigrationFragment.getBinding(fragment).fileAction.visibility = View.GONE
                        MigrationFragment.getBinding(fragment).progressIndicator.visibility = View.VISIBLE
                        // This records on the fragment that a copy began, and none of the branches
                        // here resets it.
                        fragment.migrationStarted = true
                    }

                    MigrationState.STATE_FAILED -> {
                        MigrationFragment.getBinding(fragment).fileAction.visibility = View.VISIBLE
                        Toast.makeText(
                            fragment.requireActivity(),
                            R.string.migration_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                        MigrationFragment.getBinding(fragment).progressIndicator.visibility = View.GONE
                        AnalyticsLogger.logEvent("migration_failed", value.message)
                    }

                    MigrationState.STATE_OLD_FAILED -> {
                        MigrationFragment.getBinding(fragment).fileAction.visibility = View.VISIBLE
                        MigrationFragment.getBinding(fragment).progressIndicator.visibility = View.GONE
                        AnalyticsLogger.logEvent("migration_old_failed", value.message)

                        // Let the user pick the old folder through the document tree picker.
                        Timber.d("Failed to migrate from external storage directly, fallback to openDocumentTreeLauncher")
                        // The picker lets the user grant the old folder. The tree it returns goes
                        // to the callback registered for resultLauncher, not to this collector.
                        fragment.resultLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), null)
                    }

                    MigrationState.STATE_SUCCEED -> {
                        // Both controls are hidden because the screen leaves the back stack a few
                        // lines below.
                        MigrationFragment.getBinding(fragment).fileAction.visibility = View.GONE
                        MigrationFragment.getBinding(fragment).progressIndicator.visibility = View.GONE
                        Toast.makeText(
                            fragment.requireActivity(),
                            R.string.migration_succeed,
                            Toast.LENGTH_SHORT
                        ).show()
                        AnalyticsLogger.logEvent("migration_success")
                        // The home refresh runs after the pop.
                        fragment.findNavController().popBackStack()
                        (fragment.activityViewModel.value as HomeViewModel).refresh()
                    }
                }
            }
        }
    }
}
