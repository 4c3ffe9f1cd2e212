/*
 * Handles the rating dialog's buttons, with the branch chosen by the constructor's mode rather
 * than by which. Mode 0 opens the store page and marks the app rated. Mode 1 stores the current
 * time as a reminder date. Any other mode offers a feedback e-mail when an address is set and then
 * records a decline. Each branch commits its flag to the app.rater preferences and reports -1, -2
 * or -3 to RateConfig.listener if one is set.
 */
package app.rate.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import co.jalvanor.writer.R
import timber.log.Timber
import java.util.Date

/**
 * Rate dialog listener
 */
class RateDialogListener(@JvmField val context: Context, @JvmField val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                dialog.dismiss()
                // Any launch failure is swallowed, so the rated flag below is saved even when no
                // store page opened.
                try {
                    val appPackageName = context.packageName // getPackageName() from Context or Activity object
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (ignored: Exception) {
                }
                val prefs =
                    context.getSharedPreferences("app.rater", Context.MODE_PRIVATE)
                prefs.edit().putBoolean("rated_current", true).commit()
                RateConfig.listener?.onResult(-1)
            }
            1 -> {
                val remindPrefs =
                    context.getSharedPreferences("app.rater", Context.MODE_PRIVATE)
                // The value stored is milliseconds since the epoch.
                remindPrefs.edit().putLong("remind_request_date", Date().time).commit()
                RateConfig.listener?.onResult(-2)
            }
            else -> {
                val email = RateConfig.feedbackEmail
                // only send feedback mail when a support address is set
                if (!TextUtils.isEmpty(email)) {
                    // ver stays empty when the lookup fails or versionName is null, and the body
                    // then ends in app().
                    var ver = ""
                    try {
                        val pInfo =
                            context.packageManager.getPackageInfo(context.packageName, 0)
                        ver = pInfo.versionName ?: ""
                    } catch (ignored: PackageManager.NameNotFoundException) {
                    }
                    val intent = Intent(Intent.ACTION_SENDTO).also {
                        it.data = Uri.parse(String.format("mailto:%s", email))
                        val userFeedback = context.getString(R.string.rater_user_feedback)
                        // Without a configured name, the last dot-separated part of the package is
                        // used. For example, a.b.writer gives writer, and dropLastWhile removes
                        // empty parts left by a trailing dot.
                        val appName = RateConfig.appName ?: run {
                            val packageName = context.applicationContext.packageName
                            if (RateConfig.debug)
                                Timber.d("Get app name, package name=$packageName")
                            // expect last one is app name
                            val parts = packageName.split(".").dropLastWhile { it.isEmpty() }
                            parts.lastOrNull() ?: ""
                        }
                        it.putExtra(
                            Intent.EXTRA_SUBJECT,
                            String.format("%s - %s(Android)", userFeedback, appName)
                        )
                        // Produces PRODUCT(RELEASE) - BOARD - MANUFACTURER(DEVICE) - ID(TYPE) -
                        // MODEL.
                        val debugInfo = String.format(
                            "%s(%s) - %s - %s(%s) -" +
                                    " %s(%s) - %s",
                            Build.PRODUCT,
                            Build.VERSION.RELEASE,
                            Build.BOARD,
                            Build.MANUFACTURER,
                            Build.DEVICE,
                            Build.ID,
                            Build.TYPE,
                            Build.MODEL
                        )
                        // The two CRLF pairs leave a blank line after the summary for the user's
                        // own text.
                        val feedbackContent = String.format("%s - app(%s)\r\n\r\n", debugInfo, ver)
                        it.putExtra(Intent.EXTRA_TEXT, feedbackContent)
                    }
                    try {
                        val chooserTitle = context.getString(R.string.rater_choose_mail_client)
                        // If no mail client handles the chooser, the exception is ignored and the
                        // decline is still recorded.
                        context.startActivity(Intent.createChooser(intent, chooserTitle))
                    } catch (ignored: ActivityNotFoundException) {
                    }
                }

                val prefs =
                    context.getSharedPreferences("app.rater", Context.MODE_PRIVATE)
                // The decline is stored whether or not a feedback address was set.
                prefs.edit().putBoolean("declined_rate", true).commit()
                RateConfig.listener?.onResult(-3)
            }
        }
    }
}
