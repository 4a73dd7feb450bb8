/*
 * Sells a single one-time in-app product through Google Play Billing and records the unlock once
 * Play confirms it. onCreate closes the screen at once if Constant already marks the item as
 * owned; otherwise connectGooglePlayBilling opens a connection, and only a successful setup leads
 * on to showProducts, which queries the product and puts its price on the button. A click passes
 * the first queried product to launchPurchaseFlow. The client's purchases listener sends each
 * returned purchase to verifySubPurchase, which acknowledges it, stores the owned flag and opens
 * MainActivity. productDetailsList is the state shared between the query callback and the click
 * handler.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingActivity extends AppCompatActivity {
    /**
     * Built in connectGooglePlayBilling; showProducts and launchPurchaseFlow call into it, so they
     * rely on that method having run first.
     */
    BillingClient billingClient;
    /**
     * Filled only inside the delayed query callback, so until then it is empty and a click on the
     * button does nothing.
     */
    List<ProductDetails> productDetailsList;
    Button purchase_btn;
    ProgressBar pr_bar;
    Context context;
    /**
     * Created in onCreate on the main thread, so the runnable posted after the product query runs
     * its view updates on the UI thread.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.billing_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        handler = new Handler();
        pr_bar = findViewById(R.id.pr_bar);
        purchase_btn = findViewById(R.id.purchase_btn);
        purchase_btn.setEnabled(true);
        productDetailsList = new ArrayList<>();
        // The flag written by Constant.setItemPurchased in verifySubPurchase skips the screen
        // entirely; no billing connection is opened in that case.
        if (Constant.isItemPurchased(context)) {
            Toast.makeText(context, "Item already owned", Toast.LENGTH_SHORT).show();
            purchase_btn.setVisibility(View.GONE);
            finish();
        } else {
            connectGooglePlayBilling();
        }

    }

    void connectGooglePlayBilling() {
        // The purchases listener receives the outcome of each launchBillingFlow call; only an OK
        // code with a non-null list is processed, so cancelled or failed flows end here with no
        // effect.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            verifySubPurchase(purchase);
                        }
                    }
                })
                .build();

        final BillingClient finalBillingClient = billingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e("billing_issue", billingResult.getDebugMessage() + "---");
                // Products are queried only after setup reports OK; on any other code, or after a
                // disconnect, this class makes no further attempt.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("connected_success", "----");
                    showProducts();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("billing_dis", "---");
            }
        });
    }

    void showProducts() {
        // Asks for one product id of type INAPP, a one-time item rather than a subscription; index
        // 0 is the only entry the rest of the class reads.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("os_premium_upgrade")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> prodDetailsList) {
                // The list is cleared at once but refilled only when the runnable runs 500 ms
                // later, so during that gap the click handler sees an empty list.
                productDetailsList.clear();
                Log.e("i_am_here", "---");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pr_bar.setVisibility(View.GONE);
                        purchase_btn.setEnabled(true);
                        purchase_btn.setVisibility(View.VISIBLE);
                        productDetailsList.addAll(prodDetailsList);
                        Log.d("pd_size", productDetailsList.size() + " number of products");
                        // With an empty result the button is still enabled and shown with its
                        // layout text, and clicking it does nothing.
                        if (productDetailsList.size() > 0) {
                            ProductDetails productDetail = productDetailsList.get(0);
                            if (productDetail != null) {
                                productDetail.getOneTimePurchaseOfferDetails();
                                // requireNonNull throws NullPointerException when the product has
                                // no one-time offer details.
                                String price = Objects.requireNonNull(productDetail.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                                // For example, if the string resource reads "Buy" and the
                                // formatted price is "$1.99", the button shows "Buy $1.99".
                                String purchase_text = getString(R.string.purchase_text) + " " + price;
                                purchase_btn.setText(purchase_text);
                            }

                        }
                    }
                }, 500);

            }
        });

        // Runs immediately, before the query answers; the posted runnable hides the bar again when
        // it runs.
        pr_bar.setVisibility(View.GONE);
        // The listener is attached here rather than in onCreate, so the button responds only after
        // a successful billing setup.
        purchase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productDetailsList.size() > 0) {
                    launchPurchaseFlow(productDetailsList.get(0));
                }
            }
        });
    }

    /**
     * Opens the Play purchase sheet for the given product; the result is not returned here but
     * arrives at the purchases listener set in connectGooglePlayBilling.
     */
    void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        productDetailsParamsList
                )
                .build();

// Launch the billing flow
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Only PURCHASED purchases go further, so a PENDING one, which enablePendingPurchases allows,
     * is neither acknowledged nor recorded at this point.
     */
    void verifySubPurchase(Purchase purchases) {

        if (purchases.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // The flag is set only after the acknowledgment reports OK, so a failed acknowledgment
        // leaves the item unowned in local storage.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {

            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Constant.setItemPurchased(context, true);
                Log.e("purchase_complete", "--");
                // Inside the lambda, this still refers to the activity, because a lambda does not
                // introduce its own this.
                startActivity(new Intent(this, MainActivity.class));
            }

        });

    }

}
