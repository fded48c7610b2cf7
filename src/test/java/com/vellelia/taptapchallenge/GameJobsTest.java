package com.vellelia.taptapchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellelia.game.MenuScreen;
import com.vellelia.game.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's jobs, each run from the start as the program joins itself. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @Test
    public void splashGoesToTheMenuOnATapOrAfterFiveSeconds() throws Exception {
        Host host = Host.start();
        host.waitSeconds(1);
        assertTrue(host.screen() instanceof SplashScreen);
        host.tap(240, 400);
        assertTrue(host.screen() instanceof MenuScreen);

        host = Host.start();
        host.waitSeconds(4.5);
        assertTrue(host.screen() instanceof SplashScreen);
        host.waitSeconds(0.8);
        assertEquals(MenuScreen.class, host.screen().getClass());
    }
}
