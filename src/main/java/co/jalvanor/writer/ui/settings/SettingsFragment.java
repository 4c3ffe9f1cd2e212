package co.jalvanor.writer.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import analytics.AnalyticsLogger;
import base.BaseFragment;
import app.eventloop.Checks;
import kotlin.jvm.internal.Intrinsics;
import co.jalvanor.writer.R;
import co.jalvanor.writer.ui.AboutActivity;
import co.jalvanor.writer.ui.DonationActivity;
import databinding.SettingsBinding;
import databinding.ToolbarLayoutBinding;
import app.view.FileUtils;
import launcher.ActivityLauncher;
import listeners.ToggleClickListener;
import timber.log.Timber;
import settings.StoragePaths;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import java.util.Arrays;
import java.util.List;

/**
 * Settings screen made of a toolbar plus a container that hosts SettingsPreferenceFragment.
 */
public final class SettingsFragment extends BaseFragment {
    public static final int $stable;

    static {
        $stable = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = super.onCreateView(inflater, group, bundle);
        // On restore, the fragment manager brings the child back by itself, so adding it again
        // would stack a second copy. The container ID is the same one inflateBinding requires.
        if (bundle == null) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(2131362183, new SettingsPreferenceFragment());
            transaction.commit();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        ViewBinding viewBinding = this.binding;
        Intrinsics.checkNotNull(viewBinding);
        Toolbar toolbar = (Toolbar) ((SettingsBinding) viewBinding).toolbarLayout.toolbar;
        toolbar.setTitle(getString(2131951669));
        toolbar.setNavigationIcon(2131230849);
        toolbar.setNavigationOnClickListener(new ToggleClickListener(toolbar, 4));
    }

    @Override
    public ViewBinding inflateBinding(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(2131558465, group, false);
        // i starts at the toolbar ID and switches to the container ID only after the toolbar is
        // found, so the exception names the first view that is absent.
        int i = 2131362060;
        View toolbarView = ViewBindings.findChildViewById(view, 2131362060);
        if (toolbarView != null) {
            ToolbarLayoutBinding toolbarBinding = ToolbarLayoutBinding.bind(toolbarView);
            FrameLayout layout = (FrameLayout) ViewBindings.findChildViewById(view, 2131362183);
            if (layout != null) {
                return new SettingsBinding((RelativeLayout) view, toolbarBinding, layout);
            }
            i = 2131362183;
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Handles clicks on share, about, rate, help and donate, and changes to the true-black
     * checkbox. Every entry except rate is optional and gets a listener only when found.
     */
    public static final class SettingsPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        public CheckBoxPreference trueBlackPref;
        public Preference sharePref;
        public Preference aboutPref;
        public Preference ratePref;
        public Preference helpPref;
        public Preference donatePref;

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Without a context nothing can be started, so the click is left unhandled.
            Context context = getContext();
            if (context == null) {
                return false;
            }
            if (preference == this.aboutPref) {
                Intent intent = new Intent(context, AboutActivity.class);
                // Starting About needs an attached host. When detached, this throws instead of
                // returning false.
                if (getHost() != null) {
                    startActivity(intent);
                    AnalyticsLogger.INSTANCE.logEvent("settings_action", "about_clk", null, null, null);
                    return true;
                }
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            if (preference == this.ratePref) {
                // Any failure to open the store listing is swallowed. The click is still logged
                // and reported as handled.
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (Exception unused) {
                }
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "rate_clk", null, null, null);
                return true;
            }
            if (preference == this.sharePref) {
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                // Nothing is sent when no app accepts a plain-text SEND. The click is still logged
                // and counted as handled.
                List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent2, 0);
                Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "context.packageManager.queryIntentActivities(i, 0)");
                if (!queryIntentActivities.isEmpty()) {
                    intent2.putExtra("android.intent.extra.TEXT", Checks.shareText + " \nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
                    // Formatting a single string with "%s" yields that string unchanged.
                    String format = String.format("%s", Arrays.copyOf(new Object[]{context.getString(R.string.telegram_community)}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    intent2.putExtra("android.intent.extra.SUBJECT", format);
                    try {
                        context.startActivity(Intent.createChooser(intent2, context.getString(R.string.share_app)));
                    } catch (ActivityNotFoundException unused2) {
                        Timber.d("Activity can't be started due to device problem");
                    }
                }
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "share_clk", null, null, null);
                return true;
            }
            if (preference == this.helpPref) {
                // FAQ page in the language of the current locale
                String str = "https://github.com/sample-dev/help-pages/blob/master/faq/"
                        + (Build.VERSION.SDK_INT >= 24 ? getResources().getConfiguration().getLocales().get(0)
                        : getResources().getConfiguration().locale).getLanguage() + "/faq.md";
                // str takes its language code from the first configured locale on API 24 and
                // later, and from the single legacy locale field before that. A German device
                // opens the faq/de/faq.md page.
                Intent intent3 = new Intent("android.intent.action.VIEW", Uri.parse(str));
                ActivityLauncher.launch(context, intent3);
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "help_clk", null, null, null);
                return true;
            }
            if (preference == this.donatePref) {
                Intent intent4 = new Intent(context, DonationActivity.class);
                ActivityLauncher.launch(context, intent4);
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "donate_clk", null, null, null);
            }
            return false;
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String str) {
            setPreferencesFromResource(R.xml.prefs_full, str);
            CheckBoxPreference f = (CheckBoxPreference) findPreference("key_true_black");
            this.trueBlackPref = f;
            if (f != null) {
                f.setOnPreferenceChangeListener(this);
            }
            Preference share = findPreference("key_share");
            this.sharePref = share;
            if (share != null) {
                share.setOnPreferenceClickListener(this);
            }
            Preference about = findPreference("key_about");
            this.aboutPref = about;
            if (about != null) {
                about.setOnPreferenceClickListener(this);
            }
            // Unlike the other entries, rate gets no null guard before its listener is set, so
            // prefs_full must define key_rate.
            Preference f2 = findPreference("key_rate");
            this.ratePref = f2;
            Intrinsics.checkNotNull(f2);
            f2.setOnPreferenceClickListener(this);
            Context o = FileUtils.getAppContext();
            boolean z = false;
            boolean equals = TextUtils.equals("play", "play");
            boolean z2 = true;
            if (equals || TextUtils.equals("play", "amazon")) {
                z = true;
            }
            // Store builds without the Play Store app installed hide the donation entry
            if (z) {
                PackageManager packageManager = o.getPackageManager();
                try {
                    // A failing lookup counts the same as the app being absent.
                    if (packageManager.getLaunchIntentForPackage("com.android.vending") == null) {
                        z2 = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    z2 = false;
                }
                if (!z2) {
                    boolean equals2 = TextUtils.equals("play", "play");
                    boolean z3 = true;
                    if (!equals2 && !TextUtils.equals("play", "amazon")) {
                        z3 = false;
                    }
                    if (z3) {
                        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("key_category_general");
                        if (preferenceGroup != null) {
                            Preference preference = findPreference("key_donate");
                            Intrinsics.checkNotNull(preference);
                            // The donate entry is detached from the general category while holding
                            // the group's lock. If the category does not contain it, the category
                            // keeps its entries.
                            preferenceGroup.removePreference(preference);
                        }
                    }
                }
            }
            Preference help = findPreference("key_help");
            this.helpPref = help;
            if (help != null) {
                help.setOnPreferenceClickListener(this);
            }
            // This is looked up again after the possible removal. A removed entry is no longer
            // found, so the null check decides whether the listener gets attached.
            Preference donate = findPreference("key_donate");
            this.donatePref = donate;
            if (donate != null) {
                donate.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object obj) {
            boolean z;
            Intrinsics.checkNotNullParameter(obj, "newValue");
            // newValue is not read. The value written follows the stored state: state 1 writes
            // true, and any other state writes false.
            if (preference == this.trueBlackPref) {
                Context o = FileUtils.getAppContext();
                if (StoragePaths.getState(FileUtils.getAppContext()) == 1) {
                    z = true;
                } else {
                    z = false;
                }
                StoragePaths.setState(o, z);
                // Returning true lets the checkbox accept its new checked value. Any other
                // preference returns false, so its change is not applied.
                return true;
            }
            return false;
        }
    }
}
