package co.jalvanor.writer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import co.jalvanor.writer.R;

import viewutil.ViewUtils;

import analytics.AnalyticsLogger;

import base.BaseActivity;

import launch.ActivityStarter;

public final class PremiumActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set up action bar.
        final d.a_2 actionBar = s();
        if (actionBar != null) {
            actionBar.d(true);
            actionBar.e(false);
        }

        // set up preference fragment container.
        final FragmentManager fm = o();
        final androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
        ft.e(android.R.id.content, new PremiumFragment(), "premium-fragment", 2);
        ft.d();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_donate) {
            AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "premium_action", "go_donation", null, null, null, 28);
            ActivityStarter.start(this, new Intent(this, DonationActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!ViewUtils.isPremium()) {
            getMenuInflater().inflate(R.menu.premium_func_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "premium_action", "enter", null, null, null, 28);
    }

    public static final class PremiumFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            setPreferencesFromResource(R.xml.premium_func, s);
        }
    }
}
