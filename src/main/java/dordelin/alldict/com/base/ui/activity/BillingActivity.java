/*
 * Sells a single one-time in-app product through the Play Billing library. onCreate builds the
 * BillingClient with a purchase listener, then connects. When setup succeeds, restorePurchases
 * checks whether the product is already owned. If it is, the app is marked paid; otherwise
 * queryProductDetails fetches the product and launches the purchase sheet. Completed purchases
 * reach handlePurchase through the listener; it acknowledges a purchase when needed, then sets the
 * paid flag and shows a dialog whose OK button returns to MainActivity.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.com.base.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import app.quiz.ColorResolver;
import app.quiz.Settings;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    /**
     * Built in onCreate before connecting; every other method assumes it exists.
     */
    private BillingClient billingClient;
    /**
     * Hidden once ownership is confirmed.
     */
    private ProgressBar progressBar;

    private final  String licenseKey = "YOUR_LICENSE_KEY";
    /**
     * Used both to query the product and to recognise it among the owned purchases.
     */
    private final String productId = "dordelin.alldict.esuk.buy";

    private int getThemeColor(int attr){
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * CLEAR_TOP with NEW_TASK brings an existing MainActivity to the front and closes the
     * activities above it; this screen finishes first.
     */
    private void launchMainActivity(){
        Intent intent = new Intent(BillingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * The dialog's title carries the message, and OK leads back to the main screen.
     */
    private void showMessageDialog(String message){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                launchMainActivity();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // The button exists only once the dialog is shown, so it is colored in the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                int textColor = ColorResolver.resolve(BillingActivity.this, 2131100440);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);
            }
        });

        dialog.show();
    }

    /**
     * Asks for the details of the single INAPP product. Only the first result is used to launch
     * the flow; an error or an empty list is only logged, and no purchase sheet appears.
     */
    void queryProductDetails() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener(){
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsList){
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsListResult  = productDetailsList.getProductDetailsList();
                    if (productDetailsListResult != null && !productDetailsListResult.isEmpty()) {
                        launchBillingFlow(productDetailsListResult.get(0));
                    } else {
                        Log.e("BillingActivity", "Product details list is empty");
                    }
                } else {
                    Log.e("BillingActivity", "Failed to get product details: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    void launchBillingFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        productList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        // This result only tells whether the sheet opened; the purchase outcome arrives later in
        // the listener set in onCreate.
        BillingResult responseCode = billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e("BillingActivity", "Failed to launch billing flow: " + responseCode.getDebugMessage());
        }
    }

    void connectBillingClient() {
        // After a disconnection, the method calls itself to start a new connection at once. Setup
        // code 0 is BillingResponseCode.OK, and only then are owned purchases checked.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connectBillingClient();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    restorePurchases();
                }
            }
        });
    }

    /**
     * Only purchases in the PURCHASED state are handled; a pending one is skipped here. Play
     * refunds purchases that are not acknowledged within a few days, so an unacknowledged purchase
     * is acknowledged before the app is marked paid.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchase.getProducts().contains(productId)) {
                            // The paid flag, the dialog and the progress bar are updated on the UI
                            // thread.
                            runOnUiThread(() -> {
                                Settings.getInstance(BillingActivity.this).setPaid(true);
                                showMessageDialog(getString(2131886142));
                                progressBar.setVisibility(ProgressBar.GONE);
                            });
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " + billingResult.getDebugMessage());
                    }
                });
            } else {
                // An already acknowledged purchase needs no call to Play and is marked paid
                // straight away.
                if (purchase.getProducts().contains(productId)) {
                    runOnUiThread(() -> {
                        Settings.getInstance(BillingActivity.this).setPaid(true);
                        showMessageDialog(getString(2131886142));
                        progressBar.setVisibility(ProgressBar.GONE);
                    });
                }
            }
       }
    }

     void restorePurchases() {
        // Runs only on a connected client; it is reached from onBillingSetupFinished after a
        // successful setup.
        if (!billingClient.isReady()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(queryParams, (billingResult, purchases) -> {
                    // If the purchase query fails, the error is logged and the purchase flow is
                    // still offered.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchases == null || purchases.isEmpty()) {
                            queryProductDetails();
                        } else {
                            Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + purchases.size() + " purchases found");
                            for (Purchase purchase : purchases) {
                                // Only an owned product in the PURCHASED state counts; a pending
                                // one falls through to the purchase flow. The return exits the
                                // callback after the first match, so the message is shown once.
                                if (purchase.getProducts().contains(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        runOnUiThread(() -> {
                                            Settings.getInstance(BillingActivity.this).setPaid(true);
                                            showMessageDialog(getString(2131886143));
                                            progressBar.setVisibility(ProgressBar.GONE);
                                        });
                                        return;
                                }
                            }
                            queryProductDetails();
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to query purchases: " + billingResult.getDebugMessage());
                        queryProductDetails();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492894);

        Toolbar toolbar = findViewById(2131296926);
        setSupportActionBar(toolbar);
        getWindow().setNavigationBarColor(getThemeColor(2130968867));
        getWindow().setStatusBarColor(getThemeColor(2130968869));
        toolbar.setLogo(2131230963);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);

        // Enabling pending purchases for one-time products is required to build the client. The
        // listener receives the results of launchBillingFlow; a non-OK code, such as a cancelled
        // purchase, or a null list does nothing.
        billingClient = BillingClient.newBuilder(BillingActivity.this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                })
                .build();

        // The connection starts last, so the listener and progressBar are ready before any
        // callback runs.
        connectBillingClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen without buying anything.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
