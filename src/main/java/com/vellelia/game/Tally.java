package com.vellelia.game;

final class Tally {

    int bestScore;
    int bestMissed;
    int bestWrongTaps;
    int bestBonus;
    int level;

    /**
     * bestMissed and bestWrongTaps start at 100000000; every other field starts at zero.
     */
    Tally() {
        bestScore = 0;
        bestMissed = 100000000;
        bestWrongTaps = 100000000;
        bestBonus = 0;
        level = 0;
    }
}
