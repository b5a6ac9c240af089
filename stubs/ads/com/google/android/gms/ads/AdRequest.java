// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest). play-services-ads is not
// served by the registry and ad services are not rebuilt; this request carries nothing to a network.
package com.google.android.gms.ads;

/**
 * A request for one ad, made with {@link Builder} and handed to {@link AdView#loadAd(AdRequest)}.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
