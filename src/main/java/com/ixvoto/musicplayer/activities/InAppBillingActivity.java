/*
 * Runs the purchase of the single in-app product pro_member and records it locally. onCreate
 * applies the stored theme and background, obtains the shared Billing from the application, starts
 * an ActivityCheckout, requests the inventory and immediately launches the purchase flow. The Play
 * result returns through onActivityResult, which hands it to the checkout so PurchaseListener can
 * run, then closes the screen. On success the flag isPurchased is written to the mybmusicpref
 * preferences and MyUtil.isFreeAdd is set before MainActivity is started in a fresh task.
 */
package com.ixvoto.musicplayer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.utils.MyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class InAppBillingActivity extends AppCompatActivity {
    public SharedPreferences pref;
    RecyclerView mRecycler;
    private ActivityCheckout mCheckout;
    private InventoryCallback mInventoryCallback;
    /**
     * Product id used both for the purchase flow and for the SKU list when the inventory is
     * reloaded.
     */
    private static final String AD_FREE = "pro_member";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MyUtil.init(this);
        if(MyUtil.getSelectedTheme().contains("basic")){
            setTheme(R.style.AppTheme);
        }
        if(MyUtil.getSelectedTheme().contains("black")){

            setTheme(R.style.AppThemeBlack);
        }
        else if(MyUtil.getSelectedTheme().contains("blur")){
            setTheme(R.style.AppThemeGreen);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_billing);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        pref = getSharedPreferences("mybmusicpref", 0);
        if (MyUtil.getSelectedTheme().contains("black")) {

            Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
            Bitmap b = MyUtil.darken(sample);
            BitmapDrawable ob = new BitmapDrawable(getResources(), b);
            findViewById(R.id.main_lay).setBackground(ob);
        }
        else if (MyUtil.getSelectedTheme().contains("blur")) {

            findViewById(R.id.main_lay).setBackground(MyUtil.blurredGreenBackground());

        }
        else if (MyUtil.getSelectedTheme().contains("basic")) {

            findViewById(R.id.main_lay).setBackgroundResource(R.drawable.splash_bg);
        }
        final Billing billing = MyApp.get(this).getBilling();
        mCheckout = Checkout.forActivity(this, billing);
        // The checkout must be started before inventory or purchase requests are made on it, and
        // it is stopped in onDestroy.
        mCheckout.start();
        mCheckout.loadInventory(Inventory.Request.create()
                .loadAllPurchases(), new InventoryCallback());

        // The purchase flow starts without waiting for the inventory result, so the screen opens
        // straight into the purchase dialog.
        mCheckout.startPurchaseFlow(ProductTypes.IN_APP, AD_FREE, null, new PurchaseListener());
    }
    private void reloadInventory() {
        final Inventory.Request request = Inventory.Request.create();
            request.loadAllPurchases();

            // Besides purchases, SKU details are loaded for each id returned by getInAppSkus.
            request.loadSkus(ProductTypes.IN_APP, getInAppSkus());

        mCheckout.loadInventory(request, mInventoryCallback);
    }
    /**
     * Returns a new list on each call, holding only AD_FREE.
     */
    private static List<String> getInAppSkus() {
        final List<String> skus = new ArrayList<>();

            skus.addAll(Arrays.asList(new String[]{AD_FREE}));

        return skus;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checkout must see the result first to match the request code and deliver the outcome
        // to the purchase listener; onBackPressed then closes the screen for any result, whether
        // success, cancel or error.
        mCheckout.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        onBackPressed();
    }

    /**
     * Stopping the checkout releases its pending billing requests before the activity goes away.
     */
    @Override protected void onDestroy() {   mCheckout.stop();
        super.onDestroy();
    }
    private void purchase( Sku sku) {
        // Success and error both lead to an inventory reload through makeRequestListener.
        final RequestListener<Purchase> listener = makeRequestListener();
             mCheckout.startPurchaseFlow(sku, null, listener);
    }
    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(@Nonnull Purchase purchase) {

            SharedPreferences.Editor et=pref.edit();
            et.putBoolean("isPurchased",true);
            // commit writes synchronously, so the flag is stored before MainActivity is launched.
            et.commit();

            MyUtil.isFreeAdd=true;
            Intent i1 = new Intent(InAppBillingActivity.this, MainActivity.class);
            i1.setAction(Intent.ACTION_MAIN);
            i1.addCategory(Intent.CATEGORY_HOME);
            i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Each setFlags call replaces the earlier value, so the intent carries only NEW_TASK
            // and CLEAR_TASK, which clear the current task and start MainActivity as its new root.
            i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i1);
            InAppBillingActivity.this.finish();
        }
    }
    /**
     * Generic, so one listener shape serves both purchase results and consume results.
     */
    private <T> RequestListener<T> makeRequestListener() {
        return new RequestListener<T>() {
            @Override
            public void onSuccess(@Nonnull T result) {
                reloadInventory();
            }

            @Override
            public void onError(int response, @Nonnull Exception e) {
                reloadInventory();
            }
        };
    }

    private void consume(Purchase purchase) {

        // whenReady defers the consume until the billing connection is ready; the purchase token
        // identifies what to consume.
        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {

                requests.consume(purchase.token, makeRequestListener());
            }

        });

    }

    private class InventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            // Reads the in-app group from the loaded products; if billing does not support it,
            // nothing further is done.
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            if (!product.supported) {
                // billing is not supported, user can't purchase anything
                return;
            }
            if (!product.isPurchased(AD_FREE)) {
            }

        }
    }
}
