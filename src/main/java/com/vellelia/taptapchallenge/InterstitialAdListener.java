/*
 * Loads a fresh interstitial each time one is closed, so the next show request can find a loaded
 * ad.
 */
package com.vellelia.taptapchallenge;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

final class InterstitialAdListener extends AdListener
{
    final MainActivity activity;

    InterstitialAdListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAdClosed()
    {
        super.onAdClosed();
        AdRequest request = new AdRequest.Builder().build();
        activity.interstitialAd.loadAd(request);
    }
}
