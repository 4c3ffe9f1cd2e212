/*
 * Hosts the premium feature preferences in a PreferenceFragmentCompat that fills the activity's
 * content area. A donation menu entry is offered only to users who are not premium. Screen entry
 * and the donation tap are logged to AnalyticsLogger.
 */
package co.jalvanor.writer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import co.jalvanor.writer.R;

import viewutil.ViewUtils;

import analytics.AnalyticsLogger;

import base.BaseActivity;

import launcher.ActivityLauncher;

public final class PremiumActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set up action bar.
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // set up preference fragment container.
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // replace runs on every onCreate, recreation included, so a fresh fragment tagged
        // premium-fragment swaps out any restored one.
        ft.replace(android.R.id.content, new PremiumFragment(), "premium-fragment");
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_donate) {
            AnalyticsLogger.INSTANCE.logEvent("premium_action", "go_donation", null, null, null);
            ActivityLauncher.launch(this, new Intent(this, DonationActivity.class));
            return true;
        }

        // Other items, such as the up button, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The donate item exists only in non-premium menus, so the donation branch above can fire
        // only for those users.
        if (!ViewUtils.isPremium()) {
            getMenuInflater().inflate(R.menu.premium_func_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.INSTANCE.logEvent("premium_action", "enter", null, null, null);
    }

    public static final class PremiumFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // Loads the premium_func XML; the root key s is passed through, so null loads the
            // whole hierarchy.
            setPreferencesFromResource(R.xml.premium_func, s);
        }
    }
}
