/*
 * Wraps one Play Billing client as a lazily built singleton and drives a single in-app product
 * through it: the constructor opens the connection, querySkuList loads that product's details into
 * productDetailsList, and startPurchase turns the stored details into a billing flow. Results come
 * back on library callbacks (onPurchasesUpdated, the acknowledge listener and the query
 * listeners), and each writes its outcome as text into textView1, the state every path shares.
 * Purchased items, owned items and an ITEM_ALREADY_OWNED reply all lead to savePay. A purchase has
 * something to buy only after a successful details query, since the flow is built from whatever
 * list is stored.
 */
package org.cocos2dx.cpp;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.jamms.phuket.R;
import org.cocos2dx.lib.Cocos2dxActivity;

public class KakinManager extends AppActivity implements View.OnClickListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this nested class, and
     * JVM class initialization guarantees it is built once, even across threads.
     */
    public static class InstanceHolder {
        private final static KakinManager INSTANCE = new KakinManager();
    }
    public static KakinManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Field initializers run before the constructor body, so the connection callbacks below can
     * always write to this view; every result in this class is reported by replacing its text.
     */
    TextView textView1 = new TextView(me);

    private BillingClient billingClient;


    /**
     * Starts empty and is replaced wholesale by a successful details query; purchase flows are
     * built from whatever it holds at that moment.
     */
    List<ProductDetails> productDetailsList = new ArrayList<>();

    /**
     * Private so getInstance is the sole way in; the client is built and its connection started
     * once, on first access, and enablePendingPurchases lets PENDING purchases reach
     * handlePurchase.
     */
    private KakinManager() {
        billingClient = BillingClient.newBuilder(me).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Only a failed setup goes through showResponseCode; success shows a fixed
                // message.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    textView1.setText("Billing Setup OK");
                } else {
                    showResponseCode(responseCode);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                textView1.setText("Billing Servise Disconnected. Retry");
            }
        });
    }


    /**
     * Asks for details of one INAPP product; the answer arrives asynchronously and, on OK,
     * replaces productDetailsList and lists each returned product id on its own line.
     */
    void querySkuList(){
        List<QueryProductDetailsParams.Product> productList =
                List.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("org.cocos2dx.jamms.remove.ads")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList
                    ) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Qualified with KakinManager.this because the callback parameter of
                            // the same name shadows the field.
                            KakinManager.this.productDetailsList = productDetailsList;
                            StringBuffer textBuffer = new StringBuffer("");
                            for (ProductDetails productDetails : productDetailsList) {
                                textBuffer.append(productDetails.getProductId()).append("\n");
                            }
                            textView1.setText(textBuffer);
                        } else {
                            showResponseCode(responseCode);
                        }
                    }
                }
        );
    }

    /**
     * Dispatches the four billing buttons by view id; a null view or any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.button_get_skus:
                    querySkuList();
                    break;
                case R.id.button_purchase:
                    startPurchase("org.cocos2dx.jamms.remove.ads");
                    break;
                case R.id.button_purchase_history:
                    queryPurchaseHistory();
                    break;
                case R.id.button_query_owned:
                    queryOwned();
                    break;
            }
        }
    }


    /**
     * Wraps each stored ProductDetails in its own params entry, keeping list order; an empty
     * productDetailsList gives an empty result.
     */
    public List<BillingFlowParams.ProductDetailsParams> getProductDetailsParams() {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        for (ProductDetails productDetail : productDetailsList) {
            productDetailsParamsList.add( BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .build());
        }
        return productDetailsParamsList;
    }

    /**
     * Returns the library's immediate response code for opening the flow; the purchase outcome
     * itself arrives later in onPurchasesUpdated.
     */
    public int launchBillingFlow(
            Cocos2dxActivity activity, List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        return billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
    }

    /**
     * Builds the flow from every product currently in productDetailsList, so querySkuList must
     * have completed with OK before there is anything to buy.
     */
    void startPurchase (String sku) {
        launchBillingFlow(me, getProductDetailsParams());
    }
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        StringBuffer textBuffer = new StringBuffer("");
        int responseCode = billingResult.getResponseCode();
        // OK with a null purchase list falls to the else branch, where showResponseCode(OK) just
        // displays "OK".
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                String result = handlePurchase(purchase);
                // Only the first product id of each purchase is shown; one purchased item yields
                // its id, a newline, then " State=purchased" and another newline.
                textBuffer.append(purchase.getSkus().get(0));
                textBuffer.append("\n");
                textBuffer.append(" State=");
                textBuffer.append(result);
                textBuffer.append("\n");
            }
            textView1.setText(textBuffer);
        } else {
            showResponseCode(responseCode);
        }
    }

    /**
     * Maps a purchase state to a short label; a PURCHASED purchase also triggers savePay and, if
     * not yet acknowledged, an asynchronous acknowledgement answered in
     * onAcknowledgePurchaseResponse.
     */
    String handlePurchase(Purchase purchase) {
        String msg;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            savePay();
            // Already acknowledged purchases skip this, so a purchase reported again by a later
            // update is not acknowledged twice.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,this);
            }
            msg = "purchased";
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            msg = "pending";
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            msg = "unspecified state";
        }else {
            msg = "error";
        }
        return msg;
    }

    /**
     * Silent on success; only a failed acknowledgement changes textView1.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            showResponseCode(responseCode);
        }
    }

    /**
     * Lists the first product id of each owned INAPP purchase, or "Owned Nothing"; savePay is
     * called once whenever the list is non-empty, whatever states its purchases are in.
     */
    void queryOwned () {
        final StringBuffer resultStr = new StringBuffer("");


        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
            new PurchasesResponseListener() {
                public void onQueryPurchasesResponse(
                        BillingResult billingResult,
                        List<Purchase> purchasesList) {
                    // The decision rests on the list alone, not the response code; two owned
                    // purchases, for example, give two lines of ids.
                    if (purchasesList.isEmpty()) {
                        resultStr.append("Owned Nothing");
                    } else {
                        savePay();
                        for (Purchase purchase : purchasesList) {
                            resultStr
                                .append(purchase.getSkus().get(0))
                                .append("\n");
                        }
                    }
                    textView1.setText(resultStr);
                }
            }
        );
    }



    /**
     * Reads INAPP purchase history; OK with a null or empty list shows "No History", and any other
     * code goes to showResponseCode.
     */
    void queryPurchaseHistory() {
    billingClient.queryPurchaseHistoryAsync(
        BillingClient.ProductType.INAPP,
        new PurchaseHistoryResponseListener() {
            public void onPurchaseHistoryResponse(
                    BillingResult billingResult,
                    List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.size() == 0){
                        textView1.setText("No History");
                    } else {
                        for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList){
                            // setText replaces the text on each pass, so after the loop the view
                            // holds the last record's string.
                            textView1.setText("Purchase History=" + purchase.toString() + "\n");
                        }
                    }
                } else {
                    showResponseCode(responseCode);
                }
            }
        });
    }
    /**
     * Shows the constant's name for each listed response code; any code not listed leaves
     * textView1 unchanged.
     */
    void showResponseCode (int responseCode){
        switch (responseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                textView1.setText("BILLING_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                textView1.setText("ITEM_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                textView1.setText("USER_CANCELED");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                textView1.setText("ITEM_NOT_OWNED");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                textView1.setText("FEATURE_NOT_SUPPORTED");
                break;
            case BillingClient.BillingResponseCode.OK:
                textView1.setText("OK");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                textView1.setText("DEVELOPER_ERROR");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                textView1.setText("SERVICE_DISCONNECTED");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                textView1.setText("SERVICE_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                textView1.setText("ERROR");
                break;
            // Besides the message, an already-owned reply is treated like a completed purchase and
            // also calls savePay.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                textView1.setText("ITEM_ALREADY_OWNED");
                savePay();
                break;
        }
    }
}
