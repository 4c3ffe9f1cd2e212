package app.init

import co.jalvanor.writer.EasyApp
import co.jalvanor.writer.R
import crashreport.CrashReportDelegate
import app.util.CrashlyticsTree
import app.eventloop.Checks
import app.view.FileUtils
import timber.log.Timber

class AppInitializer(@JvmField val app: EasyApp) : () -> Unit {

    override fun invoke() {
        val context = FileUtils.getAppContext()

        // Configure feedback e-mail address, share text and package name
        Checks.L0 = context.getString(R.string.email_address)
        Checks.K0 = context.getString(R.string.feedback_share_text)
        // M0 keeps its prior value when crash reporting is unavailable.
        if (CrashReportDelegate.isAvailable())
            Checks.M0 = app.packageName

        // Plant the crashlytics logging tree
        Timber.plant(CrashlyticsTree())
    }
}
