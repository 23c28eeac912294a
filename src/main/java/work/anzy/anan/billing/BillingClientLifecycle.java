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

import m4.a_2;

import p0.b_2;
import p0.c_2;
import p0.e_2;
import p0.f_2;
import p0.g_2;
import p0.h_2;

import work.anzy.anan.Logger;

/**
 * Lifecycle-aware wrapper around a BillingClient.
 * <p>
 * Clients are notified about product details and purchases for the current user through
 * LiveData objects which they can observe.
 */
public class BillingClientLifecycle implements LifecycleObserver, g_2, e_2, f_2, b_2 {
    private static final String TAG = "BillingClientLifecycle";
    /**
     * volatile makes the double-checked locking in getInstance work: other threads see a fully
     * built instance.
     */
    private static volatile BillingClientLifecycle instance;
    public a_2<List<Purchase>> purchaseUpdates = new a_2<>();
    private final Application application;
    /**
     * Returns the single instance, creating it on first use.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        // Only the first caller's Application is kept. Arguments from later calls are ignored.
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
        // Only logs the result. "Success!" is logged only when billingResult.b() returns 0.
        Logger.logDebugTagged("BillingClientLifecycle consumePurchase", purchase + "/" + (billingResult.a()));
        if (billingResult.b() == 0) {
            Logger.logDebugTagged("BillingClientLifecycle consumePurchase", "Success! / " + purchase);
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
        // null is forwarded unchanged, so observers of purchaseUpdates must handle a null list.
        purchaseUpdates.k(purchasesList);
    }

    @Override
    public void a(BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();

        switch (responseCode) {

            case 0: {
                Logger.logDebugTagged(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);

                // Only responseCode 0 replaces the product map. Any other code leaves the previous
                // map in place.
                if (productDetailsList.size() == 0) {
                    // An empty response publishes an empty map, so getProductDetails then returns
                    // null for every sku.
                    productDetailsLiveData.k(Collections.emptyMap());
                } else {
                    Map<String, ProductDetails> l2 = new HashMap<>();
                    for (ProductDetails pd : productDetailsList) {
                        // If two entries share the key pd.b(), the later one replaces the earlier.
                        l2.put(pd.b(), pd);
                        Logger.logDebugTagged(TAG, "onProductDetailsResponse productDetails: " + pd);

                    }
                    productDetailsLiveData.k(l2);
                }
                break;
            }
            default:
                Logger.logDebugTagged(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Logger.logDebugTagged(TAG, "ON_CREATE");

        // A connected client is closed before a new one is built. Per the note in destroy(), a
        // client is single-use.
        if (billingClient != null && billingClient.c()) {
            Logger.logDebugTagged(TAG, "BillingClient can only be used once -- closing connection and reconnect");
            billingClient.b();
        }

        billingClient = BillingClient.e(application)
                .c(this)
                .b()
                .a();
        if (!billingClient.c()) {
            Logger.logDebugTagged(TAG, "BillingClient: Start connection...");

            // The setup result arrives in i(), which queries existing purchases on code 0.
            billingClient.h(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Logger.logDebugTagged(TAG, "ON_DESTROY");
        // create() must have run first; otherwise billingClient is still null here.
        if (billingClient.c()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.b();
        }
    }

    @Override
    public void e(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        Logger.logDebugTagged(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Only code 0 publishes purchases. Cancels, errors and already-owned items are only
        // logged, so observers hear nothing for them.
        switch (responseCode) {
            case 0:
                if (purchases == null) {
                    Logger.logDebugTagged(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    Logger.logDebugTagged(TAG, "onPurchasesUpdated: " + purchases);
                    processPurchases(purchases);
                }
                break;
            case 1:
                Logger.logDebugTagged(TAG, "onPurchasesUpdated: USER_CANCELED the purchase");

                break;
            case 5:
                Logger.logDebugTagged(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case 7:
                Logger.logDebugTagged(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                break;
        }
    }

    @Override
    public void i(BillingResult billingResult) {
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

        if (responseCode == 0) {
            // The billing client is ready; query the existing purchases.
            queryPurchases();
        }
    }

    @Override
    public void j(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        // Existing-purchase results are published whatever the result code.
        processPurchases(purchases);
    }

    @Override
    public void l() {
        // Nothing reconnects here. create() is the only place a connection is started.
        Logger.logDebugTagged(TAG, "onBillingServiceDisconnected");
    }

    public void consume(Purchase purchase) {

        // The consume result is only logged by logConsumeResult.
        c_2 consumeParams = c_2.b()
                .b(purchase.d())
                .a();
        p0.d_2 listener = (billingResult, str) -> logConsumeResult(purchase, billingResult, str);
        billingClient.a(consumeParams, listener);
    }

    public ProductDetails getProductDetails(String sku) {
        // Returns null before any product response has arrived, or when the sku is absent.
        if (productDetailsLiveData.e() != null && productDetailsLiveData.e().containsKey(sku)) {
            return productDetailsLiveData.e().get(sku);
        } else {
            return null;
        }
    }

    public int launchBillingFlow(Activity activity, String sku, String accountId) {
        // A client that is not ready is only logged, and the flow is still attempted.
        if (!billingClient.c()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        ProductDetails productDetails = getProductDetails(sku);
        if (productDetails == null) {
            Logger.logDebugTagged(TAG, "launchBillingFlow: Could not find ProductDetails to make purchase.");
            // 100 signals an unknown sku and is returned through the same int as the result codes.
            return 100;
        }
        Logger.logDebugTagged(TAG + " launchBillingFlow", "obfuscatedAccountId: " + accountId);
        BillingFlowParams.ProductDetailsParams.a()
                .b(productDetails)
                .a();
        BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                BillingFlowParams.ProductDetailsParams.a()
                        .b(productDetails)
                        .a();

        BillingFlowParams billingFlowParams = BillingFlowParams.a()
                .c(Collections.singletonList(productDetailsParamsList))
                .b(accountId)
                .a();

        BillingResult billingResult = billingClient.d(activity, billingFlowParams);
        int responseCode = billingResult.b();
        Logger.logDebugTagged(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.a());
        return responseCode;
    }

    /**
     * In order to make purchases, you need the ProductDetails for the item.
     * This is an asynchronous call that returns data when the results are available.
     */
    public void queryProductDetails(List<String> productIds) {
        Logger.logDebugTagged(TAG, "queryProductDetails");

        // An empty list returns without a query, so the product map keeps its last value.
        if (productIds.size() == 0) {
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        // Every product is queried as "inapp".
        for (String productId : productIds) {
            productList.add(
                    QueryProductDetailsParams.Product.a()
                            .b(productId)
                            .c("inapp")
                            .a()
            );
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .b(productList)
                .a();

        Logger.logDebugTagged(TAG, "querySkuDetailsAsync");

        // Results arrive asynchronously in a(...), which republishes the product map.
        billingClient.f(params, this);
    }


    /**
     * Query Google Play Billing for existing in-app purchases.
     * The result is delivered to {@link #j(BillingResult, List)}.
     */
    public void queryPurchases() {
        // While the client is not ready, nothing is queried and nothing is published.
        if (!billingClient.c()) {
            Logger.logDebugTagged(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        // Only "inapp" purchases are queried. The result arrives in j().
        billingClient.g(h_2.a().b("inapp").a(), this);
    }
}
