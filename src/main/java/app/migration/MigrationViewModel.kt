/*
 * Exposes the screen state as a StateFlow that starts at STATE_INITIAL. migrateDirect switches it
 * to STATE_STARTED and then copies in viewModelScope, which is cancelled when the ViewModel is
 * cleared.
 */
package app.migration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.jalvanor.writer.EasyApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.io.File

/**
 * Holds the migration state and runs the copies.
 */
class MigrationViewModel : ViewModel() {
    @JvmField
    val state = MutableStateFlow(MigrationState(state = MigrationState.STATE_INITIAL))

    /** Copies the old external Writer folder into the app's own storage. */
    fun migrateDirect() {
        // The state is set before the launch, so observers see STARTED before any copying begins.
        state.value = MigrationState(state = MigrationState.STATE_STARTED)
        viewModelScope.launch { MigrateDirectCoroutine(File(EasyApp.writerPath), this@MigrationViewModel).migrate() }
    }
}
