/*
 * Shows the app's settings screen as a preference fragment inside an activity that has an up
 * button. The activity adds the fragment once under a tag and reuses it when it is recreated. The
 * fragment loads the preference XML, attaches click listeners to the share, about, rate and help
 * entries and a change listener to the auto-save checkbox. It logs an analytics event for each
 * handled click and on each resume.
 */
package co.jalvanor.writer.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.MenuItem;

import co.jalvanor.common.rate.RateUtils;
import co.jalvanor.common.util.HelpUtils;
import co.jalvanor.writer.R;
import co.jalvanor.writer.Tracker;
import co.jalvanor.writer.model.Prefs;
import base.BaseActivity;
import settings.StoragePaths;
import share.app.lib.util.ShareHelper;

public class SettingsActivity extends BaseActivity {
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        FragmentManager fragmentManager = getFragmentManager();
        // The tag lookup finds the fragment the framework restores after a configuration change,
        // so a second copy is not stacked on top of it.
        settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag("settings-fragment");
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            // Replacing into android.R.id.content puts the preference list straight into the
            // activity's content area, with no layout file of its own.
            fragmentManager.beginTransaction().replace(android.R.id.content, settingsFragment,
                    "settings-fragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.logEvent(this,"enter");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;
        int id = item.getItemId();
        // The up arrow acts exactly like the back button and returns to whichever screen opened
        // settings.
        if (id == android.R.id.home) {
            super.onBackPressed();
            ok = true;
        } else {
            ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    public static final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {
        private CheckBoxPreference autoSavePref;
        private Preference sharePref;
        private Preference aboutPref;
        private Preference ratePref;
        private Preference helpPref;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.app_settings);
            // The cast requires the preference under Prefs.AUTO_SAVE_KEY in app_settings to be a
            // CheckBoxPreference. Every findPreference call here must find its key, or the setter
            // call that follows fails with a null pointer.
            autoSavePref = (CheckBoxPreference) findPreference(Prefs.AUTO_SAVE_KEY);
            autoSavePref.setOnPreferenceChangeListener(this);
            sharePref = findPreference("key_share");
            sharePref.setOnPreferenceClickListener(this);
            aboutPref = findPreference("key_about");
            aboutPref.setOnPreferenceClickListener(this);
            ratePref = findPreference("key_rate");
            // Both comparisons are between literal strings. With "play" neither matches, so the
            // rate entry keeps its listener. Only when one matched would the entry be removed from
            // the key_category_general group.
            if (!TextUtils.equals("play", "xiaomi") &&
                    !TextUtils.equals("play", "letv")) {
                ratePref.setOnPreferenceClickListener(this);
            } else {
                PreferenceGroup generalGroup = (PreferenceGroup) findPreference("key_category_general");
                generalGroup.removePreference(ratePref);
            }
            helpPref = findPreference("key_help");
            helpPref.setOnPreferenceClickListener(this);
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            boolean ok;
            Activity activity = getActivity();
            // Preferences are matched by identity with the fields saved in onCreate, and true
            // tells the framework that the click was handled.
            if (preference == aboutPref) {
                startActivity(new Intent(activity, AboutActivity.class));
                Tracker.logEvent(activity, "clkAbout");
                ok = true;
            } else if (preference ==  ratePref) {
                RateUtils.rate(activity);
                Tracker.logEvent(activity, "clkRate");
                ok = true;
            } else if (preference ==  sharePref) {
                ShareHelper.shareApp(activity);
                Tracker.logEvent(activity, "clkShare");
                ok = true;
            } else if (preference ==  helpPref) {
                Configuration configuration = getResources().getConfiguration();
                // The help address ends with the locale's language code as a path segment before
                // faq.md, so a German locale gives a path ending in de/faq.md.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://help.example/faq/" +
                                configuration.locale.getLanguage() + "/faq.md"));
                HelpUtils.launch(getActivity(), intent);
                Tracker.logEvent(activity, "clkHelp");
                ok = true;
            } else {
                // Any other preference returns false, so its default click handling still runs.
                ok = false;
            }
            return ok;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean ok;
            // For the auto-save checkbox the StoragePaths state is read as a flag, where state 1
            // means true, and written back before true accepts the change. Any other preference
            // gets false, which rejects the new value.
            if (preference == autoSavePref) {
                Activity activity = getActivity();
                boolean enabled = StoragePaths.getState(activity) == 1;
                StoragePaths.setState(activity, enabled);
                ok = true;
            } else {
                ok = false;
            }
            return ok;
        }
    }
}
