/*
 * Sets the layout that holds the navigation host. On a fresh start only, it opens the migration
 * screen when target31_migrated is unset and the old Writer folder still exists.
 */
package co.jalvanor.writer.ui;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import java.io.File;

import base.BaseActivity;
import co.jalvanor.writer.EasyApp;
import co.jalvanor.writer.R;

/**
 * The launcher: hosts the home, migration and settings screens. While the documents of the old
 * external Writer folder are not migrated, the start opens the migration screen.
 */
public final class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /** After onStart, so the home screen has started before it may be replaced. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A null saved state means a first creation, so after rotation or a process restore the
        // restored screen is kept; all three conditions must hold.
        if (savedInstanceState == null
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("target31_migrated", false)
                && new File(EasyApp.writerPath).exists()) {
            NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
            host.getNavController().navigate(R.id.migrationFragment);
        }
    }
}
