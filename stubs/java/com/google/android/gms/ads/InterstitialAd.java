/*
 * Stand-in for the ad service's interstitial (not served here): it counts as loaded after loadAd
 * and no longer after show, and writes to the log what it is asked; it shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String mAdUnitId;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
        Log.i(TAG, "loadAd " + mAdUnitId);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        Log.i(TAG, "show " + mAdUnitId);
    }
}
