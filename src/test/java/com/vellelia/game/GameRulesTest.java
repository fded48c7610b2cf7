/*
 * Checks the pure game rules without drawing a frame: best-score bookkeeping in Settings, which
 * stages StageSelectScreen opens and the total it sums into MainGame.totalScore, and which prompt
 * RateScreen picks. setUp rebuilds the static Settings before each test because every test reads
 * and writes that shared state. Private results are read back through reflection, and
 * MainGame.random is replaced so the prompt choice follows known answers.
 */
package com.vellelia.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The rules that the screens rest on, apart from libGDX's natives: these run on every machine. */
public class GameRulesTest {

    /**
     * Built fresh in setUp; the screens take it only to be constructed.
     */
    private MainGame game;

    @Before
    public void setUp() {
        // Every GameCallback method answers null through the proxy, so no platform work runs.
        game = new MainGame((GameCallback) Proxy.newProxyInstance(GameCallback.class.getClassLoader(),
                new Class<?>[] {GameCallback.class}, (proxy, method, args) -> null));
        // Three stages of two unplayed levels each, so both stage select tests start from nothing
        // played.
        Settings.stageCount = 3;
        Settings.stages = new StageData[3];
        for (int stage = 0; stage < 3; stage++) {
            Settings.stages[stage] = new StageData();
            Settings.stages[stage].levelCount = 2;
            Settings.stages[stage].levels = new Tally[] {unplayed(), unplayed()};
        }
        // Both flags start cleared, because RateScreen rerolls a prompt already acted on.
        Settings.alreadyShared = false;
        Settings.alreadyRated = false;
    }

    private static Tally unplayed() {
        Tally tally = new Tally();
        // The -1 in bestMissed and bestWrongTaps marks a level never played; bestScore and
        // bestBonus stay at 0.
        tally.bestMissed = -1;
        tally.bestWrongTaps = -1;
        return tally;
    }

    private static int intField(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so an inherited field would not be
        // found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Integer) field.get(owner);
    }

    /** A Random whose nextInt and nextBoolean give the listed answers in turn. */
    private static Random answers(final int variant, final boolean... coins) {
        return new Random() {
            private int coin;

            @Override
            public int nextInt(int bound) {
                // The bound is ignored, so the screen always draws the given variant.
                return variant;
            }

            @Override
            public boolean nextBoolean() {
                // Coins are handed out in order; a screen asking for more than were listed gets an
                // ArrayIndexOutOfBoundsException, which fails the test.
                return coins[coin++];
            }
        };
    }

    @Test
    public void updateHighScoreKeepsTheBestAndReplacesNone() {
        Settings.updateHighScore(0, 1, 300, 4, 2, 50);
        Tally tally = Settings.stages[0].levels[1];
        assertEquals(300, tally.bestScore);
        assertEquals(4, tally.bestMissed);
        assertEquals(2, tally.bestWrongTaps);
        assertEquals(50, tally.bestBonus);

        // Each field keeps its own best: score 200 loses to 300 and missed 6 to 4, while wrong
        // taps 0 beats 2 and bonus 80 beats 50.
        Settings.updateHighScore(0, 1, 200, 6, 0, 80);
        assertEquals(300, tally.bestScore);
        assertEquals(4, tally.bestMissed);
        assertEquals(0, tally.bestWrongTaps);
        assertEquals(80, tally.bestBonus);
    }

    @Test
    public void stageSelectOpensEachPlayedStageAndTheOneAfterTheLast() throws Exception {
        assertEquals(1, intField(new StageSelectScreen(game), "unlockedStages"));
        assertEquals(0, MainGame.totalScore);

        Settings.updateHighScore(1, 1, 300, 1, 0, 120);
        // Set directly, leaving bestMissed at -1; it adds nothing, so the total is just 300 + 120
        // = 420.
        Settings.stages[0].levels[0].bestScore = 999;
        // Stage index 1 has been played, so stages 0 to 2 open: three in all.
        assertEquals(3, intField(new StageSelectScreen(game), "unlockedStages"));
        assertEquals(420, MainGame.totalScore);
    }

    @Test
    public void rateScreenRerollsPromptsAlreadyActedOn() throws Exception {
        MainGame.random = answers(0);
        assertEquals(0, intField(new RateScreen(game), "promptVariant"));

        Settings.alreadyShared = true;
        // After sharing, variant 0 is rerolled: true then true gives 3, true then false gives 2,
        // and false alone gives 4.
        MainGame.random = answers(0, true, true);
        assertEquals(3, intField(new RateScreen(game), "promptVariant"));
        MainGame.random = answers(0, true, false);
        assertEquals(2, intField(new RateScreen(game), "promptVariant"));
        MainGame.random = answers(0, false);
        assertEquals(4, intField(new RateScreen(game), "promptVariant"));

        // Variant 1 stands while the player has not rated; once alreadyRated is set, the same
        // coins decide.
        MainGame.random = answers(1);
        assertEquals(1, intField(new RateScreen(game), "promptVariant"));
        Settings.alreadyRated = true;
        MainGame.random = answers(1, true, false);
        assertEquals(2, intField(new RateScreen(game), "promptVariant"));
        MainGame.random = answers(1, false);
        assertEquals(4, intField(new RateScreen(game), "promptVariant"));
    }
}
