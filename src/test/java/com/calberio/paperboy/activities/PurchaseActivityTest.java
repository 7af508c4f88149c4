/*
 * Checks what buying the "ad_free" product leaves behind. buyAdFree opens PurchaseActivity and
 * idles the main looper so work posted during setup runs. It then launches the purchase through a
 * new BillingManager and idles again. The two tests differ only in what
 * BillingClient.setPurchasesForTest reports as held before that call, and both read the outcome
 * from a fresh UserProfile and the RemoteConfigManager singleton. The @After method empties the
 * INAPP list, so a purchase seeded by one test never carries into the next.
 */
package com.calberio.paperboy.activities;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calberio.paperboy.R;
import com.calberio.paperboy.billing.BillingManager;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.utils.RemoteConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @After
    public void noPurchases() {
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP, Collections.emptyList());
    }

    private PurchaseActivity buyAdFree() {
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Idling here lets the screen's setup work finish before the purchase starts; the second
        // idle runs whatever the launch posted.
        shadowOf(getMainLooper()).idle();
        new BillingManager(screen).launchPurchase("ad_free", BillingClient.SkuType.INAPP);
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    @Test
    public void purchaseEndsUnpaidAndPremiumStaysOff() {
        PurchaseActivity screen = buyAdFree();

        // Billing offers no products here, so no price is shown
        for (int tile : new int[]{R.id.subs_3_months, R.id.subs_6_months, R.id.buy_ad_free}) {
            assertEquals(View.GONE, screen.findViewById(tile).getVisibility());
        }
        assertFalse(new UserProfile().premium);
        assertTrue(RemoteConfigManager.getInstance().areAdsEnabled());
    }

    @Test
    public void purchaseHeldByBillingTurnsPremiumOnAndTheAdsOff() throws Exception {
        // The purchase is seeded before buyAdFree, so it is already in place when the screen and
        // BillingManager run.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase("{\"productId\":\"ad_free\",\"purchaseToken\":\"token\"}", "")));
        buyAdFree();

        assertTrue(new UserProfile().premium);
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        // All four ad switches must be off; a single true value fails the assertion.
        assertFalse(config.areAdsEnabled() || config.isExitAdEnabled() || config.isArticleAdEnabled() || config.isListAdEnabled());
    }
}
