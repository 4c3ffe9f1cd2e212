/*
 * Shows a settings screen of a toolbar and a container that holds a nested
 * PreferenceFragmentCompat. The inner fragment loads the preference hierarchy, keeps references to
 * the entries it handles and registers itself as their click or change listener. onPreferenceClick
 * tells entries apart by reference, launches the matching activity or external intent and logs a
 * settings_action event with a per-entry label. Whether the donation entry stays is decided while
 * preferences are created, from a check for the store app.
 */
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

import java.util.List;

public final class SettingsFragment extends BaseFragment {
    public static final int $stable;

    static {
        $stable = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = super.onCreateView(inflater, group, savedInstanceState);
        // Added only on first creation; after recreation the child fragment manager restores the
        // earlier instance, so adding again would put a second one in the container.
        if (savedInstanceState == null) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.settings_container, new SettingsPreferenceFragment());
            // commit runs asynchronously, so the child is not yet attached when onCreateView
            // returns.
            transaction.commit();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        ViewBinding viewBinding = this.binding;
        Intrinsics.checkNotNull(viewBinding);
        Toolbar toolbar = ((SettingsBinding) viewBinding).toolbarLayout.toolbar;
        toolbar.setTitle(getString(R.string.settings_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new ToggleClickListener(toolbar, 4));
    }

    @Override
    public ViewBinding inflateBinding(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(R.layout.settings, group, false);
        // missingId starts at the toolbar ID and switches to the container ID only after the
        // toolbar is found, so the exception names the first view that is absent.
        int missingId = R.id.settings_toolbar;
        View toolbarView = ViewBindings.findChildViewById(view, R.id.settings_toolbar);
        if (toolbarView != null) {
            // The toolbar is an included layout, so it gets its own binding instead of a plain
            // cast.
            ToolbarLayoutBinding toolbarBinding = ToolbarLayoutBinding.bind(toolbarView);
            FrameLayout layout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.settings_container);
            if (layout != null) {
                // The root must be a RelativeLayout and the container a FrameLayout, or the casts
                // throw ClassCastException.
                return new SettingsBinding((RelativeLayout) view, toolbarBinding, layout);
            }
            missingId = R.id.settings_container;
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static final class SettingsPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        /**
         * Filled in onCreatePreferences and left null when a key is absent from the XML;
         * onPreferenceClick compares by reference, so a null field never matches a clicked entry.
         */
        public CheckBoxPreference trueBlackPref;
        public Preference sharePref;
        public Preference aboutPref;
        public Preference ratePref;
        public Preference helpPref;
        public Preference donatePref;

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Context context = getContext();
            // Without a context the click is reported as not handled.
            if (context == null) {
                return false;
            }
            if (preference == this.aboutPref) {
                Intent intent = new Intent(context, AboutActivity.class);
                // getHost is null once detached; that case throws IllegalStateException naming
                // this fragment.
                if (getHost() != null) {
                    startActivity(intent);
                    AnalyticsLogger.INSTANCE.logEvent("settings_action", "about_clk", null, null, null);
                    return true;
                }
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            if (preference == this.ratePref) {
                // Any failure to open the market link, including no app handling it, is swallowed;
                // the event is still logged and the click counts as handled.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (Exception ignored) {
                }
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "rate_clk", null, null, null);
                return true;
            }
            if (preference == this.sharePref) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // With no app accepting plain text, no chooser appears, yet the event is still
                // logged and true returned.
                List<ResolveInfo> receivers = context.getPackageManager().queryIntentActivities(shareIntent, 0);
                Intrinsics.checkNotNullExpressionValue(receivers, "context.packageManager.queryIntentActivities(i, 0)");
                if (!receivers.isEmpty()) {
                    // The body is the shared text from Checks followed by a store page link built
                    // from this app's package name.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Checks.shareText + " \nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
                    String subject = String.format("%s", context.getString(R.string.telegram_community));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    try {
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app)));
                    } catch (ActivityNotFoundException e) {
                        // The failure is only logged at debug level; nothing is shown to the user.
                        Timber.d("Activity can't be started due to device problem");
                    }
                }
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "share_clk", null, null, null);
                return true;
            }
            if (preference == this.helpPref) {
                // FAQ page in the language of the current locale
                String helpUrl = "https://github.com/sample-dev/help-pages/blob/master/faq/"
                        + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0)
                        : getResources().getConfiguration().locale).getLanguage() + "/faq.md";
                // helpUrl takes its language code from the first configured locale on API 24 and
                // later, and from the single legacy locale field before that. A German device
                // opens the faq/de/faq.md page.
                Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                ActivityLauncher.launch(context, helpIntent);
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "help_clk", null, null, null);
                return true;
            }
            if (preference == this.donatePref) {
                Intent donateIntent = new Intent(context, DonationActivity.class);
                ActivityLauncher.launch(context, donateIntent);
                AnalyticsLogger.INSTANCE.logEvent("settings_action", "donate_clk", null, null, null);
            }
            // The donate branch launches and logs, then reaches this return false like an
            // unrecognised preference.
            return false;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Every lookup below searches the hierarchy just loaded from prefs_full.
            setPreferencesFromResource(R.xml.prefs_full, rootKey);
            CheckBoxPreference trueBlack = (CheckBoxPreference) findPreference("key_true_black");
            this.trueBlackPref = trueBlack;
            if (trueBlack != null) {
                trueBlack.setOnPreferenceChangeListener(this);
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
            Preference rate = findPreference("key_rate");
            this.ratePref = rate;
            // key_rate is required: checkNotNull throws NullPointerException if the XML lacks it,
            // while the other entries are optional.
            Intrinsics.checkNotNull(rate);
            rate.setOnPreferenceClickListener(this);
            Context appContext = FileUtils.getAppContext();
            boolean isStoreBuild = false;
            // Both calls compare string literals, so isPlayBuild is true, isStoreBuild is set and
            // the store check below runs each time preferences are created.
            boolean isPlayBuild = TextUtils.equals("play", "play");
            boolean hasPlayStore = true;
            if (isPlayBuild || TextUtils.equals("play", "amazon")) {
                isStoreBuild = true;
            }
            // Store builds without the Play Store app installed hide the donation entry
            if (isStoreBuild) {
                PackageManager packageManager = appContext.getPackageManager();
                try {
                    // getLaunchIntentForPackage returns null when the store package is not
                    // installed or has no launchable activity; a thrown exception is treated the
                    // same way.
                    if (packageManager.getLaunchIntentForPackage("com.android.vending") == null) {
                        hasPlayStore = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasPlayStore = false;
                }
                if (!hasPlayStore) {
                    boolean isPlay = TextUtils.equals("play", "play");
                    boolean storeBuild = true;
                    if (!isPlay && !TextUtils.equals("play", "amazon")) {
                        storeBuild = false;
                    }
                    if (storeBuild) {
                        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("key_category_general");
                        if (preferenceGroup != null) {
                            Preference preference = findPreference("key_donate");
                            Intrinsics.checkNotNull(preference);
                            // Removing the entry before the key_donate lookup below leaves that
                            // lookup empty, so donatePref stays null and gets no listener.
                            // key_donate must exist whenever the category does, or checkNotNull
                            // throws.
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
            Preference donate = findPreference("key_donate");
            this.donatePref = donate;
            if (donate != null) {
                donate.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean trueBlack;
            // A null newValue throws NullPointerException here.
            Intrinsics.checkNotNullParameter(newValue, "newValue");
            if (preference == this.trueBlackPref) {
                Context appContext = FileUtils.getAppContext();
                // The stored state decides the value written: a stored 1 writes true and any other
                // value, such as 0, writes false.
                if (StoragePaths.getState(FileUtils.getAppContext()) == 1) {
                    trueBlack = true;
                } else {
                    trueBlack = false;
                }
                StoragePaths.setState(appContext, trueBlack);
                // Returning true lets the checkbox accept and persist its new value; any other
                // preference reaching this listener is refused with false.
                return true;
            }
            return false;
        }
    }
}
