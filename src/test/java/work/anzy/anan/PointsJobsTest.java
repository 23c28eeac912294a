package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;

import work.anzy.anan.hosts.HostBilling;

/** Issue 10: the point page, buying points through Play billing, restoring a purchase, and the web point page. */
public class PointsJobsTest extends SettingsSteps {

    @Test
    public void pointsBoughtThroughPlayAreAddedAndThePurchaseConsumed() {
        // With function 0 the point tab opens the billing screen, not the web page.
        server.setFlag("function", 0); // no extra functions: the point page is the billing screen
        BillingFragment shop = openShop(loginAsMember("Mika", 1));
        // With no purchase set, the flow ends with code 1 and the balance stays 100.
        buy(shop, "anan_point_500"); // unpaid: the stand-in's default
        settle(() -> HostBilling.lastFlowCode() == 1);
        assertEquals("100", points());

        HostBilling.setNextPurchase("anan_point_500");
        buy(shop, "anan_point_500");
        // anan_point_500 adds 550 points: 100 + 550 = 650.
        assertEquals(app.getString(R.string.dialogMessage34, "550"), message());
        settle(() -> HostBilling.consumed().size() == 1);
        assertEquals("650", points());
        settle(() -> shop.pointText.getText().toString().equals(app.getString(R.string.textMyPoint, "650")));
    }

    @Test
    public void aPurchaseTheServerRefusedIsKeptAndRestoredOnTheNextVisit() {
        server.setFlag("function", 0);
        // The server refuses the purchase, so it is not consumed and the balance stays 100.
        server.setFlag("fail.settlements/androidConsumable", "ERROR");
        MainActivity main = loginAsMember("Mika", 1);
        BillingFragment shop = openShop(main);
        HostBilling.setNextPurchase("anan_point_100");
        buy(shop, "anan_point_100");
        assertEquals("Injected failure", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(HostBilling.consumed().isEmpty());
        assertEquals("100", points());

        server.setFlag("fail.settlements/androidConsumable", null);
        openShop(main); // the shop asks Play for purchases not yet consumed
        // On the next visit the kept purchase is sent again: 100 + 100 = 200.
        assertEquals(app.getString(R.string.dialogMessage34, "100"), message());
        settle(() -> HostBilling.consumed().size() == 1);
        assertEquals("200", points());
    }

    @Test
    public void webPointPageWhenTheServerOffersItElseTheBillingScreen() {
        MainActivity main = loginAsMember("Mika", 1); // function=1, reject=0: the web page
        // The point tab waits while the app sends a new member's default details (one flag guards both calls).
        settle(() -> AppUtils.getSharedInt(app, "PREFS", "PROFILE_HEIGHT_INT") == 165);
        click(main.findViewById(R.id.navPoint));
        assertEquals(server.baseUrl() + "/settlements/informalPayment?id=" + key(),
                next(WebViewActivity.class).getIntent().getStringExtra("url"));

        // When the payment url cannot be had, the point tab falls back to the billing screen.
        server.setFlag("fail.settlements/getInformalPaymentUrl", "ERROR");
        click(main.findViewById(R.id.navPoint));
        shown(main, BillingFragment.class);
    }

    // ---- steps ----------------------------------------------------------------------------------

    /** Taps the point tab; waits for the balance, the server's products and their Play details. */
    private BillingFragment openShop(MainActivity main) {
        click(main.findViewById(R.id.navPoint));
        BillingFragment shop = shown(main, BillingFragment.class);
        // All three must hold: the balance shown, three products listed, and Play's details for
        // the last product.
        settle(() -> shop.pointText.getText().toString().equals(app.getString(R.string.textMyPoint, points()))
                && shop.itemList.getCount() == 3 && app.getBillingLifecycle().getProductDetails("anan_point_1000") != null);
        return shop;
    }

    /** Taps the product's buy button in the shop's list. */
    private void buy(BillingFragment shop, String productId) {
        ListView items = shop.itemList;
        for (int i = 0; i < items.getCount(); i++) {
            // selectedItems is taken to line up with the list's rows by index.
            if (((MainActivity) shop.requireActivity()).selectedItems.get(i).productId.equals(productId)) {
                click(items.getAdapter().getView(i, null, items).findViewById(R.id.btnBuy));
                return;
            }
        }
        throw new AssertionError("no product " + productId);
    }

    private String points() {
        // Field 17 of the member's record is the point balance.
        return record(key())[17];
    }
}
