/*
 * Drives MainActivity under Robolectric through Host and checks its platform work: the layout of
 * game view and banner, ads, outgoing links, the update check and news check, and the back key.
 * start writes the files a local server answers, seeds the times of the last checks, waits for
 * both check threads and draws a frame, so any dialog they post has shown before a test asserts.
 * Ad work is judged by the lines it prints to System.out, captured through Host.printed.
 */
package com.vellelia.taptapchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.vellelia.game.LevelScreen;
import com.vellelia.game.MenuScreen;
import com.vellelia.game.StageSelectScreen;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Android side's jobs, through MainActivity as Robolectric runs it. */
@RunWith(RobolectricTestRunner.class)
public class AndroidJobsTest {

    /**
     * A news file of key=value lines: package, id, day, month, year and expire, filled in by
     * news().
     */
    private static final String NEWS = "news.package=com.vellelia.othergame\nnews.id=%d\nnews.day=%d\nnews.month=%d\n"
            + "news.year=%d\nnews.expire=%d\n";
    /**
     * Read once when the class loads; every test compares stored check times against it.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The preference file where MainActivity keeps lastUpdateTime and lastNewsTime.
     */
    private static SharedPreferences activityPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private static String news(String packageName, int id, int daysAgo, int expire) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        // Moves the date daysAgo days back, so news(pkg, 1, 2, 30) dates the item two days before
        // today.
        date.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar.MONTH counts from 0, hence the + 1; replace then swaps the package name into
        // the template.
        return String.format(NEWS, id, date.get(java.util.Calendar.DAY_OF_MONTH), date.get(java.util.Calendar.MONTH) + 1,
                date.get(java.util.Calendar.YEAR), expire).replace("com.vellelia.othergame", packageName);
    }

    /** Starts with the server answering the given files (null: none) and the given last check times. */
    private Host start(String versionCode, String news, long lastUpdateTime, long lastNewsTime) throws Exception {
        // A fresh folder each call, so a file written for one run never leaks into the next.
        Path files = folder.newFolder().toPath();
        Path update = Files.createDirectories(files.resolve("android/update"));
        if (versionCode != null) Files.write(update.resolve("taptap-challenge-googleplay.versionCode"), versionCode.getBytes(StandardCharsets.UTF_8));
        if (news != null) Files.write(update.resolve("latest-news-googleplay.txt"), news.getBytes(StandardCharsets.UTF_8));
        // commit writes synchronously, so the activity reads these times when it starts.
        activityPreferences().edit().putLong("lastUpdateTime", lastUpdateTime).putLong("lastNewsTime", lastNewsTime).commit();
        Host host = Host.start(files);
        ((Thread) Host.field(host.activity, "versionCheckThread")).join(10000);
        ((Thread) Host.field(host.activity, "newsCheckThread")).join(10000);
        // The frame idles the main looper, which runs the dialog the finished threads posted, and
        // records its title.
        host.frame();
        return host;
    }

    @Test
    public void startLaysTheGameOutWithAHiddenBannerAndRequestsAds() throws Exception {
        // A one-slot array lets the lambda handed to printed assign the host.
        Host[] host = new Host[1];
        String ads = Host.printed(() -> host[0] = Host.start());
        assertTrue(ads, ads.contains("banner loaded") && ads.contains("interstitial loaded"));
        View banner = host[0].activity.bannerAd;
        RelativeLayout layout = (RelativeLayout) banner.getParent();
        assertEquals(host[0].gameView, layout.getChildAt(0));
        assertEquals(banner, layout.getChildAt(1));
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // The banner starts hidden, while the game view alone fills the whole layout.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(host[0].gameView.getWidth() > 0);
        assertEquals(layout.getWidth(), host[0].gameView.getWidth());
        assertEquals(layout.getHeight(), host[0].gameView.getHeight());
    }

    @Test
    public void adsFollowTheGamesWord() throws Exception {
        Host host = Host.start();
        PlatformBridge platform = host.activity.platform;
        // Visibility changes take effect only after a frame runs the main looper.
        platform.setAdsVisible(true);
        host.frame();
        assertEquals(View.VISIBLE, host.activity.bannerAd.getVisibility());
        platform.setAdsVisible(false);
        host.frame();
        assertEquals(View.GONE, host.activity.bannerAd.getVisibility());
        assertTrue(Host.printed(() -> { platform.reloadBannerAd(); host.frame(); return null; }).contains("banner loaded"));
        String shown = Host.printed(() -> { platform.showInterstitialAd(); host.frame(); return null; });
        assertTrue(shown, shown.contains("interstitial shown") && shown.contains("interstitial loaded"));
        assertTrue(host.activity.interstitialAd.isLoaded());

        // A new InterstitialAd has loaded nothing, so showing it prints nothing; submitting and
        // reporting scores print nothing either.
        host.activity.interstitialAd = new InterstitialAd(host.activity);
        assertEquals("", Host.printed(() -> {
            platform.showInterstitialAd();
            platform.submitScores(1, 200);
            platform.reportScores(2, 300);
            host.frame();
            return null;
        }));
        assertEquals(View.GONE, host.activity.bannerAd.getVisibility());
    }

    @Test
    public void linksGoOutAsViewIntents() throws Exception {
        Host host = Host.start();
        host.activity.platform.openUrl("market://details?id=com.vellelia.othergame");
        host.frame();
        assertEquals(Collections.singletonList("market://details?id=com.vellelia.othergame"), host.links);
    }

    @Test
    public void updateCheckOffersANewerVersionAtMostOnceInThreeDays() throws Exception {
        // Last update check at 0 and version "2" on the server: an Update Available dialog
        // appears.
        Host host = start("2", null, 0, NOW);
        assertEquals(Collections.singletonList("Update Available"), host.dialogs);
        host.answer(true);
        assertEquals(Collections.singletonList("http://www.developer.example/android/update/taptap-challenge-update-googleplay.php"), host.links);
        // Answering yes stores the time of this check.
        assertTrue(activityPreferences().getLong("lastUpdateTime", 0) >= NOW);

        host = start("2", null, 0, NOW);
        assertEquals(Collections.singletonList("Update Available"), host.dialogs);
        host.answer(false);
        assertTrue(host.links.isEmpty());

        // "1", "0", "2" with a trailing newline and a missing file all bring no dialog.
        for (String answer : Arrays.asList("1", "0", "2\n", null)) {
            assertTrue(answer, start(answer, null, 0, NOW).dialogs.isEmpty());
        }
        // A check two days back skips the update check altogether.
        assertTrue(start("2", null, NOW - 2 * DAY, NOW).dialogs.isEmpty());
    }

    @Test
    public void newsCheckOffersAnotherGamesNewItemOnce() throws Exception {
        // One day since the last update check, so only the news dialog can appear.
        long updated = NOW - DAY;
        Host host = start("2", news("com.vellelia.othergame", 1, 2, 30), updated, 0);
        assertEquals(Collections.singletonList("New Game Released"), host.dialogs);
        host.answer(true);
        assertEquals(Collections.singletonList("http://www.developer.example/android/update/latest-news-googleplay.php"), host.links);
        // The same id a second time brings nothing; a new id does.
        assertTrue(start("2", news("com.vellelia.othergame", 1, 2, 30), updated, 0).dialogs.isEmpty());
        assertFalse(start("2", news("com.vellelia.othergame", 2, 2, 30), updated, 0).dialogs.isEmpty());

        // Each of these runs is skipped for a different reason: a news check six days back, the
        // game's own package, and an item 40 days old with expire 30.
        assertTrue(start("2", news("com.vellelia.othergame", 3, 2, 30), updated, NOW - 6 * DAY).dialogs.isEmpty());
        assertTrue(start("2", news("com.vellelia.taptapchallenge", 3, 2, 30), updated, 0).dialogs.isEmpty());
        assertTrue(start("2", news("com.vellelia.othergame", 3, 40, 30), updated, 0).dialogs.isEmpty());
        // Id 3 still shows here, so none of the skipped runs above recorded it as seen.
        assertFalse(start("2", news("com.vellelia.othergame", 3, 2, 30), updated, 0).dialogs.isEmpty());
    }

    @Test
    public void backKeyGoesToTheGamesScreen() throws Exception {
        Host host = Host.start();
        // The splash tap reaches the menu and 240, 520 opens stage select, which back leaves for
        // the menu.
        host.tap(240, 400);
        host.tap(240, 520);
        host.back();
        assertTrue(host.screen() instanceof MenuScreen);
        host.tap(240, 520);
        assertTrue(host.screen() instanceof StageSelectScreen);
        // Stage at 96, 676 and two taps at 240, 400 start its first level; back then sets state 3.
        host.tap(96, 676);
        host.tap(240, 400);
        host.tap(240, 400);
        host.back();
        assertEquals(3, Host.field((LevelScreen) host.screen(), "state"));
        // This tap leaves the paused level for the menu, where back finishes the activity.
        host.tap(240, 304);
        host.back();
        assertTrue(host.activity.isFinishing());
    }
}
