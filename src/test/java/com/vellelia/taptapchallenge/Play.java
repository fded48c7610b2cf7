/*
 * Prints host.describe() after Host.start(), then each trimmed step beside what host.step returns
 * for it. host.step receives the step untrimmed. A blank or absent property runs the two steps
 * "wait 1" and "tap 240 100".
 */
package com.vellelia.taptapchallenge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the program as Android starts it, then the player's steps from the
 * system property "play", separated by ";", printing after each what a player would see.
 * Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        Host host = Host.start();
        System.out.println("start: " + host.describe());
        String steps = System.getProperty("play", "").trim();
        for (String step : (steps.isEmpty() ? "wait 1; tap 240 100" : steps).split(";")) {
            System.out.println(step.trim() + ": " + host.step(step));
        }
    }
}
