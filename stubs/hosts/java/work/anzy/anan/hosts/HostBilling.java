// Stand-in for Google Play billing (com.android.billingclient:billing 7.1.1), for tests and the local start: NOT
// the real Play Store. It replaces BillingClient.Builder#setListener/#build, so the app's own BillingClientLifecycle
// gets a client that connects, answers ProductDetails (one-time "inapp", with a yen price) for the ids it is asked
// for, and answers every purchase flow as unpaid (USER_CANCELED), unless a test called setNextPurchase(productId):
// the next flow then pays (OK, purchaseState 1). consumeAsync answers OK; queryPurchasesAsync answers the paid
// purchases not yet consumed. No licence key is made; purchases carry no signature.
package work.anzy.anan.hosts;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
public class HostBilling {
    private static String nextPurchase;
    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static final List<String> consumed = new ArrayList<>();
    private static int lastFlowCode = -1;
    private static boolean connected;

    @RealObject private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    /** Test hook: the next launchBillingFlow pays for this product (once). */
    public static synchronized void setNextPurchase(String productId) { Hosts.sync(); nextPurchase = productId; }

    /** The response code the last purchase flow delivered to the app's listener (-1: none yet). */
    public static synchronized int lastFlowCode() { Hosts.sync(); return lastFlowCode; }

    /** Whether the app's last client finished its setup with OK and has not ended its connection. */
    public static synchronized boolean connected() { Hosts.sync(); return connected; }

    /** The purchase tokens the app has consumed. */
    public static synchronized List<String> consumed() { Hosts.sync(); return new ArrayList<>(consumed); }

    static synchronized void reset() { nextPurchase = null; unconsumed.clear(); consumed.clear(); lastFlowCode = -1; connected = false; }

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        Hosts.sync();
        PurchasesUpdatedListener app = listener;
        BillingClient c = mock(BillingClient.class);
        when(c.isReady()).thenAnswer(i -> connected);
        doAnswer(i -> {
            BillingClientStateListener l = i.getArgument(0);
            Hosts.post(() -> { connected = true; l.onBillingSetupFinished(result(0)); });
            return null;
        }).when(c).startConnection(any());
        doAnswer(i -> connected = false).when(c).endConnection();
        doAnswer(i -> {
            // The params have no public getter (billing 7.1.1, per javap): zza() lists the Products, Product.zza() is the id.
            List<ProductDetails> found = new ArrayList<>();
            // Every id asked for gets details. Real Play answers only the products set up for the
            // app.
            for (Object p : (List<?>) ReflectionHelpers.callInstanceMethod(i.getArgument(0, QueryProductDetailsParams.class), "zza")) {
                found.add(product(ReflectionHelpers.callInstanceMethod(p, "zza")));
            }
            ProductDetailsResponseListener l = i.getArgument(1);
            Hosts.post(() -> l.onProductDetailsResponse(result(0), found));
            return null;
        }).when(c).queryProductDetailsAsync(any(), any());
        doAnswer(i -> {
            PurchasesResponseListener l = i.getArgument(1);
            List<Purchase> open;
            // The params' product type is ignored, while real Play lists only purchases of the
            // type asked for.
            synchronized (HostBilling.class) { open = new ArrayList<>(unconsumed); }
            Hosts.post(() -> l.onQueryPurchasesResponse(result(0), open));
            return null;
        }).when(c).queryPurchasesAsync(any(QueryPurchasesParams.class), any(PurchasesResponseListener.class));
        when(c.launchBillingFlow(any(), any(BillingFlowParams.class))).thenAnswer(i -> {
            // The flow params are ignored: the product paid for is nextPurchase, not the one the
            // app launched.
            Purchase paid = pay();
            Hosts.post(() -> {
                lastFlowCode = paid == null ? 1 : 0;
                app.onPurchasesUpdated(result(lastFlowCode), paid == null ? null : List.of(paid));
            });
            return result(0);
        });
        doAnswer(i -> {
            String token = i.getArgument(0, ConsumeParams.class).getPurchaseToken();
            // This answers OK even for a token that is not owned, where real Play reports an
            // error.
            synchronized (HostBilling.class) { if (unconsumed.removeIf(p -> p.getPurchaseToken().equals(token))) consumed.add(token); }
            ConsumeResponseListener l = i.getArgument(1);
            Hosts.post(() -> l.onConsumeResponse(result(0), token));
            return null;
        }).when(c).consumeAsync(any(), any());
        return c;
    }

    private static synchronized Purchase pay() throws JSONException {
        if (nextPurchase == null) return null;
        String id = UUID.randomUUID().toString();
        Purchase p = new Purchase(new JSONObject().put("productId", nextPurchase).put("purchaseToken", "token-" + id)
                .put("orderId", "GPA." + id).put("purchaseState", 1).put("quantity", 1).put("acknowledged", false) // Purchase's default is true
                .put("purchaseTime", System.currentTimeMillis()).toString(), "");
        nextPurchase = null;
        unconsumed.add(p);
        return p;
    }

    private static ProductDetails product(String id) throws JSONException {
        // The price in yen is the number the id ends with (anan_point_500: 500 yen), else 100.
        long yen = id.matches(".*\\d") ? Long.parseLong(id.replaceAll(".*?(\\d+)$", "$1")) : 100;
        String json = new JSONObject().put("productId", id).put("type", "inapp").put("title", id).put("name", id)
                .put("description", "").put("oneTimePurchaseOfferDetails", new JSONObject()
                        .put("priceAmountMicros", yen * 1_000_000).put("priceCurrencyCode", "JPY").put("formattedPrice", "¥" + yen))
                .toString();
        return ReflectionHelpers.callConstructor(ProductDetails.class, ClassParameter.from(String.class, json));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("stand-in").build();
    }
}
