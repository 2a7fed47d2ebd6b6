/*
 * Drives KakinManager through the activity's buttons and its onPurchasesUpdated callback under
 * Robolectric. The tests read results from the manager's text view and the "paid" flag from shared
 * preferences. Each test starts a new activity and clears the text first. Button tests expect the
 * response name for a disconnected service, while callback tests pass hand-built BillingResult and
 * Purchase objects.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Constructor;
import java.util.List;

import org.cocos2dx.jamms.phuket.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KakinManagerTest {
    private static final String SKU = "org.cocos2dx.jamms.remove.ads";
    private AppActivity activity;
    private KakinManager kakinManager;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        kakinManager = KakinManager.getInstance();
        // Clearing the text means each assertion sees only what this test's action wrote, not text
        // left from setup or an earlier test.
        kakinManager.textView1.setText("");
    }

    /**
     * Clicks the button, idles the main looper so results posted to the main thread reach the text
     * view, then returns that text.
     */
    private String clickAndShow(int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return kakinManager.textView1.getText().toString();
    }

    private boolean paid() {
        return activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean("paid", false);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Builds a Purchase from JSON holding productId, purchaseState and a token derived from the
     * SKU. The tests below show state 0 displayed as purchased and 4 as pending.
     */
    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"t-" + sku + "\"}", "");
    }

    @Test
    public void getSkusShowsTheBillingAnswer() {
        assertEquals("SERVICE_DISCONNECTED", clickAndShow(R.id.button_get_skus));
    }

    @Test
    public void purchaseLaunchesTheFlowWithTheKeptDetails() throws Exception {
        // The String constructor is looked up and made accessible by reflection so a
        // ProductDetails can be built straight from JSON.
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        // Assigning the list directly gives the purchase click product details to launch with. The
        // answer expected is still the disconnected response name.
        kakinManager.productDetailsList = List.of(details.newInstance("{\"productId\":\"" + SKU + "\",\"type\":\"inapp\",\"title\":\"Remove ads\","
                + "\"name\":\"Remove ads\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":100000000,\"priceCurrencyCode\":\"JPY\",\"formattedPrice\":\"100\"}}"));
        assertEquals("SERVICE_DISCONNECTED", clickAndShow(R.id.button_purchase));
    }

    @Test
    public void purchaseResultShowsEachPurchaseAndRecordsIt() throws Exception {
        // Trace: the OK result carries two purchases. Each is shown as its product id followed by
        // a State line, giving the SKU with purchased, then other.sku with pending, and the paid
        // flag becomes true.
        kakinManager.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase(SKU, 0), purchase("other.sku", 4)));
        assertEquals(SKU + "\n State=purchased\nother.sku\n State=pending\n", kakinManager.textView1.getText().toString());
        assertTrue(paid());
    }

    @Test
    public void responseCodesAreShownAndAlreadyOwnedRecordsThePurchase() {
        // Non-OK codes come with a null purchase list, and only the response name is shown.
        // USER_CANCELED leaves the flag false, while ITEM_ALREADY_OWNED sets it.
        kakinManager.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("USER_CANCELED", kakinManager.textView1.getText().toString());
        assertFalse(paid());
        kakinManager.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("ITEM_ALREADY_OWNED", kakinManager.textView1.getText().toString());
        assertTrue(paid());
    }

    @Test
    public void purchaseHistoryShowsTheBillingAnswer() {
        assertEquals("SERVICE_DISCONNECTED", clickAndShow(R.id.button_purchase_history));
    }

    @Test
    public void queryOwnedShowsOwnedItems() {
        // The owned query shows the fixed "Owned Nothing" text here rather than a response name.
        assertEquals("Owned Nothing", clickAndShow(R.id.button_query_owned));
    }
}
