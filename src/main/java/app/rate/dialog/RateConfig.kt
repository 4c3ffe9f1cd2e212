/*
 * Holds global mutable settings for the rate dialog, each null or false until it is set; @JvmField
 * lets Java read and write them as plain static fields.
 */
package app.rate.dialog

/**
 * Settings of the rate-this-app dialog: who hears the button results (-1 rate, -2 later,
 * -3 decline), the feedback address and the app name used in the feedback mail.
 */
object RateConfig {
    fun interface Listener {
        fun onResult(result: Int)
    }

    @JvmField
    var listener: Listener? = null

    @JvmField
    var feedbackEmail: String? = null

    @JvmField
    var appName: String? = null

    @JvmField
    var debug: Boolean = false
}
