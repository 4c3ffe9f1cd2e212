/*
 * Sends a named event to Firebase Analytics, getting the instance on every call from
 * FileUtils.getAppContext(); log(name) is the form with no parameters.
 */
package analytics

import android.os.Bundle
import app.view.FileUtils
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs the app's analytics events: a name and up to four optional parameters.
 */
object AnalyticsLogger {

    fun logEvent(name: String, p1: String? = null, p2: String? = null, p3: String? = null, p4: String? = null) {
        val params = Bundle()
        // Keys follow the argument's position and null values are skipped, so logEvent("x", null,
        // "b") sends only p2 = "b".
        listOf(p1, p2, p3, p4).forEachIndexed { index, value -> if (value != null) params.putString("p${index + 1}", value) }
        FirebaseAnalytics.getInstance(FileUtils.getAppContext()).logEvent(name, params)
    }

    fun log(name: String) = logEvent(name)
}
