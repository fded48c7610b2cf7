/*
 * Plays the whole game as a player would, through Host, from the splash screen on: the menu and
 * its links, the rate screen, stage select, every mode to its result, taps, the wrong tap limit,
 * pause and sound, and the settings that must survive a restart. startLevel reaches a running
 * level, playToResult and tapShowing pick tiles by reading the level's private target counts, and
 * gamePreferences reads what Settings saved. Host.advance runs game time faster than real time, so
 * a level finishes in seconds.
 */
package com.vellelia.taptapchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.audio.Sound;
import com.vellelia.game.Assets;
import com.vellelia.game.BoxActor;
import com.vellelia.game.LevelScreen;
import com.vellelia.game.MainGame;
import com.vellelia.game.MenuScreen;
import com.vellelia.game.RateScreen;
import com.vellelia.game.Settings;
import com.vellelia.game.SplashScreen;
import com.vellelia.game.StageSelectScreen;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's jobs, each run from the start as the program joins itself. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * The links the share buttons are expected to open, built from the same Assets constants.
     */
    private static final String TWEET = Assets.tweetUrl + Assets.portalParameter;
    private static final String SHARE = Assets.facebookUrl + Assets.portalParameter;

    /**
     * The preference file that Settings saves into, read back to check what was stored.
     */
    private static SharedPreferences gamePreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("VelleLia-Game2", Context.MODE_PRIVATE);
    }

    private static int intField(Object owner, String name) {
        return (Integer) Host.field(owner, name);
    }

    /** From the start through the menu and stage select to the running level 1 of a stage. */
    private static Host startLevel(float stageX) throws Exception {
        Host host = Host.start();
        host.tap(240, 400);
        host.tap(240, 520);
        host.tap(stageX, 676);
        host.tap(240, 400);
        host.tap(240, 400);
        assertEquals(2, intField(host.level(), "state"));
        return host;
    }

    private static boolean needed(LevelScreen level, int symbol) {
        // Finds the symbol among the level's targets; a symbol that isn't a target is never
        // needed.
        int[] targets = (int[]) Host.field(level, "targetTextureIds");
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] == symbol) {
                return ((int[]) Host.field(level, "targetFound"))[i] < ((int[]) Host.field(level, "targetCounts"))[i];
            }
        }
        return false;
    }

    /**
     * Plays the running level as a player would until its result shows: taps each tile that shows a
     * target still needed, and in Memorize and Find one hidden tile that holds one at each guess.
     */
    private static void playToResult(Host host) {
        LevelScreen level = host.level();
        // Mode 3 is Memorize, where tiles are guessed while hidden.
        boolean memorize = intField(level, "mode") == 3;
        // At most 3000 steps of 0.1 s, so 300 s of game time, before the assertion below reports a
        // level that never ended.
        for (int frame = 0; frame < 3000 && intField(level, "state") == 2; frame++) {
            host.advance(0.1);
            BoxActor[] tiles = host.tiles();
            for (int i = 0; i < tiles.length; i++) {
                // In Memorize a hidden tile (state -1) counts while subState is 4; elsewhere a
                // visible tile in state 4 shows its symbol.
                boolean showing = memorize ? tiles[i].state == -1 && intField(level, "subState") == 4
                        : tiles[i].state == 4 && tiles[i].visible;
                if (showing && needed(level, tiles[i].textureIndex)) {
                    host.tapTile(i + 1);
                    // One guess per step in Memorize, so each guess gets a single tile.
                    if (memorize) break;
                }
            }
        }
        // State 4 is the result; the frame after it draws the result screen before the caller taps
        // it.
        assertEquals(4, intField(level, "state"));
        host.frame();
    }

    /** Waits for a tile that fully shows a symbol of the given kind (target or not) and taps it. */
    private static void tapShowing(Host host, boolean target) {
        // 600 steps of 0.05 s give the level 30 s of game time to show such a tile.
        for (int frame = 0; frame < 600; frame++) {
            host.advance(0.05);
            BoxActor[] tiles = host.tiles();
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i].state == 4 && tiles[i].visible && needed(host.level(), tiles[i].textureIndex) == target) {
                    host.tapTile(i + 1);
                    return;
                }
            }
        }
        throw new AssertionError("no such tile came up");
    }

    /** A sound that notes each play, in place of one the game loaded. */
    private static Sound recording(final List<String> plays, final String name) {
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("play")) plays.add(name);
                    // play returns a long id, which a null could not be unboxed into; other
                    // methods get null.
                    return method.getReturnType() == long.class ? 0L : null;
                });
    }

    @Test
    public void splashGoesToTheMenuOnATapOrAfterFiveSeconds() throws Exception {
        Host host = Host.start();
        // One second in, the splash still shows, and a tap skips it.
        host.waitSeconds(1);
        assertTrue(host.screen() instanceof SplashScreen);
        host.tap(240, 400);
        assertTrue(host.screen() instanceof MenuScreen);

        host = Host.start();
        host.waitSeconds(4.5);
        assertTrue(host.screen() instanceof SplashScreen);
        // 5.3 s in all; getClass equality requires the menu class itself, not a subclass.
        host.waitSeconds(0.8);
        assertEquals(MenuScreen.class, host.screen().getClass());
    }

    @Test
    public void menuOpensStagesAndLinksAndExitsOrAsksForARating() throws Exception {
        Host host = Host.start();
        host.tap(240, 400);
        // These three taps open the publisher search, the tweet and the share link, in that order.
        host.tap(240, 410);
        host.tap(164, 201);
        host.tap(316, 201);
        assertEquals(Arrays.asList("market://search?q=pub:Sample+Publisher", TWEET, SHARE), host.links);
        host.tap(240, 520);
        assertTrue(host.screen() instanceof StageSelectScreen);
        host.back();
        host.tap(240, 305);
        assertTrue(host.activity.isFinishing());
        // Starting once counts one run.
        assertEquals(1, gamePreferences().getInt("RunCount", 0));

        // A fourth run, and then a run after more than 600 s of play, ask for a rating instead.
        gamePreferences().edit().putInt("RunCount", 3).commit();
        host = Host.start();
        host.tap(240, 400);
        // Back on the menu asks for a rating instead of exiting once the run count or play time
        // calls for one.
        host.back();
        assertTrue(host.screen() instanceof RateScreen);
        assertFalse(host.activity.isFinishing());

        gamePreferences().edit().putInt("RunCount", 0).putFloat("PlayTime", 601).commit();
        host = Host.start();
        host.tap(240, 400);
        host.back();
        assertTrue(host.screen() instanceof RateScreen);
    }

    private static Host rateScreen(final int prompt) throws Exception {
        // The fourth run, so back on the menu opens the rate screen.
        gamePreferences().edit().putInt("RunCount", 3).commit();
        Host host = Host.start();
        host.tap(240, 400);
        // Set after the menu shows and before back, so the rate screen built by back draws this
        // prompt.
        MainGame.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return prompt;
            }
        };
        host.back();
        assertTrue(host.screen() instanceof RateScreen);
        return host;
    }

    @Test
    public void rateScreenSharesRatesAndExitsLater() throws Exception {
        Host host = rateScreen(0);
        // The first share button both opens the tweet link and stores IsAlreadyShare.
        host.tap(196, 376);
        assertTrue(gamePreferences().getBoolean("IsAlreadyShare", false));
        host.tap(301, 376);
        assertEquals(Arrays.asList(TWEET, SHARE), host.links);
        assertFalse(host.activity.isFinishing());
        // The activity finishes only on this tap, not after sharing.
        host.tap(240, 210);
        assertTrue(host.activity.isFinishing());

        host = rateScreen(1);
        // Prompt 1 rates: it opens the store page and stores IsAlreadyRate.
        host.tap(240, 340);
        assertEquals(Arrays.asList(Assets.rateUrl + Assets.portalParameter), host.links);
        assertTrue(gamePreferences().getBoolean("IsAlreadyRate", false));
    }

    @Test
    public void stageSelectOpensPlayedStagesAndTheNext() throws Exception {
        Host host = Host.start();
        host.tap(240, 400);
        host.tap(240, 520);
        List<String> plays = new ArrayList<>();
        // Replaced before the tap, so the locked stage's sound is recorded rather than played.
        Assets.wrongSound = recording(plays, "wrong");
        // Stage 1 is locked with nothing played: the tap plays the wrong sound and stage select
        // stays.
        host.tap(192, 676);
        assertTrue(host.screen() instanceof StageSelectScreen);
        assertEquals(Arrays.asList("wrong"), plays);
        assertEquals(0, MainGame.totalScore);
        host.tap(42, 42);
        assertTrue(host.screen() instanceof MenuScreen);

        // A saved result for stage 0 level 0 totals 300 + 120 = 420 and opens stage 1.
        gamePreferences().edit().putInt("HighScore_Stage_0_Level_0_Wrong", 1)
                .putInt("HighScore_Stage_0_Level_0_Score", 300).putInt("HighScore_Stage_0_Level_0_Bonus", 120).commit();
        host = Host.start();
        host.tap(240, 400);
        host.tap(240, 520);
        assertEquals(420, MainGame.totalScore);
        host.back();
        assertTrue(host.screen() instanceof MenuScreen);
        host.tap(240, 520);
        host.tap(192, 676);
        assertEquals(1, intField(host.level(), "stage"));
    }

    @Test
    public void eachModePlaysToItsEndAndPlayNextWalksLevelsAndStages() throws Exception {
        Host host = startLevel(96);
        // Each row: stage, level, mode, tile count and the sum of target counts, in the order play
        // next walks them.
        int[][] levels = {{0, 0, 0, 9, 5}, {0, 1, 1, 6, 1}, {1, 0, 2, 9, 99}, {1, 1, 3, 6, 2}};
        for (Object loaded : new Object[] {Assets.boxMesh, Assets.tileMesh, Assets.stoneMesh, Assets.smokeTexture, Assets.smokeMesh}) {
            assertNotNull(loaded);
        }
        for (int[] expected : levels) {
            LevelScreen level = host.level();
            assertEquals(expected[0], intField(level, "stage"));
            assertEquals(expected[1], intField(level, "level"));
            assertEquals(expected[2], intField(level, "mode"));
            assertEquals(expected[3], host.tiles().length);
            assertEquals(expected[4], Arrays.stream((int[]) Host.field(level, "targetCounts")).sum());
            // A level reached by play next may wait in state 0, where two taps start it.
            if (intField(level, "state") == 0) {
                host.tap(240, 400);
                host.tap(240, 400);
            }
            playToResult(host);
            assertEquals(0, intField(level, "wrongTapCount"));
            // Mode 0 gives 100 per target found; mode 1 leaves every tile in state 8; mode 2 runs
            // its time below 0 and scores 100 per find; the last mode makes no attempts and scores
            // 400.
            switch (expected[2]) {
                case 0:
                    assertEquals(5, intField(level, "foundCount"));
                    assertEquals(500, intField(level, "score"));
                    break;
                case 1:
                    for (BoxActor tile : host.tiles()) assertEquals(8, tile.state);
                    break;
                case 2:
                    assertTrue((Float) Host.field(level, "timeLeft") < 0);
                    assertEquals(100 * intField(level, "foundCount"), intField(level, "score"));
                    break;
                default:
                    assertEquals(0, intField(level, "attemptCount"));
                    assertEquals(400, intField(level, "score"));
            }
            // Play next saves the result first, so the stored score is this level's.
            host.tap(240, 403);
            assertEquals(intField(level, "score"),
                    gamePreferences().getInt("HighScore_Stage_" + expected[0] + "_Level_" + expected[1] + "_Score", -1));
        }
        // Play next after the last level of the last stage returns to the menu.
        assertTrue(host.screen() instanceof MenuScreen);
    }

    @Test
    public void tapsScoreAndTheWrongTapLimitFailsTheLevel() throws Exception {
        Host host = startLevel(96);
        LevelScreen level = host.level();
        // A tap on tile 1 at the start counts as a wrong tap and scores nothing.
        host.tapTile(1);
        assertEquals(0, intField(level, "score"));
        assertEquals(1, intField(level, "wrongTapCount"));
        tapShowing(host, true);
        assertEquals(100, intField(level, "score"));
        // A non-target costs 50: 100 drops to 50.
        tapShowing(host, false);
        assertEquals(50, intField(level, "score"));
        assertEquals(2, intField(level, "wrongTapCount"));
        while (intField(level, "wrongTapCount") < 5) {
            int hidden = 0;
            while (host.tiles()[hidden].state != -1) hidden++;
            host.tapTile(hidden + 1);
        }
        // 2.1 s of game time after the fifth wrong tap, the level has failed to its result.
        host.advance(2.1);
        assertEquals(4, intField(level, "state"));
        // Play next does nothing on a failed level; 240, 303 replays it as a new LevelScreen.
        host.tap(240, 403);
        assertSame(level, host.screen());
        host.tap(240, 303);
        assertTrue(host.screen() != level && host.screen() instanceof LevelScreen);
        // The failed attempt still saves its five wrong taps.
        assertEquals(5, gamePreferences().getInt("HighScore_Stage_0_Level_0_Wrong", -1));
    }

    @Test
    public void runningLevelSwitchesSoundPausesResumesAndQuits() throws Exception {
        Host host = startLevel(96);
        LevelScreen level = host.level();
        // 35, 780 toggles sound and 244, 780 pauses (state 3); 240, 432 resumes to state 2.
        host.tap(35, 780);
        assertFalse(Settings.soundEnabled);
        host.tap(35, 780);
        assertTrue(Settings.soundEnabled);
        host.tap(244, 780);
        assertEquals(3, intField(level, "state"));
        host.tap(240, 432);
        assertEquals(2, intField(level, "state"));
        // Back also pauses, and 240, 304 leaves the paused level for the menu.
        host.back();
        assertEquals(3, intField(level, "state"));
        host.tap(240, 304);
        assertTrue(host.screen() instanceof MenuScreen);
    }

    @Test
    public void resultSharesAndBackSavesAndAsksForTheInterstitial() throws Exception {
        final Host host = startLevel(96);
        LevelScreen level = host.level();
        playToResult(host);
        int tapCount = intField(level, "tapCount");
        // The bonus is traced here: with 0 wrong taps and 0 missed it is (int)(1 * 50) + (int)(950
        // * 0.4) = 50 + 380 = 430; each missed tile takes 60 off the second part, which never goes
        // below 0.
        float wrong = intField(level, "wrongTapCount") / (float) tapCount;
        int tiles = (int) ((9 * 100 + 50) * 0.4f - intField(level, "missedCount") * 60);
        assertEquals((int) ((1 - wrong) * 50) + Math.max(tiles, 0), intField(level, "bonusScore"));
        host.tap(176, 204);
        host.tap(296, 204);
        assertEquals(Arrays.asList(TWEET, SHARE), host.links);
        assertTrue(Settings.alreadyShared);
        // Back on the result screen shows the interstitial, returns to the menu and saves the
        // score and bonus.
        String ads = Host.printed(() -> {
            host.back();
            return null;
        });
        assertTrue(host.screen() instanceof MenuScreen);
        assertTrue(ads, ads.contains("interstitial shown"));
        assertEquals(500, gamePreferences().getInt("HighScore_Stage_0_Level_0_Score", 0));
        assertEquals(intField(level, "bonusScore"), gamePreferences().getInt("HighScore_Stage_0_Level_0_Bonus", 0));
    }

    @Test
    public void settingsOutlastTheActivity() throws Exception {
        Host host = startLevel(96);
        // Sound off, then a result shared, then play next, then back twice to reach the menu,
        // before exiting.
        host.tap(35, 780);
        playToResult(host);
        host.tap(176, 204);
        host.tap(240, 403);
        host.back();
        host.back();
        float played = Settings.playTime;
        assertTrue(played > 0);
        host.tap(240, 305);
        assertTrue(host.activity.isFinishing());

        // The new activity reads everything back: sound stays off, two runs, the same play time,
        // shared but not rated.
        host = Host.start();
        assertFalse(Settings.soundEnabled);
        assertEquals(2, Settings.runCount);
        assertEquals(played, Settings.playTime, 0);
        assertTrue(Settings.alreadyShared);
        assertFalse(Settings.alreadyRated);
        host.tap(240, 400);
        host.tap(240, 520);
        // Only stage 0 level 0 was played to a result, so the total is its 500 plus its saved
        // bonus.
        assertEquals(500 + gamePreferences().getInt("HighScore_Stage_0_Level_0_Bonus", 0), MainGame.totalScore);
    }
}
