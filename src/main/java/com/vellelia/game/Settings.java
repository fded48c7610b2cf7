/*
 * Static store for game configuration and progress. loadSettings reads the stage and level counts
 * from a bundled properties file, then loads flags, counters and each level's best results from
 * libGDX Preferences into the public fields and the stages array. updateHighScore merges a
 * finished result in memory, and saveSettings writes all of it back and flushes, covering only the
 * stages loadSettings built.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Properties;

public final class Settings
{
	/**
	 * Opened lazily by whichever of loadSettings and saveSettings runs first; both pick the same
	 * store name from debugMode, so debug and release progress are kept apart.
	 */
	private static Preferences preferences = null;
	public static boolean soundEnabled = true;
	public static boolean sensorEnabled = false;
	public static boolean firstRun = true;
	/**
	 * Null until loadSettings; indexed by stage, then by level, both from 0.
	 */
	public static StageData[] stages = null;
	public static String playerName = "Player 01";
	public static int stageCount = 0;
	public static int[] levelCounts = null;
	
	public static boolean alreadyRated = false;
	public static boolean alreadyShared = false;
	public static int runCount = 1;
	public static float playTime = 0;
	
	public static void loadSettings()
	{
		Properties properties = new Properties();
		InputStream iStream = Gdx.files.internal("data/Game-Setting.properties").read();
		try
		{
			// On an IOException the stream is closed and parsing below continues with whatever
			// keys were read.
			properties.load(iStream);
			iStream.close();
		}
		catch(IOException exc)
		{
			if (iStream != null)
			{
				try
				{
					iStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		// The properties keys number stages from 1: with Stage.Count = 2 the loop reads
		// Stage.1.Level.Count and Stage.2.Level.Count into levelCounts[0] and [1]. A missing key
		// gives null, and Integer.parseInt then throws NumberFormatException.
		stageCount = Integer.parseInt(properties.getProperty("Stage.Count"));
		levelCounts = new int[stageCount];
		for(int index = 0; index < stageCount; index++)
		{
			final String levelCountId = new Formatter().format("Stage.%d.Level.Count", index + 1).toString();
			levelCounts[index] = Integer.parseInt(properties.getProperty(levelCountId));
		}
		
		if(preferences == null)
		{
			if(MainGame.debugMode == true) preferences = Gdx.app.getPreferences("VelleLia-Game3");
			else preferences = Gdx.app.getPreferences("VelleLia-Game2");
		}

		playerName = preferences.getString("LastAddedScore", "Player 01");		
		soundEnabled = preferences.getBoolean("IsSoundEnabled", true);		
		sensorEnabled = preferences.getBoolean("IsSensorEnabled", false);
		firstRun = preferences.getBoolean("IsFirstRun", true);
		
		alreadyRated = preferences.getBoolean("IsAlreadyRate", false);
		alreadyShared = preferences.getBoolean("IsAlreadyShare", false);
		// The stored value is the previous count, so a fresh install gives 1; saveSettings writes
		// the incremented value back, so each saved run raises it by one.
		runCount = preferences.getInteger("RunCount", 0) + 1;
		playTime = preferences.getFloat("PlayTime", 0.0f);
		
		stages = new StageData[stageCount];
		for(int index = 0; index < stageCount; index++)
		{
			stages[index] = new StageData();
			stages[index].levelCount = levelCounts[index];
			stages[index].levels = new Tally[levelCounts[index]];
			for(int levelIndex = 0; levelIndex < levelCounts[index]; levelIndex++)
			{
				stages[index].levels[levelIndex] = new Tally();
				// Preference keys number stages and levels from 0, e.g.
				// HighScore_Stage_0_Level_2_Score for the third level of the first stage;
				// saveSettings writes the same keys.
				stages[index].levels[levelIndex].bestScore = preferences.getInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Score", 0);
				// -1 means no result is stored yet. updateHighScore replaces it, and
				// StageSelectScreen treats bestWrongTaps >= 0 as played.
				stages[index].levels[levelIndex].bestMissed = preferences.getInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Missed", -1);
				stages[index].levels[levelIndex].bestWrongTaps = preferences.getInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Wrong", -1);
				stages[index].levels[levelIndex].bestBonus = preferences.getInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Bonus", 0);
			}
		}
	}

	/**
	 * Keeps the best result per level, in memory only: bestScore and bestBonus take the maximum, bestMissed
	 * and bestWrongTaps the minimum. Indices must be in range, and loadSettings must have run first.
	 */
	public static void updateHighScore(int stageIndex, int levelIndex, int score, int missed, int wrong, int bonus)
	{
		if(stages[stageIndex].levels[levelIndex].bestScore < score)
		{
			stages[stageIndex].levels[levelIndex].bestScore = score;
		}
		// A plain minimum would never replace the -1 placeholder, so it is overwritten explicitly:
		// bestMissed -1 and missed 3 give 3, then a later missed 5 leaves 3.
		if(stages[stageIndex].levels[levelIndex].bestMissed > missed || stages[stageIndex].levels[levelIndex].bestMissed == -1)
		{
			stages[stageIndex].levels[levelIndex].bestMissed = missed;
		}
		if(stages[stageIndex].levels[levelIndex].bestWrongTaps > wrong || stages[stageIndex].levels[levelIndex].bestWrongTaps == -1)
		{
			stages[stageIndex].levels[levelIndex].bestWrongTaps = wrong;
		}
		if(stages[stageIndex].levels[levelIndex].bestBonus < bonus)
		{
			stages[stageIndex].levels[levelIndex].bestBonus = bonus;
		}
	}

	public static void saveSettings()
	{
		if(preferences == null)
		{
			if(MainGame.debugMode == true) preferences = Gdx.app.getPreferences("VelleLia-Game3");
			else preferences = Gdx.app.getPreferences("VelleLia-Game2");
		}
		// These three entries are written with fixed values on every save; loadSettings reads none
		// of them.
		preferences.putBoolean("IsFreeVersion", true);
		preferences.putInteger("VersionMinor", 0);
		preferences.putInteger("VersionMajor", 1);
		
		// Any save clears firstRun, both in memory and in the stored IsFirstRun flag.
		firstRun = false;
		preferences.putString("LastAddedScore", playerName);
		preferences.putBoolean("IsSoundEnabled", soundEnabled);		
		
		preferences.putBoolean("IsSensorEnabled", sensorEnabled);
		preferences.putBoolean("IsFirstRun", firstRun);
		preferences.putBoolean("IsAlreadyRate", alreadyRated);
		preferences.putBoolean("IsAlreadyShare", alreadyShared);
		preferences.putInteger("RunCount", runCount);
		preferences.putFloat("PlayTime", playTime);
		for(int index = 0; index < stageCount; index++)
		{
			for(int levelIndex = 0; levelIndex < stages[index].levelCount; levelIndex++)
			{
				preferences.putInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Score", stages[index].levels[levelIndex].bestScore);
				preferences.putInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Missed", stages[index].levels[levelIndex].bestMissed);
				preferences.putInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Wrong", stages[index].levels[levelIndex].bestWrongTaps);
				preferences.putInteger("HighScore_Stage_" + index + "_Level_" + levelIndex + "_Bonus", stages[index].levels[levelIndex].bestBonus);
			}
		}
		// The put calls above only stage the values; flush persists them.
		preferences.flush();
	}
}
