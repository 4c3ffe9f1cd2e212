/*
 * Shows the about screen and routes its links. onCreate inflates the layout by hand, checks that
 * every required view exists and fills in the version line. Each public handler logs an
 * about_action event to AnalyticsLogger before opening a page, an app or a dialog. Web pages open
 * through ActivityLauncher, while the two app deep links call startActivity inside a try, so a
 * missing handler app falls back to a web page or a dialog. Entering the screen is logged on every
 * resume.
 */
package co.jalvanor.writer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.jalvanor.writer.R;

import androidx.viewbinding.ViewBindings;

import app.eventloop.Checks;

import databinding.AboutBinding;

import analytics.AnalyticsLogger;

import app.view.FileUtils;

import base.BaseActivity;

import launcher.ActivityLauncher;

import info.AppInfo;

public final class AboutActivity extends BaseActivity {
    /**
     * Set only after onCreate has found all three child views; until then, or when one is missing,
     * it stays null.
     */
    public AboutBinding binding;

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定布局中的各个 view，缺少时报出缺少的 view id。
        final View root = getLayoutInflater().inflate(R.layout.about, null, false);
        // missingId is moved on before each lookup, so when a lookup returns null the exception
        // names that view; for example, a missing first_layout reports first_layout.
        int missingId = R.id.second_layout;
        final LinearLayout secondLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.second_layout);
        if (secondLayout != null) {
            missingId = R.id.first_layout;
            final LinearLayout firstLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.first_layout);
            if (firstLayout != null) {
                missingId = R.id.version_text;
                final TextView versionText = (TextView) ViewBindings.findChildViewById(root, R.id.version_text);
                if (versionText != null) {
                    // The layout's root must be a ScrollView, or this cast throws.
                    final ScrollView scrollView = (ScrollView) root;
                    binding = new AboutBinding(scrollView, secondLayout, firstLayout, versionText);
                    setContentView(scrollView);

                    // 设置 action bar。
                    final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setDisplayShowHomeEnabled(false);
                    }
                    // Joins the app name and the version string with one space.
                    binding.versionText.setText(
                            getString(R.string.app_name) + " " + AppInfo.getVersion(this));

                    boolean isStoreBuild =
                            TextUtils.equals("play", "play")
                                || TextUtils.equals("play", "amazon");
                    // Outside store builds the second layout takes the place of the first.
                    if (!isStoreBuild) {
                        binding.firstLayout.setVisibility(View.GONE);
                        binding.secondLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    public void onPrivacy(View view) {
        AnalyticsLogger.INSTANCE.logEvent("about_action", "go_privacy", null, null, null);
        // Shows the privacy page inside PolicyActivity rather than an outside browser: setClass
        // fixes the target, and the extras supply its title and turn on JavaScript.
        final String privacyUrl = FileUtils.webSite + "/privacy.html";
        final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
        webIntent.setClass(this, PolicyActivity.class);
        webIntent.putExtra("extra.title", getString(R.string.privacy));
        webIntent.putExtra("extra.javascript", true);
        ActivityLauncher.launch(this, webIntent);
    }

    public void onBetaTest(View view) {
        AnalyticsLogger.INSTANCE.logEvent("about_action", "go_beta", null, null, null);
        final Intent webIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/apps/testing/com.example.app"));
        ActivityLauncher.launch(this, webIntent);
    }

    public void onEmailUs(View view) {
        AnalyticsLogger.INSTANCE.logEvent("about_action", "go_email", null, null, null);
        Checks.FEEDBACK.sendEmail(this);
    }

    public void onFacebook(View view) {
        AnalyticsLogger.INSTANCE.logEvent("about_action", "go_fb", null, null, null);
        // Tries the installed app's own scheme first; any Throwable, such as no activity for that
        // scheme, falls back to the web page.
        try {
            final Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890"));
            fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(fbIntent);
        } catch (Throwable throwable) {
            final Intent webIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/examplepage"));
            ActivityLauncher.launch(this, webIntent);
        }
    }

    public void onThanks(View view) {
        AnalyticsLogger.INSTANCE.logEvent("about_action", "go_thanks", null, null, null);
        final Intent webIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://github.com/example/example-community/blob/master/special.thanks.md"));
        ActivityLauncher.launch(this, webIntent);
    }

    public void onGetInvolved(View view) {
        AnalyticsLogger.INSTANCE.logEvent("about_action", "go_inv", null, null, null);
        final Intent webIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://github.com/example/example-community/blob/master/README.md"));
        ActivityLauncher.launch(this, webIntent);
    }

    public void onQQ(View view) {
        AnalyticsLogger.INSTANCE.logEvent("about_action", "go_qq", null, null, null);
        final String key = getString(R.string.qq_group_key);
        // The group key from resources is appended as the last value of an already encoded query
        // string.
        final String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(url)));
        } catch (final Exception e) {
            // 提示用户手动输入群号。
            final String groupId = getString(R.string.qq_group);
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.qq_group_not_found) + groupId)
                    .setNegativeButton(R.string.got_it, null)
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any page opened above is counted as another
        // enter.
        AnalyticsLogger.INSTANCE.logEvent("about_action", "enter", null, null, null);
    }
}
