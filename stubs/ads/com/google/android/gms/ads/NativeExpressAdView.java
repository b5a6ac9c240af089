// Stand-in for Google Mobile Ads (com.google.android.gms.ads.NativeExpressAdView). play-services-ads is
// not served by the registry and ad services are not rebuilt. The app only tests list items with
// instanceof against this type.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A native express ad view. Nothing in the app makes or loads one.
 */
public final class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
