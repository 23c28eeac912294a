/*
 * Wraps one Google Play Billing client for the whole app and publishes its results as LiveData.
 * When the object observes a lifecycle, ON_CREATE builds a client and connects it, and a
 * successful setup queries the in-app purchases already owned. Those purchases, like new ones from
 * the purchase flow, are posted to purchaseUpdates. queryProductDetails fills a map of product
 * details keyed by product id, which getProductDetails and launchBillingFlow read to start a
 * purchase, and finishPurchase consumes a purchase by its token. create() must run before the
 * other methods, since billingClient is null until then.
 */
package work.anzy.anan.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import work.anzy.anan.AppLog;

/**
 * Lifecycle-aware wrapper around a BillingClient.
 * <p>
 * Clients are notified about product details and purchases for the current user through
 * LiveData objects which they can observe.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {
    private static final String TAG = "BillingClientLifecycle";
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unlocked first check of getInstance.
     */
    private static volatile BillingClientLifecycle instance;
    /**
     * Receives each purchase list from the purchase flow and from purchase queries; it may also
     * hold null when the flow reports no list.
     */
    public MutableLiveData<List<Purchase>> purchaseUpdates = new MutableLiveData<>();
    private final Application application;
    /**
     * Returns the single instance, creating it on first use.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        // Double-checked: the lock is taken only while no instance exists, and the second check
        // stops two threads from both creating one. The application passed on any later call is
        // ignored.
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * ProductDetails objects are kept in a map in a LiveData object,
     * and updated from the billing client's callbacks.
     */
    private final MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData
            = new MutableLiveData<>();

    /**
     * Created in {@link #create()}.
     */
    private BillingClient billingClient = null;

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    private static void logConsumeResult(Purchase purchase, BillingResult billingResult, String str) {
        // Only logs the result. "Success!" is logged only when getResponseCode() returns 0.
        AppLog.debug("BillingClientLifecycle consumePurchase", purchase + "/" + (billingResult.getDebugMessage()));
        if (billingResult.getResponseCode() == 0) {
            AppLog.debug("BillingClientLifecycle consumePurchase", "Success! / " + purchase);
        }

    }

    /**
     * Publishes the given purchases to the observers.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (null != purchasesList) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        // postValue hands the list to the main thread, so this may run on a billing callback
        // thread; if several lists are posted before the main thread runs, observers see only the
        // latest one.
        purchaseUpdates.postValue(purchasesList);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {

            // Code 0 is the library's OK response. The whole map is replaced, so products missing
            // from this answer disappear from it.
            case 0: {
                AppLog.debug(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);

                // An empty answer posts an empty map, after which getProductDetails returns null
                // for every id.
                if (productDetailsList.size() == 0) {
                    productDetailsLiveData.postValue(Collections.emptyMap());
                } else {
                    Map<String, ProductDetails> l2 = new HashMap<>();
                    for (ProductDetails pd : productDetailsList) {
                        // If two entries share the key pd.getProductId(), the later one replaces the earlier.
                        l2.put(pd.getProductId(), pd);
                        AppLog.debug(TAG, "onProductDetailsResponse productDetails: " + pd);

                    }
                    productDetailsLiveData.postValue(l2);
                }
                break;
            }
            // Any other code leaves the previous map in place and is only logged.
            default:
                AppLog.debug(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        AppLog.debug(TAG, "ON_CREATE");

        // A still-connected client from an earlier ON_CREATE is closed before a new one replaces
        // it in the field.
        if (billingClient != null && billingClient.isReady()) {
            AppLog.debug(TAG, "BillingClient can only be used once -- closing connection and reconnect");
            billingClient.endConnection();
        }

        // enablePendingPurchases lets the client accept purchases that still await payment, and
        // this object receives purchase updates as the listener.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            AppLog.debug(TAG, "BillingClient: Start connection...");

            // The setup result arrives in onBillingSetupFinished(), which queries existing purchases on code 0.
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        AppLog.debug(TAG, "ON_DESTROY");
        // Only ends the connection; billingClient keeps the old instance until the next create()
        // replaces it.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        AppLog.debug(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Only code 0 publishes to purchaseUpdates. User cancel (1), developer error (5), item
        // already owned (7) and all other codes are only logged or ignored, leaving the last list
        // in place.
        switch (responseCode) {
            case 0:
                if (purchases == null) {
                    AppLog.debug(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    AppLog.debug(TAG, "onPurchasesUpdated: " + purchases);
                    processPurchases(purchases);
                }
                break;
            case 1:
                AppLog.debug(TAG, "onPurchasesUpdated: USER_CANCELED the purchase");

                break;
            case 5:
                AppLog.debug(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case 7:
                AppLog.debug(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

        // A failed setup is only logged; no reconnect is made here, and
        // onBillingServiceDisconnected below only logs as well.
        if (responseCode == 0) {
            // The billing client is ready; query the existing purchases.
            queryPurchases();
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        // Publishes the list as it is, even when empty, so observers can tell that nothing is
        // owned.
        processPurchases(purchases);
    }

    @Override
    public void onBillingServiceDisconnected() {
        AppLog.debug(TAG, "onBillingServiceDisconnected");
    }

    /**
     * Consumes the purchase through its token so the in-app product can be bought again. The
     * result arrives on the listener and is only logged, never published to purchaseUpdates.
     */
    public void finishPurchase(Purchase purchase) {

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = (billingResult, str) -> logConsumeResult(purchase, billingResult, str);
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Reads the map last delivered to the LiveData, so details posted by onProductDetailsResponse
     * appear only after the main thread has applied the postValue. Returns null for an unknown id
     * or before any query.
     */
    public ProductDetails getProductDetails(String sku) {
        if (productDetailsLiveData.getValue() != null && productDetailsLiveData.getValue().containsKey(sku)) {
            return productDetailsLiveData.getValue().get(sku);
        } else {
            return null;
        }
    }

    /**
     * Starts the purchase screen for a product whose details were loaded by queryProductDetails,
     * tags it with accountId, and returns the library's response code for the launch. When the
     * details are not in the map it returns 100 and launches nothing. The purchase result itself
     * arrives later in onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, String sku, String accountId) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        ProductDetails productDetails = getProductDetails(sku);
        if (productDetails == null) {
            AppLog.debug(TAG, "launchBillingFlow: Could not find ProductDetails to make purchase.");
            return 100;
        }
        AppLog.debug(TAG + " launchBillingFlow", "obfuscatedAccountId: " + accountId);
        BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();

        // One product per flow: the list holds just the details found above, and the account id
        // goes to Play with the purchase.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsList))
                .setObfuscatedAccountId(accountId)
                .build();

        // Shows the purchase UI from the given activity; the returned code says only whether the
        // launch worked.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        AppLog.debug(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
        return responseCode;
    }

    /**
     * In order to make purchases, you need the ProductDetails for the item.
     * This is an asynchronous call that returns data when the results are available.
     */
    public void queryProductDetails(List<String> productIds) {
        AppLog.debug(TAG, "queryProductDetails");

        // An empty id list sends no query and leaves the product map unchanged.
        if (productIds.size() == 0) {
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        // Every id is requested with the "inapp" product type.
        for (String productId : productIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType("inapp")
                            .build()
            );
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        AppLog.debug(TAG, "querySkuDetailsAsync");

        // Results arrive asynchronously in onProductDetailsResponse(...), which republishes the product map.
        billingClient.queryProductDetailsAsync(params, this);
    }


    /**
     * Query Google Play Billing for existing in-app purchases.
     * The result is delivered to {@link #onQueryPurchasesResponse(BillingResult, List)}.
     */
    public void queryPurchases() {
        // Returns without a query while the client is not connected, so purchaseUpdates keeps its
        // previous value; onBillingSetupFinished calls this once setup succeeds.
        if (!billingClient.isReady()) {
            AppLog.debug(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        // Only "inapp" purchases are queried. The result arrives in onQueryPurchasesResponse().
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), this);
    }
}
