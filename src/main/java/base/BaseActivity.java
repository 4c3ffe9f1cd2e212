/*
 * Gives every activity two behaviours: the Up button acts as Back, and when the key_true_black
 * preference is on in night mode, the window background becomes plain black. The theme's own
 * background is saved in onCreate and restored whenever black does not apply. A preference
 * listener, registered from onCreate to onDestroy, reapplies the choice while the screen is open.
 */
package base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/** The app's activities: the action bar's Up goes back, and true black darkens the night theme. */
public class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Drawable themeBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any change, so the theme's background can be put back when true black is
        // off.
        themeBackground = getWindow().getDecorView().getBackground();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        applyTrueBlack();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /** A change of true black reaches the open screen at once. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("key_true_black".equals(key)) {
            applyTrueBlack();
        }
    }

    private void applyTrueBlack() {
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Both conditions must hold: day mode with the preference on, or night mode with it off,
        // keeps the saved theme background.
        boolean black = night && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_true_black", false);
        getWindow().setBackgroundDrawable(black ? new ColorDrawable(Color.BLACK) : themeBackground);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sending Up through the back dispatcher lets registered back callbacks handle it the
            // same way as a Back press.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
