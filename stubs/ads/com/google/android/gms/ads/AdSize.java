// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize). play-services-ads is not
// served by the registry and ad services are not rebuilt.
package com.google.android.gms.ads;

/**
 * The size of an ad in density-independent pixels.
 */
public final class AdSize {

    /**
     * The standard banner, 320x50 dp (the XML value "BANNER").
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width in dp.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Height in dp.
     */
    public int getHeight() {
        return height;
    }
}
