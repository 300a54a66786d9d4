// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient.api): the stand-in
// offers no product, so none is ever made.
package com.android.billingclient.api;

public final class ProductDetails {

    private ProductDetails() {
    }
}
