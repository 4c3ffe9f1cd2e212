/*
 * Holds one of the STATE_ codes 1 to 5, plus a message that defaults to null, so
 * MigrationState(STATE_STARTED) carries none.
 */
package app.migration

/**
 * State of the migration screen, with the failure message when there is one.
 */
data class MigrationState(val state: Int, val message: String? = null) {
    companion object {
        const val STATE_INITIAL = 1
        const val STATE_STARTED = 2
        const val STATE_FAILED = 3
        const val STATE_OLD_FAILED = 4
        const val STATE_SUCCEED = 5
    }
}
