package work.anzy.anan.billing;

/**
 * A point product of the store: its Play product id and the image the store list shows for it.
 */
public class BillingItem {
    /**
     * Both fields are public and null until assigned; nothing here checks them.
     */
    public String productId;
    public String imageUrl;
}
