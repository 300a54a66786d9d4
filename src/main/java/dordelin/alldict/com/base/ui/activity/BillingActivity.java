package dordelin.alldict.com.base.ui.activity;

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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import app.quiz.ColorResolver;
import app.quiz.Settings;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    private BillingClient billingClient;
    private ProgressBar progressBar;

    private final  String licenseKey = "YOUR_LICENSE_KEY";
    private final String productId = "dordelin.alldict.esuk.buy";

    private int getThemeColor(int attr){
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    private void launchMainActivity(){
        Intent intent = new Intent(BillingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    private void showMessageDialog(String message){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.s(message);
        dialogBuilder.n(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                launchMainActivity();
            }
        });

        final AlertDialog dialog = dialogBuilder.a();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {

                int textColor = ColorResolver.resolve(BillingActivity.this, 2131100440);
                dialog.k(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);
            }
        });

        dialog.show();
    }

    void queryProductDetails() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b(productId)
                        .c(BillingClient.ProductType.INAPP)
                        .a()
        );

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.a()
                .b(productList)
                .a();

        billingClient.queryProductDetailsAsync(queryParams, new S0.e_2(){
            @Override
            public void a(BillingResult billingResult, QueryProductDetailsResult productDetailsList){
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsListResult  = productDetailsList.a();
                    if (productDetailsListResult != null && !productDetailsListResult.isEmpty()) {
                        launchBillingFlow(productDetailsListResult.get(0));
                    } else {
                        Log.e("BillingActivity", "Product details list is empty");
                    }
                } else {
                    Log.e("BillingActivity", "Failed to get product details: " + billingResult.a());
                }
            }
        });
    }

    void launchBillingFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        productList.add(
                BillingFlowParams.ProductDetailsParams.a()
                        .setProductDetails(productDetails)
                        .a()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.a()
                .b(productList)
                .a();

        BillingResult responseCode = billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams);
        if (responseCode.c() != BillingClient.BillingResponseCode.OK) {
            Log.e("BillingActivity", "Failed to launch billing flow: " + responseCode.a());
        }
    }

    void connectBillingClient() {
        billingClient.g(new S0.d_2() {
            @Override
            public void b() {
                connectBillingClient();
            }

            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.c() == 0) {
                    restorePurchases();
                }
            }
        });
    }

    void handlePurchase(Purchase purchase) {
        if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.f()) {
                S0.a_2 acknowledgePurchaseParams = S0.a_2.b().b(purchase.d()).a();
                billingClient.a(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                        if (purchase.b().contains(productId)) {
                            runOnUiThread(() -> {
                                Settings.getInstance(BillingActivity.this).setPaid(true);
                                showMessageDialog(getString(2131886142));
                                progressBar.setVisibility(ProgressBar.GONE);
                            });
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " + billingResult.a());
                    }
                });
            } else {
                if (purchase.b().contains(productId)) {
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
        if (!billingClient.b()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        S0.h_2 queryParams = S0.h_2.a()
                .b("inapp")
                .a();

        billingClient.f(queryParams, (billingResult, purchases) -> {
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                        if (purchases == null || purchases.isEmpty()) {
                            queryProductDetails();
                        } else {
                            Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + purchases.size() + " purchases found");
                            for (Purchase purchase : purchases) {
                                if (purchase.b().contains(productId) && purchase.c() == Purchase.PurchaseState.PURCHASED) {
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
                        Log.e("BillingActivity", "Failed to query purchases: " + billingResult.a());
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

        if (j0() != null) {
            j0().r(true);
        }

        progressBar = findViewById(R.id.progressBar);

        billingClient = BillingClient.d(BillingActivity.this)
                .enablePendingPurchases(PendingPurchasesParams.c()
                        .b()
                        .a())
                .c((billingResult, purchases) -> {
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                })
                .a();

        connectBillingClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
