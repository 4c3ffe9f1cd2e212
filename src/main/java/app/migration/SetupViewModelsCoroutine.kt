package app.migration

import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import android.widget.Toast
import app.AnalyticsLogger
import app.home.actions.HomeViewModel
import co.jalvanor.writer.R
import co.jalvanor.writer.ui.migration.MigrationFragment
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger2

class SetupViewModelsCoroutine(private val fragment: MigrationFragment) {
    suspend fun setupViewModels() {
        // Collection runs only while the view lifecycle is at least STARTED. It is cancelled on
        // stop and begins again on the next start, so binding updates stay within the view's
        // lifetime.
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

            /**
             * Every branch sets both fileAction and progressIndicator visibility, so the screen
             * matches the latest state whatever came before.
             */
            override suspend fun emit(value: MigrationState) {
                Logger2.instance.debug("setupViewModels(), state=$value")
                when (value.state) {
                    MigrationState.STATE_INITIAL -> {
                        fragment.binding.fileAction.visibility = View.VISIBLE
                        fragment.binding.progressIndicator.visibility = View.GONE
                    }

                    MigrationState.STATE_STARTED -> {
                        fragment.binding.fileAction.visibility = View.GONE
                        fragment.binding.progressIndicator.visibility = View.VISIBLE
                        // Nothing in this collector sets this back to false.
                        fragment.migrationStarted = true
                    }

                    MigrationState.STATE_FAILED -> {
                        fragment.binding.fileAction.visibility = View.VISIBLE
                        Toast.makeText(
                            fragment.requireActivity(),
                            R.string.migration_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                        fragment.binding.progressIndicator.visibility = View.GONE
                        AnalyticsLogger.logEvent("migration_failed", value.message)
                    }

                    // The direct copy failed. Instead of only reporting it, this opens the system
                    // folder picker so the user can choose the old folder to copy from.
                    MigrationState.STATE_OLD_FAILED -> {
                        fragment.binding.fileAction.visibility = View.VISIBLE
                        fragment.binding.progressIndicator.visibility = View.GONE
                        AnalyticsLogger.logEvent("migration_old_failed", value.message)

                        // Let the user pick the old folder through the document tree picker.
                        Logger2.instance.debug("Failed to migrate from external storage directly, fallback to openDocumentTreeLauncher")
                        // The null argument passes no launch options.
                        fragment.openDocumentTreeLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), null)
                    }

                    MigrationState.STATE_SUCCEED -> {
                        fragment.binding.fileAction.visibility = View.GONE
                        fragment.binding.progressIndicator.visibility = View.GONE
                        Toast.makeText(
                            fragment.requireActivity(),
                            R.string.migration_succeed,
                            Toast.LENGTH_SHORT
                        ).show()
                        AnalyticsLogger.logEvent("migration_success")
                        // The home refresh runs after the pop. The cast throws if
                        // migrationViewModel's value is not a HomeViewModel.
                        fragment.findNavController().popBackStack()
                        (fragment.migrationViewModel.value as HomeViewModel).refresh()
                    }
                }
            }
        }
    }
}
