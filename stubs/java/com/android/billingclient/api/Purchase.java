// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): only made by
// BillingClient.purchaseForTest.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    private final String purchaseToken;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Fixed here, as is the PURCHASED state; the library reads both from the purchase's data.
     */
    public boolean isAcknowledged() {
        return false;
    }
}
