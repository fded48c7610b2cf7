/*
 * Runs ad commands on the thread that owns this handler, chosen by the message's what code, so
 * game and background code can change the banner and interstitial just by sending messages.
 */
package com.vellelia.taptapchallenge;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.ads.AdRequest;

final class AdMessageHandler extends Handler
{
    final MainActivity activity;

    AdMessageHandler(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message msg)
    {
        // The score codes 4 and 7 that PlatformBridge sends match no case here and are dropped.
        switch(msg.what)
        {
            case 0:
            {
                // Hide Ad
                activity.bannerAd.setVisibility(View.GONE);
                break;
            }

            case 1:
            {
                // Show Ad
                activity.bannerAd.setVisibility(View.VISIBLE);
                break;
            }

            case 2:
            {
                // Load new banner ad
                activity.bannerAd.loadAd(new AdRequest.Builder().build());
                break;
            }

            case 10:
            {
                // The interstitial is shown only once it has loaded; otherwise the request is
                // dropped, not queued.
                if (activity.interstitialAd != null && activity.interstitialAd.isLoaded())
                    activity.interstitialAd.show();
            }
        }
    }
}
