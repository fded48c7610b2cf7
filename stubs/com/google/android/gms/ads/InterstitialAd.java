/*
 * Stand-in for the ad service's InterstitialAd: loadAd makes it loaded; show() shows it once, and
 * then, standing in for the player closing it, calls its listener's onAdClosed. Ad services are
 * not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        System.out.println("ad stand-in: interstitial loaded (" + adUnitId + ")");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        System.out.println("ad stand-in: interstitial shown (" + adUnitId + ")");
        // Runs inside show(); the service's calls it later, once the player closes the ad.
        if (listener != null) listener.onAdClosed();
    }
}
