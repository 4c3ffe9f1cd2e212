/*
 * Checks the newer screens reached from MainActivity's navigation graph, and a few standalone
 * screens. The newer screens are settings, migration of the old documents folder and home. The
 * standalone screens are about, the policy web view, premium, donation, the rate dialog listener,
 * and the WriterProvider that keeps a locker PIN. Billing is driven by static products and
 * purchases lists on BillingClient, which tests fill before building a screen. Those lists,
 * BillingManager.premium, RateConfig, StoragePaths.theme, activity resolution checking and the
 * night mode are all static, so @After puts them back for the next test.
 */
package co.jalvanor.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import app.billing.tasks.BillingManager;
import app.eventloop.Checks;
import app.rate.dialog.RateConfig;
import app.view.FileUtils;
import co.jalvanor.writer.model.WriterProvider;
import co.jalvanor.writer.ui.AboutActivity;
import co.jalvanor.writer.ui.DonationActivity;
import co.jalvanor.writer.ui.MainActivity;
import co.jalvanor.writer.ui.PolicyActivity;
import co.jalvanor.writer.ui.PremiumActivity;
import co.jalvanor.writer.ui.migration.MigrationFragment;
import co.jalvanor.writer.ui.settings.SettingsFragment;
import settings.StoragePaths;
import viewutil.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void resetLibraryState() {
        AppState.reset();
    }

    /**
     * The one application used to start activities, read preferences and reach the content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetBilling() {
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        BillingManager.premium = false;
        RateConfig.listener = null;
        RateConfig.feedbackEmail = null;
        // aboutButtons turns on activity resolution checking. Turning it off again lets later
        // tests start intents that no installed activity handles.
        shadowOf(app).checkActivities(false);
        StoragePaths.theme = -1;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void idle() {
        // Drains the main looper once, without sleeping. Tests that wait for work off the main
        // thread poll in their own loops.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NavController navController(MainActivity activity) {
        // The nav host fragment owns the NavController that every destination check reads.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        return host.getNavController();
    }

    private static Fragment current(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        // The visible destination's fragment is the primary navigation fragment of the host's
        // child manager.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void settingsScreenEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Goes straight to the settings destination instead of tapping through home.
        navController(activity).navigate(R.id.settingsFragment);
        idle();
        SettingsFragment settings = (SettingsFragment) current(activity);
        Toolbar toolbar = settings.requireView().findViewById(R.id.settings_toolbar);
        assertEquals("Settings", toolbar.getTitle().toString());
        // The preference list is the first child fragment of SettingsFragment.
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getChildFragmentManager().getFragments().get(0);
        // a store build without the Play Store app: no donate entry
        assertNull(prefs.findPreference("key_donate"));

        prefs.findPreference("key_about").performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        prefs.findPreference("key_rate").performClick();
        assertEquals("market://details?id=co.jalvanor.writer", shadowOf(app).getNextStartedActivity().getDataString());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "Share";
        // Registers an activity that handles plain-text ACTION_SEND, so the share entry finds a
        // target for its chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
        prefs.findPreference("key_share").performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is Checks.shareText, a space, a newline and the app's store page.
        assertEquals(Checks.shareText + " \nhttps://play.google.com/store/apps/details?id=co.jalvanor.writer", shared.getStringExtra(Intent.EXTRA_TEXT));
        prefs.findPreference("key_help").performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/faq/en/faq.md"));

        // The spinner is hidden once the screen has settled.
        assertEquals(View.GONE, settings.requireView().findViewById(R.id.spinner).getVisibility());

        // in the day theme true black is stored and nothing visible changes
        Drawable background = activity.getWindow().getDecorView().getBackground();
        prefs.findPreference("key_true_black").performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_true_black", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertSame(background, activity.getWindow().getDecorView().getBackground());

        // Up goes back home
        toolbar = settings.requireView().findViewById(R.id.settings_toolbar);
        ((View) toolbar.getChildAt(toolbarNavIndex(toolbar))).performClick();
        idle();
        assertEquals(R.id.homeFragment, navController(activity).getCurrentDestination().getId());
    }

    private static int toolbarNavIndex(Toolbar toolbar) {
        // Returns the first ImageButton among the toolbar's children. Having none fails the test
        // with an explicit message rather than a null click.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return i;
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void trueBlackShowsAtOnceInTheNightTheme() {
        // Set before the activity is built, so the screen starts in the theme this test is about.
        StoragePaths.setState(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        navController(activity).navigate(R.id.settingsFragment);
        idle();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) current(activity).getChildFragmentManager().getFragments().get(0);
        View decor = activity.getWindow().getDecorView();
        // Kept to compare by identity: turning true black off again must restore this very
        // Drawable, not just an equal grey.
        Drawable grey = decor.getBackground();

        prefs.findPreference("key_true_black").performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) decor.getBackground()).getColor());
        prefs.findPreference("key_true_black").performClick();
        assertSame(grey, decor.getBackground());
    }

    @Test
    public void aboutButtons() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Writer 1.0", ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
        ViewGroup buttons = activity.findViewById(R.id.first_layout);

        // Only children 0, 2 and 4 are tapped, so indexes in this layout must stay in that order.
        buttons.getChildAt(0).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(FileUtils.webSite + "/privacy.html", privacy.getDataString());
        assertEquals("Privacy policy", privacy.getStringExtra("extra.title"));
        // AboutActivity passes the title and a JavaScript flag as extras. PolicyActivity must read
        // both and load the data URI in its web view.
        assertTrue(privacy.getBooleanExtra("extra.javascript", false));
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, privacy).setup().get();
        assertEquals("Privacy policy", policy.getTitle().toString());
        assertTrue(policy.webView.getSettings().getJavaScriptEnabled());
        assertEquals(privacy.getDataString(), shadowOf(policy.webView).getLastLoadedUrl());

        buttons.getChildAt(2).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + Checks.feedbackEmail, mail.getDataString());

        buttons.getChildAt(4).performClick();
        // Child 4 opens a web page over https.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://github.com/"));

        // nothing handles the QQ link: the group number is shown instead
        shadowOf(app).checkActivities(true);
        // With checking on, starting an intent nothing resolves throws. onQQ must then fall back
        // to showing a dialog instead.
        activity.onQQ(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void premiumOffersDonationWhileNotPremium() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // The premium content is a fragment tagged "premium-fragment". The donate action works
        // only while not premium.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("premium-fragment"));
        assertFalse(ViewUtils.isPremium());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_view_donate));
        assertEquals(DonationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String product(String id, String price) {
        // Builds the JSON a ProductDetails is made from. The id is writer.premium plus the given
        // suffix, it is a one-time purchase, and it carries the given formatted price.
        return "{\"productId\":\"writer.premium." + id + "\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + price + "\"}}";
    }

    @Test
    public void donationShowsPricesAndBuys() throws Exception {
        // without products the loading stops and the rows keep their "-"
        DonationActivity empty = Robolectric.buildActivity(DonationActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, empty.findViewById(R.id.donation_loading).getVisibility());
        assertEquals("-", empty.binding.cokePrice.getText().toString());

        String[] ids = {"coffee", "dinner", "pizza", "toast", "beer", "coke"};
        for (int i = 0; i < ids.length; i++) {
            // Prices run $1.00 to $6.00 in array order, so coffee at index 0 shows $1.00 and coke
            // at index 5 shows $6.00.
            BillingClient.products.add(new ProductDetails(product(ids[i], "$" + (i + 1) + ".00")));
        }
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class).setup().get();
        idle();
        assertEquals("$1.00", activity.binding.coffeePrice.getText().toString());
        assertEquals("$6.00", activity.binding.cokePrice.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.donation_loading).getVisibility());
        assertFalse(ViewUtils.isPremium());

        // The purchase is queued before the click, so tapping the pizza row completes it at once.
        // This makes the user premium and records exactly one purchase.
        BillingClient.purchases.add(new Purchase("{\"productId\":\"writer.premium.pizza\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", ""));
        activity.binding.pizzaPrice.performClick();
        assertTrue(ViewUtils.isPremium());
        assertEquals(1, activity.billingManager.purchases.size());
    }

    @Test
    public void rateDialogButtons() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        // Collects what the rate listener reports on each click, in click order.
        RateConfig.listener = results::add;
        RateConfig.feedbackEmail = "feedback@example.com";
        SharedPreferences rater = activity.getSharedPreferences("app.rater", Context.MODE_PRIVATE);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        // Shows a fresh dialog for each button, because a click dismisses the dialog.
        for (int button : buttons) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setPositiveButton("Rate now", new app.rate.dialog.RateDialogListener(activity, 0))
                    .setNeutralButton("Later", new app.rate.dialog.RateDialogListener(activity, 1))
                    .setNegativeButton("No, thanks", new app.rate.dialog.RateDialogListener(activity, 2))
                    .show();
            dialog.getButton(button).performClick();
            idle();
        }
        // Each button leaves its own trace: rated_current for rate now, a remind date for later,
        // and declined_rate for no thanks.
        assertTrue(rater.getBoolean("rated_current", false));
        assertTrue(rater.getLong("remind_request_date", 0) > 0);
        assertTrue(rater.getBoolean("declined_rate", false));
        assertEquals(List.of(-1, -2, -3), results);
        // One click starts a chooser wrapping a mail intent to the configured feedback address.
        // Another opens the app's store page.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("market://details?id=co.jalvanor.writer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void migrationCopiesOldFolderAndGoesHome() throws Exception {
        File old = new File(EasyApp.writerPath);
        // Either call may succeed, since the folder may already exist from an earlier test in the
        // same run.
        assertTrue(old.mkdirs() || old.isDirectory());
        Files.write(new File(old, "note.md").toPath(), "# old note".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Because the old folder holds a document, MainActivity opens on the migration destination
        // instead of home.
        assertEquals(R.id.migrationFragment, navController(activity).getCurrentDestination().getId());
        MigrationFragment fragment = (MigrationFragment) current(activity);

        // the direct copy fails (the app root is blocked by a file): the folder picker opens; a wrong folder is refused
        File root = new File(FileUtils.getAppRootDir());
        // Replaces the app root with a plain file, so the direct copy cannot create its folder and
        // has to fall back to the folder picker.
        FileUtils.deleteDirectory(root);
        assertTrue(root.createNewFile());
        fragment.requireView().findViewById(R.id.setup_btn).performClick();
        // Polls up to 100 times, 20 ms apart (about 2 s), until the picker has been started.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri wrong = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        // Returns a tree URI for a different folder, which the migration must refuse with a toast.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(wrong));
        idle();
        assertEquals("Please pick the Writer folder", ShadowToast.getTextOfLatestToast());

        // Removing the blocking file lets the next attempt copy directly.
        assertTrue(root.delete());
        fragment.requireView().findViewById(R.id.setup_btn).performClick();
        File copied = new File(FileUtils.getAppRootDir(), "note.md");
        // Polls, about 2 s at most, until navigation reaches home, which happens after the copy.
        for (int i = 0; i < 100 && navController(activity).getCurrentDestination().getId() != R.id.homeFragment; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(copied.isFile());
        // The migrated flag is set on success.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("target31_migrated", false));
        assertEquals("Documents copied", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.homeFragment, navController(activity).getCurrentDestination().getId());
    }

    private static boolean found(Cursor cursor) {
        // A null cursor means no match. A non-null one is closed so it does not leak, and counts
        // as found.
        if (cursor == null) {
            return false;
        }
        cursor.close();
        return true;
    }

    @Test
    public void lockerProviderKeepsThePin() {
        // Android's PBE cipher comes from Bouncy Castle, which takes the provider's salt as it is
        Provider bouncyCastle = new BouncyCastleProvider();
        // Removes any registered Bouncy Castle provider, then puts this one first so the
        // provider's PBE cipher resolves to it. It is removed again at the end.
        Security.removeProvider(bouncyCastle.getName());
        Security.insertProviderAt(bouncyCastle, 1);
        // Registers WriterProvider under the authority that the URIs below use.
        Robolectric.setupContentProvider(WriterProvider.class, "co.jalvanor.writer");
        ContentResolver resolver = app.getContentResolver();
        Uri pass = Uri.parse("content://co.jalvanor.writer/pass");
        // No PIN stored yet, so the base query returns null.
        assertNull(resolver.query(pass, null, null, null, null));

        // The PIN is passed as the last path segment, not in the values.
        resolver.insert(Uri.withAppendedPath(pass, "1234"), new ContentValues());
        Cursor enabled = resolver.query(pass, null, null, null, null);
        assertTrue(enabled.moveToFirst());
        // Once a PIN exists, the base query returns a row with 1 in its first column.
        assertEquals(1, enabled.getInt(0));
        enabled.close();
        assertTrue(found(resolver.query(Uri.withAppendedPath(pass, "1234"), null, null, null, null)));
        // Querying with a wrong PIN gives null, not an empty cursor.
        assertNull(resolver.query(Uri.withAppendedPath(pass, "9999"), null, null, null, null));

        ContentValues change = new ContentValues();
        change.put("oldPin", "1234");
        change.put("newPin", "5678");
        // An update must name the current PIN as oldPin. One changed row is reported, and only the
        // new PIN matches afterwards.
        assertEquals(1, resolver.update(pass, change, null, null));
        assertTrue(found(resolver.query(Uri.withAppendedPath(pass, "5678"), null, null, null, null)));

        // Delete clears the PIN, and the base query is null again.
        assertEquals(1, resolver.delete(pass, null, null));
        assertNull(resolver.query(pass, null, null, null, null));
        Security.removeProvider(bouncyCastle.getName());
    }
}
