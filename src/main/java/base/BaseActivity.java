package base;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/** The app's activities: the action bar's Up goes back. */
public class BaseActivity extends AppCompatActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
