/*
 * Shows the splash screen in the selected theme while two independent checks run. A billing
 * checkout loads in-app purchases and, when the "pro_member" product is owned, records this in the
 * "mybmusicpref" preferences and in MyUtil.isFreeAdd. chkFlg asks the server for a start flag:
 * "true", or no network at all, leads through HandlerCall to MainActivity after a one-second
 * delay, while "false" shows the server's message and backs out. Any other reply leaves the splash
 * screen in place.
 */
package com.ixvoto.musicplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ixvoto.musicplayer.MyApp;
import com.ixvoto.musicplayer.R;
import com.ixvoto.musicplayer.custom_utils.AsyncHttpRequest;
import com.ixvoto.musicplayer.custom_utils.CallRequest;
import com.ixvoto.musicplayer.utils.MyUtil;

import javax.annotation.Nonnull;

import org.json.JSONObject;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds that HandlerCall waits before opening MainActivity.
     */
    private static int SPLASH_TIME_OUT = 1000;
    public SharedPreferences pref;
    private ActivityCheckout mCheckout;

    private InventoryCallback mInventoryCallback;
    /**
     * Product id looked up in the loaded inventory; owning it marks the user as ad-free.
     */
    private static final String AD_FREE = "pro_member";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so the layout inflates with it; a "black" or
        // "blur" match overrides an earlier "basic" one.
        MyUtil.init(this);
        if (MyUtil.getSelectedTheme().contains("basic")) {
            setTheme(R.style.AppTheme);
        }
        if (MyUtil.getSelectedTheme().contains("black")) {

            setTheme(R.style.AppThemeBlack);
        } else if (MyUtil.getSelectedTheme().contains("blur")) {
            setTheme(R.style.AppThemeGreen);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // pref is assigned before the checkout starts because InventoryCallback writes to it once
        // the inventory loads.
        pref = getSharedPreferences("mybmusicpref", Context.MODE_PRIVATE);
        if (MyUtil.getSelectedTheme().contains("black")) {
            //referance of image
            Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);

            Bitmap b = MyUtil.darken(sample);

            // load image by drawable
            BitmapDrawable ob = new BitmapDrawable(getResources(), b);
            findViewById(R.id.main_lay).setBackground(ob);
        } else if (MyUtil.getSelectedTheme().contains("blur")) {
            findViewById(R.id.main_lay).setBackground(MyUtil.blurredGreenBackground());
        } else if (MyUtil.getSelectedTheme().contains("basic")) {
            findViewById(R.id.main_lay).setBackgroundResource(R.drawable.splash_bg);
        }
        Billing billing = MyApp.get(this).getBilling();
        mCheckout = Checkout.forActivity(this, billing);
        mCheckout.start();
        // loadAllPurchases requests every purchase so the callback can find the pro_member state;
        // the result arrives later and does not wait for or affect chkFlg.
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), new InventoryCallback());
        chkFlg();
    }


    // asks the server whether the app may start; a "false" answer shows its message and leaves
    private void chkFlg() {
        if (CallRequest.isNetworkAvailable(SplashActivity.this)) {
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {
                        // An empty reply, a success value other than true or false, or an
                        // exception from a null or malformed reply all skip both branches, so the
                        // app stays on the splash screen.
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                HandlerCall();
                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                Toast.makeText(SplashActivity.this, "" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                // onBackPressed closes the splash, so this path does not reach
                                // MainActivity.
                                onBackPressed();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.execute(new CallRequest().chkFlg());
        } else {
            HandlerCall();
        }
    }

    public void HandlerCall() {
        // finish after startActivity removes the splash from the back stack, so pressing back in
        // MainActivity does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            // Only a supported in-app product type is checked, and only a purchase in the
            // PURCHASED state counts. The flag is only ever written as true, so a stored true is
            // not cleared when no purchase is found.
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            if (product.supported) {
                final Purchase mPurchase = product.getPurchaseInState(AD_FREE, Purchase.State.PURCHASED);
                if (mPurchase != null) {
                    SharedPreferences.Editor et = pref.edit();
                    et.putBoolean("isPurchased", true);
                    et.commit();
                    MyUtil.isFreeAdd = true;
                }
            }
        }
    }


}
