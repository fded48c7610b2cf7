/*
 * Main menu: render draws the background, a panel and five buttons whose rectangles also serve as
 * hit areas. update unprojects a new touch through the shared camera and acts on the first
 * rectangle it hits. A back press only sets backPressed, which update then handles like the exit
 * button: settings are saved, and the app either exits or, after enough runs or play time, moves
 * to RateScreen.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.math.Rectangle;

public final class MenuScreen extends GameState
{
	boolean backPressed = false;
	/**
	 * Each rectangle is in the 480x800 camera space and is both the draw area in render and the
	 * hit area in update.
	 */
	Rectangle playButton = new Rectangle(24.0f, 480.0f, 432.0f, 80.0f);
	Rectangle moreGamesButton = new Rectangle(39.0f, 375.0f, 402.0f, 70.0f);
	Rectangle exitButton = new Rectangle(39.0f, 270.0f, 402.0f, 70.0f);
	Rectangle tweetButton = new Rectangle(128.0f, 165.0f, 72.0f, 72.0f);
	Rectangle facebookButton = new Rectangle(280.0f, 165.0f, 72.0f, 72.0f);
	
	public MenuScreen(MainGame game)
	{
		super(game);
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
	
		// The full-screen background is opaque, so it gets its own batch pass with blending off;
		// the second pass turns blending on for overlays and text.
		MainGame.batch.disableBlending();
		MainGame.batch.begin();
		MainGame.batch.draw(Assets.backgroundRegions[0], 0, 0, 480, 800);
		MainGame.batch.end();
		
		MainGame.batch.enableBlending();
		MainGame.batch.begin();
		// In debug mode the panel sits 20 units higher, with its bottom at 580 instead of 560.
		if(MainGame.debugMode) MainGame.batch.draw(Assets.panelRegion, 6, 800 - 220, 460, 220);
		else MainGame.batch.draw(Assets.panelRegion, 6, 800 - 240, 460, 220);
		MainGame.batch.draw(Assets.labelRegion, playButton.x, playButton.y, playButton.width, playButton.height);
		MainGame.batch.draw(Assets.labelRegion, moreGamesButton.x, moreGamesButton.y, moreGamesButton.width, moreGamesButton.height);
		MainGame.batch.draw(Assets.labelRegion, exitButton.x, exitButton.y, exitButton.width, exitButton.height);
		
		MainGame.batch.draw(Assets.gameTexture, tweetButton.x, tweetButton.y, tweetButton.width, tweetButton.height, 72, 39, 66, 66, false, false);
		MainGame.batch.draw(Assets.gameTexture, facebookButton.x, facebookButton.y, facebookButton.width, facebookButton.height, 142, 39, 66, 66, false, false);
		
		Assets.font.setColor(1.0f, 1.0f, 1.0f, 0.9f);
		Assets.font.setScale(0.57f, 0.57f);
		TextBounds textBounds = Assets.font.getBounds("Play Game");
		// Labels are centred on x = 240 using the measured width. The baseline is the button
		// bottom plus a truncated fraction of its height, e.g. 480 + (int)(80 * 0.74) = 539 for
		// Play Game.
		Assets.font.draw(MainGame.batch, "Play Game", 240 - textBounds.width / 2, playButton.y + (int)(playButton.height * 0.74f));
		Assets.font.setScale(0.50f, 0.50f);
		textBounds = Assets.font.getBounds("More Games");
		Assets.font.draw(MainGame.batch, "More Games", 240 - textBounds.width / 2, moreGamesButton.y + (int)(moreGamesButton.height * 0.7f));
		textBounds = Assets.font.getBounds("Exit");
		Assets.font.draw(MainGame.batch, "Exit", 240 - textBounds.width / 2, exitButton.y + (int)(exitButton.height * 0.7f));
		
		// Assets.font is shared, so its scale goes back to 1 before the batch ends.
		Assets.font.setScale(1.0f, 1.0f);
		MainGame.batch.end();
	}

	@Override
	public final void onLeave()
	{
		
	}

	@Override
	public final void onBackPressed()
	{
		backPressed = true;
	}

	@Override
	public final void update(float deltaTime)
	{
		// Resetting to (0, 0) matters for back presses, which skip unprojection: the origin lies
		// inside no button, so only the backPressed test in the exit branch matches.
		MainGame.tempVector.x = 0;
		MainGame.tempVector.y = 0;		
		if(Gdx.input.justTouched() || backPressed)
		{
			if(!backPressed)
			{
				MainGame.camera.unproject(MainGame.tempVector.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			}
			if(GeometryUtils.containsPoint(playButton, MainGame.tempVector.x, MainGame.tempVector.y))
			{
				Assets.playSound(Assets.clickSound);
				game.setState(new StageSelectScreen(game));
				if(Settings.firstRun == true)
				{
					return;
				}
			}
			else if(GeometryUtils.containsPoint(moreGamesButton, MainGame.tempVector.x, MainGame.tempVector.y))
			{
				Assets.playSound(Assets.clickSound);
				game.openUrl("market://search?q=pub:Sample+Publisher");
			}
			else if(GeometryUtils.containsPoint(exitButton, MainGame.tempVector.x, MainGame.tempVector.y) || backPressed == true)
			{
				Settings.saveSettings();
				Assets.playSound(Assets.clickSound);
				
				// E.g. runCount 4 or playTime 601 opens RateScreen, while runCount 3 with playTime
				// 100 exits at once.
				if(Settings.runCount > 3 || Settings.playTime > 600)
					game.setState(new RateScreen(game));
				else Gdx.app.exit();
			}
			else if(GeometryUtils.containsPoint(facebookButton, MainGame.tempVector.x, MainGame.tempVector.y))
			{
				Assets.playSound(Assets.clickSound);
				game.openUrl(Assets.facebookUrl + Assets.portalParameter);
			}
			else if(GeometryUtils.containsPoint(tweetButton, MainGame.tempVector.x, MainGame.tempVector.y))
			{
				Assets.playSound(Assets.clickSound);
				game.openUrl(Assets.tweetUrl + Assets.portalParameter);
			}
		}
	}
	
	
}
