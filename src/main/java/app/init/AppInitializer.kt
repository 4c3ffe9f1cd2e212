package app.init

import appcontext.AppContext
import co.jalvanor.writer.EasyApp
import co.jalvanor.writer.R
import crashreport.CrashReportDelegate
import app.util.CrashlyticsTree
import app.eventloop.y
import timber.log.Timber

class AppInitializer(@JvmField val app: EasyApp) : () -> Unit {

    override fun invoke() {
        val context = AppContext.get()

        // Configure feedback e-mail address, share text and package name
        y.L0 = context.getString(R.string.email_address)
        y.K0 = context.getString(R.string.feedback_share_text)
        // M0 keeps its prior value when crash reporting is unavailable.
        if (CrashReportDelegate.isAvailable())
            y.M0 = app.packageName

        // Plant the crashlytics logging tree
        Timber.plant(CrashlyticsTree())
    }
}
