/*
 * Hosts the game view with a bottom banner ad and an interstitial. On launch it may start one
 * background check: an app update check at most every three days or, if that is skipped, a news
 * check at most every seven. Background threads and the game reach the UI only through the shared
 * handler, either by posting dialog tasks or by sending ad messages. The timestamps in preferences
 * are written before a check starts, so a failed check still waits out the full interval.
 */
package com.vellelia.taptapchallenge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vellelia.game.MainGame;

public class MainActivity extends AndroidApplication
{
    MainGame game = null;
    public boolean active = true;

    protected AdView bannerAd;
    protected InterstitialAd interstitialAd;
    /**
     * Created during construction on the main thread, so it binds to that thread's looper and
     * everything posted or sent to it runs on the UI thread.
     */
    protected Handler handler = new AdMessageHandler(this);
    PlatformBridge platform;

    private Thread versionCheckThread = new VersionCheckThread(this);
    Runnable updateDialogTask = new UpdateDialogTask(this);
    private Thread newsCheckThread = new NewsCheckThread(this);
    Runnable newsDialogTask = new NewGameDialogTask(this);

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Check for updates every three days, for news every seven days
        long updateTimeDifference = 3 * 24 * 3600 * 1000;
        // In milliseconds, 3 days is 259,200,000 and 7 days is 604,800,000; both fit in int, so
        // the int products are exact before widening to long.
        long newsTimeDifference = 7 * 24 * 3600 * 1000;
        boolean checkForUpdate = false;
        SharedPreferences prefs = getPreferences(0);
        long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);

        // On first launch the stored value defaults to 0, so the sum is far below the current time
        // and the check runs.
        if(lastUpdateTime + updateTimeDifference < System.currentTimeMillis())
        {
            checkForUpdate = true;

            lastUpdateTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = getPreferences(0).edit();
            editor.putLong("lastUpdateTime", lastUpdateTime);
            editor.commit();
        }

        // At most one check runs per launch; the news check is considered only when the update
        // check is skipped.
        if(checkForUpdate)
        {
            versionCheckThread.start();
        }
        else if(prefs.getLong("lastNewsTime", 0) + newsTimeDifference < System.currentTimeMillis())
        {
            long lastNewsTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = getPreferences(0).edit();
            editor.putLong("lastNewsTime", lastNewsTime);
            editor.commit();

            newsCheckThread.start();
        }

        platform = new PlatformBridge(this);
        // The bridge needs the handler before the game is created with it, since every ad callback
        // sends through this handler.
        platform.handler = handler;

        RelativeLayout layout = new RelativeLayout(this);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
        game = new MainGame( platform );

        View gameView = initializeForView( game, false );

        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setAdSize(AdSize.SMART_BANNER);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener(this));

        bannerAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.loadAd(new AdRequest.Builder().build());

        layout.addView(gameView);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        adParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        layout.addView(bannerAd, adParams);
        // The banner starts hidden even though it is already loading; the game shows it with
        // message 1.
        bannerAd.setVisibility(View.GONE);

        setContentView( layout );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back goes to the game and is consumed once the game exists; before that the default
        // handling applies.
        if ( keyCode == KeyEvent.KEYCODE_BACK && game != null)
        {
            game.onBackPressed();
            return true;
        }

        return super.onKeyDown( keyCode, event );
    }
}
