// Stand-in for Audience Network's com.facebook.ads.AdOptionsView (not served; not the real SDK, no
// network): only the members the app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An empty AdChoices view.
 */
public class AdOptionsView extends LinearLayout {

    /**
     * Both ad arguments are ignored.
     */
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
