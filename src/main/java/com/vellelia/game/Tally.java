package com.vellelia.game;

final class Tally {

    int hits;
    int minDelay;
    int minInterval;
    int depth;
    int level;

    /**
     * minDelay and minInterval start at 100000000; every other field starts at zero.
     */
    Tally() {
        hits = 0;
        minDelay = 100000000;
        minInterval = 100000000;
        depth = 0;
        level = 0;
    }
}
