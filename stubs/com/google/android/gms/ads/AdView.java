/*
 * Stand-in for Google's mobile ads banner view (not the real SDK), usable in layouts. There is no
 * ad network here: a load finds no ad, so the banner stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad network: nothing is fetched and nothing is shown.
    }
}
