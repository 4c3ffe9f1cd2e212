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
        Checks.feedbackEmail = context.getString(R.string.email_address)
        Checks.shareText = context.getString(R.string.feedback_share_text)
        // packageName keeps its prior value when crash reporting is unavailable.
        if (CrashReportDelegate.isAvailable())
            Checks.packageName = app.packageName

        // Plant the crashlytics logging tree
        Timber.plant(CrashlyticsTree())
    }
}
