/*
 * Sets up process-wide services when the application starts: a billing object shared by
 * activities, a static application context, and the image loader. The Billing instance is built as
 * a field initializer, so it already exists when onCreate adds its Play Store listener; activities
 * reach it through get(activity).getBilling(). onCreate stores the context and the static
 * instance, then configures the image loader with a downloader that refuses network fetches when
 * artist images are turned off in preferences.
 */
package com.ixvoto.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PreferencesUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.PlayStoreListener;

public class MyApp extends MultiDexApplication {
    public static boolean isBack=false;
    private static MyApp mInstance;

    public static synchronized MyApp getInstance() {
        return mInstance;
    }
    private static Context context;
	
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
        mBilling.addPlayStoreListener(new PlayStoreListener() {
            @Override
            public void onPurchasesChanged() {
                Toast.makeText(MyApp.this, R.string.purchases_changed, Toast.LENGTH_LONG).show();
            }
        });
		// Any exception from the image loader setup or MyUtil.init is only printed, so the app
		// keeps running with those parts possibly uninitialized; mInstance is assigned first
		// inside the block, so it is set even then.
		try {
			mInstance = this;

		    ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).imageDownloader(new BaseImageDownloader(this) {
		      PreferencesUtility prefs = PreferencesUtility.getInstance(MyApp.this);
		      protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException
		      {
		        // Throwing IOException makes the image loader treat the network load as failed;
		        // only network URIs go through this method, so images from other sources still
		        // load.
		        if (!this.prefs.loadArtistImages())
		          throw new IOException();
		        return super.getStreamFromNetwork(imageUri, extra);
		      }
		    }).build();
		    ImageLoader.getInstance().init(configuration);
			MyUtil.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static Context getAppContext(){
		
		return MyApp.context;
	}
    @Nonnull
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        @Nonnull
        public String getPublicKey() {
            return Encryption.decrypt("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtNSXsCZTNbtcefNheTqSfBrwtK4p67PoHUgCV0fDtGUz1t0wwwPuw+MB1TZB8fPf5Yr3wez4gOW9JjoJcEkYglmBC9UgWS7yuSMNwJ2/xjyMtot9WNO7VvLLaf0BL7jff7qphF3YlqSZ1iwV3zhsFOTB5NfyyMF0bBL91KyGHCk/ZbPU3Ffuj+OjmIv+bjPb23jfchxpp2ILvcnBqfqD2WHz6bIGbtd13DUT5ZhcQMiPB2hgr0vgndTqzV7vjqSNRak8DmsyuYI7k2CqxuMXeRF4gbz/h/J3vD5PQuPvFF/MNas/VIMguxmhS39iLwOwPMMOKQhqQjTmbk/5aUlViwIDAQAB", "owner@example.com");
        }
    });
    public static MyApp get(Activity activity) {
        return (MyApp)activity.getApplication();
    }
    @Nonnull
    public Billing getBilling() {
        return mBilling;
    }
}
