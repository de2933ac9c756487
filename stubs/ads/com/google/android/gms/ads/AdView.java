/*
 * Stand-in for the ads SDK's banner AdView: a plain view for the layouts. No ad is fetched;
 * loadAd only fills the banner's place with a plain grey.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
