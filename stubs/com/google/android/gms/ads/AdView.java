/*
 * Stand-in for the ad service's banner AdView: a plain empty view that prints one line for each
 * banner it is asked to load. Ad services are not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Prints only; the service's AdView requests and displays a banner.
     */
    public void loadAd(AdRequest request) {
        System.out.println("ad stand-in: banner loaded (" + adUnitId + ")");
    }
}
