/*
 * Stage selection screen. The constructor lays out one 72x72 button per stage and scans the stored
 * per-level results to compute the total score and how many stages are open. render draws open
 * stages with their numbers and locked ones with the locked image, and update starts LevelScreen
 * for a tapped open stage or returns to MenuScreen.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.math.Rectangle;

public final class StageSelectScreen extends GameState
{
	private Rectangle[] stageButtons = null;
	private Rectangle backButton;
	/**
	 * Stages with an index below this are open; set once in the constructor.
	 */
	private int unlockedStages = 0;
	
	public StageSelectScreen(MainGame game)
	{
		super(game);
		
		stageButtons = new Rectangle[Settings.stageCount];
		int xIndex = 0;
		int yIndex = 0;
		unlockedStages = 0;
		for(int index = 0; index < Settings.stageCount; index++)
		{
			stageButtons[index] = new Rectangle();
			// Four buttons per row, stepping 96 to the right and 90 down: index 5 sits in column
			// 1, row 1, at x 156, y 550.
			stageButtons[index].x = 60 + xIndex * 96;
			stageButtons[index].y = 640 - yIndex * 90;
			stageButtons[index].width = 72;
			stageButtons[index].height = 72;
			xIndex = xIndex + 1;
			if(xIndex > 3) {xIndex = 0; yIndex = yIndex + 1;}
		}
		
		// Sum up the stored results and find the last stage with a played level
		MainGame.totalScore = 0;
		for(int stageCurrent = 0; stageCurrent < Settings.stageCount; stageCurrent = stageCurrent + 1)
		{
			for(int levelCurrent = 0; levelCurrent < Settings.stages[stageCurrent].levelCount; levelCurrent = levelCurrent + 1)
			{
				// loadSettings leaves bestWrongTaps at -1 for levels never recorded, so a value of 0
				// or more marks a played level.
				if(Settings.stages[stageCurrent].levels[levelCurrent].bestWrongTaps >= 0)
				{
					unlockedStages = stageCurrent + 1;
					// The running total of bestScore plus bestBonus, shown below as the total score.
					MainGame.totalScore = MainGame.totalScore + Settings.stages[stageCurrent].levels[levelCurrent].bestScore;
					MainGame.totalScore = MainGame.totalScore + Settings.stages[stageCurrent].levels[levelCurrent].bestBonus;
				}
			}
		}
		// The stage after the last one with a played level is also open, and with nothing played
		// only stage 1 is. E.g. played levels only in stage index 1 give 2, then 3, opening
		// indices 0 to 2 whether or not index 0 was played.
		unlockedStages = unlockedStages + 1;
		
		backButton = new Rectangle(10.0f, 10.0f, 64.0f, 64.0f);
		game.showAds();
	}
	
	@Override
	public final void render()
	{
		GLCommon gl = Gdx.gl;
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		MainGame.camera.update();
		MainGame.batch.setProjectionMatrix(MainGame.camera.combined);
	
		MainGame.batch.disableBlending();
		MainGame.batch.begin();
		MainGame.batch.draw(Assets.backgroundRegions[0], 0, 0, 480, 800);
		MainGame.batch.end();
		
		MainGame.batch.enableBlending();
		MainGame.batch.begin();

		Assets.font.setColor(0.0f, 0.0f, 0.0f, 0.5f);
		Assets.font.setScale(0.5f, 0.5f);
		// Headings and the total are drawn twice: first darker and offset 3 right and 3 down as a
		// shadow, then in the main colour on top.
		final TextBounds stageMessageBounds = Assets.font.getBounds("Select Stage");
		Assets.font.draw(MainGame.batch, "Select Stage", 480 / 2 - stageMessageBounds.width / 2 + 3, 800 - 27);
		Assets.font.setColor(1.0f, 1.0f, 0.5f, 0.99f);
		Assets.font.draw(MainGame.batch, "Select Stage", 480 / 2 - stageMessageBounds.width / 2 + 0, 800 - 24);
		
		// Each button gets a small icon shifted 6 right and 6 down, drawn before the buttons so it
		// shows behind them.
		for(int index = 0; index < Settings.stageCount; index++)
			MainGame.batch.draw(Assets.smallIconRegion, 6 + stageButtons[index].x, stageButtons[index].y - 6, stageButtons[index].width, stageButtons[index].height);
		
		if(MainGame.debugMode) Assets.font.setColor(0.0f, 0.0f, 0.0f, 0.99f);
		else Assets.font.setColor(1.0f, 1.0f, 1.0f, 0.99f);
		Assets.font.setScale(0.45f, 0.45f);
		for(int index = 0; index < Settings.stageCount; index++)
		{
			if(index < unlockedStages)
			{
				MainGame.batch.draw(Assets.unlockedStageRegion, stageButtons[index].x, stageButtons[index].y, stageButtons[index].width, stageButtons[index].height);
				final TextBounds stageNameBounds = Assets.font.getBounds("" + (index + 1));
				// Stage numbers are shown from 1 and centred on the button, with the baseline 55
				// above its bottom.
				Assets.font.draw(MainGame.batch, "" + (index + 1), stageButtons[index].x + stageButtons[index].width / 2 - stageNameBounds.width / 2, stageButtons[index].y + 55);				
			} else MainGame.batch.draw(Assets.lockedStageRegion, stageButtons[index].x, stageButtons[index].y, stageButtons[index].width, stageButtons[index].height);
		}
		
		Assets.font.setScale(0.35f, 0.35f);
		final TextBounds scoreBounds = Assets.font.getBounds("Your Total Scores: " + MainGame.totalScore);
		Assets.font.setColor(0.0f, 0.0f, 0.0f, 0.7f);
		Assets.font.draw(MainGame.batch, "Your Total Scores: " + MainGame.totalScore, 480 / 2 - scoreBounds.width / 2 + 3, 157);
		Assets.font.setColor(1.0f, 1.0f, 1.0f, 0.99f);
		Assets.font.draw(MainGame.batch, "Your Total Scores: " + MainGame.totalScore, 480 / 2 - scoreBounds.width / 2 + 0, 160);
		
		MainGame.batch.end();

	}

	/**
	 * Back returns to the menu with a click, the same as the on-screen back button.
	 */
	@Override
	public final void onBackPressed()
	{
		Assets.playSound(Assets.clickSound);
		game.setState(new MenuScreen(game));
	}

	@Override
	public final void update(float deltaTime)
	{
		if(Gdx.input.justTouched())
		{
			MainGame.camera.unproject(MainGame.tempVector.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			// The back button is tested first; otherwise the loop checks open stages in order.
			if(GeometryUtils.containsPoint(backButton, MainGame.tempVector.x, MainGame.tempVector.y))
			{
				Assets.playSound(Assets.clickSound);
				game.setState(new MenuScreen(game));
			}
			else for(int index = 0; index < Settings.stageCount; index++)
			{
				if(index < unlockedStages)
				{
					if(GeometryUtils.containsPoint(stageButtons[index], MainGame.tempVector.x, MainGame.tempVector.y))
					{
						Assets.playSound(Assets.clickSound);
						game.setState(new LevelScreen(game, index, 0));
						if(Settings.firstRun == true)
						{
							index = Settings.stageCount;
						}
						break;
					}
				}
				else
				{
					// Reaching the first locked index means no open button was hit, so any such
					// tap, on a locked button or on empty space, plays wrongSound and ends the
					// loop. When every stage is open, a miss is silent.
					Assets.playSound(Assets.wrongSound);
					index = Settings.stageCount;
				}
			}
		}
	}
	
	@Override
	public final void onLeave()
	{
		
	}

}
