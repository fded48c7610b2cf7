package com.vellelia.taptapchallenge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.vellelia.game.GameCallback;

/**
 * Turns game callbacks into handler messages: 0/1 hide or show the banner, 2 reloads it, 10 shows
 * the interstitial. Score reports use 4 (submit) and 7, with the stage and total score in arg1 and
 * arg2.
 */
public final class PlatformBridge implements GameCallback
{
    Context context;
    Handler handler;

    public PlatformBridge(Context context)
    {
        this.context = context;
    }

    @Override
    public final void submitScores( int stage, int totalScore ) {
        // AdMessageHandler has no case for 4 or 7, so these messages have no effect there.
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = stage;
        msg.arg2 = totalScore;
        handler.sendMessage(msg);
    }

    @Override
    public final void reportScores( int stage, int totalScore ) {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = stage;
        msg.arg2 = totalScore;
        handler.sendMessage(msg);
    }

    @Override
    public final void setAdsVisible(Boolean visible)
    {
        this.handler.sendEmptyMessage(visible ? 1 : 0);
    }

    @Override
    public final void showInterstitialAd() {
        this.handler.sendEmptyMessage(10);
    }

    @Override
    public final void reloadBannerAd() {
        this.handler.sendEmptyMessage(2);
    }

    @Override
    public final void openUrl(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
