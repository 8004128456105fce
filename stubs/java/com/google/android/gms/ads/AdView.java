/*
 * Stand-in for the ad service's banner (not served here): it marks the banner's place and writes
 * to the log what it is asked; it fetches no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private static final String TAG = "AdView";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AD");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFCFD8DC);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }
}
