/*
 * Reports premium status by reading the billing manager's static flag at call time.
 */
package viewutil;

import app.billing.tasks.BillingManager;

/**
 * View-side helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** True when the user owns a premium (donation) product. */
    public static boolean isPremium() {
        return BillingManager.premium;
    }
}
