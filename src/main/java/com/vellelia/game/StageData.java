/*
 * One stage's level count and per-level best results, built by Settings.loadSettings.
 */
package com.vellelia.game;

public final class StageData
{
	int levelCount = 0;
	Tally[] levels = null;
}
