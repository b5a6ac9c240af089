// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener). play-services-ads is not
// served by the registry and ad services are not rebuilt.
package com.google.android.gms.ads;

/**
 * Told by {@link AdView} how a load ended. Like the real listener, each callback does nothing
 * until a subclass overrides it.
 */
public abstract class AdListener {

    /**
     * Called on the main thread once the ad has been loaded and is shown.
     */
    public void onAdLoaded() {
    }

    /**
     * Called on the main thread when a load fails. The stand-in never fails (it asks no network).
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
