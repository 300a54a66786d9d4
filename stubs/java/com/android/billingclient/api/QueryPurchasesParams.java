// Stand-in for Google Play Billing's QueryPurchasesParams (com.android.billingclient.api); the
// stand-in owns no purchases of any type, so the type is not kept.
package com.android.billingclient.api;

public class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
