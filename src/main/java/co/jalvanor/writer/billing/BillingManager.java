/*
 * Keeps one shared instance that remembers the current BillingHelper and whether it was already
 * set up when it was handed over. donate checks that state and shows billing_unavailable when
 * anything is missing.
 */
package co.jalvanor.writer.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import co.jalvanor.writer.R;
import timber.log.Timber;

/** The older version's donation through Play's in-app billing service. */
public final class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();

    /** True once a helper has been set up against the billing service. */
    public boolean available;
    private BillingHelper helper;

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /** This build is the Play version; whether Play's billing service is there is found at setup. */
    public static boolean isSupported(Context context) {
        return true;
    }

    public void setHelper(BillingHelper helper) {
        this.helper = helper;
        // Computed only here: a helper whose setup finishes later stays unavailable until
        // setHelper is called again, and null gives false.
        this.available = helper != null && helper.setupDone;
    }

    /** Donating needs a helper set up against the billing service; without one it says so. */
    public static void donate(Activity activity, BillingHelper helper) {
        // All three must hold; for example, passing in a set-up helper while the stored one was
        // not set up still shows the toast.
        if (helper == null || !helper.setupDone || !getInstance().available) {
            Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // The buy call goes through the billing service's AIDL interface, which this build does not have.
        Timber.w("In-app billing buy call unavailable");
    }
}
