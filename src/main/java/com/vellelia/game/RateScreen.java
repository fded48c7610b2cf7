/*
 * Prompt shown when leaving from the menu: the constructor picks one of five variants once, render
 * draws that variant's icon, centred text and buttons, and update handles taps on them. Variants 0
 * and 1 ask to share or rate, and a tap on them is recorded in Settings so later constructions
 * avoid repeating them. Variants 2 and 3 are text-only notices, and 4 draws nothing but the
 * background and exits on the first update. Every variant except 4 has the Maybe later button,
 * which exits.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;

public final class RateScreen extends GameState
{
	/**
	 * 0 share, 1 rate, 2 and 3 text notices, 4 exit at once; fixed after the constructor.
	 */
	private int promptVariant;
	
	public RateScreen(MainGame game)
	{
		super(game);
		// Skip the share/rate prompts already acted on; variant 4 exits right away
		promptVariant = MainGame.random.nextInt(4);
		
		// E.g. nextInt gives 0 with alreadyShared set: a true then a false nextBoolean give 2 + 0
		// = 2, while a first false gives 4. Each reroll yields 2, 3 or 4, so the rate check below
		// cannot apply to a rerolled share.
		if(promptVariant == 0 && Settings.alreadyShared == true)
		{
			if(MainGame.random.nextBoolean() == true)
			{
				promptVariant = 2 + (MainGame.random.nextBoolean()? 1 : 0);
			}
			else promptVariant = 4;
		}
		
		// Same reroll for a rate prompt already rated, so variant 1 survives only while
		// alreadyRated is false.
		if(promptVariant == 1 && Settings.alreadyRated == true)
		{
			if(MainGame.random.nextBoolean() == true)
			{
				promptVariant = 2 + (MainGame.random.nextBoolean()? 1 : 0);
			}
			else promptVariant = 4;
		}
		game.showAds();
	}

	@Override
	public final void render()
	{
		GLCommon gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		MainGame.camera.update();
		MainGame.batch.setProjectionMatrix(MainGame.camera.combined);
		
		MainGame.batch.enableBlending();
		MainGame.batch.begin();
		MainGame.batch.draw(Assets.backgroundRegions[0], 0, 0, 480, 800);
		
		// This scale and white colour are the defaults; variants 2 and 3 draw their title with
		// them, while 0 and 1 shrink the title to 0.48.
		Assets.font.setScale(0.57f, 0.57f);
		Assets.font.setColor(1, 1, 1, 1);
		
		if(promptVariant == 0) //Share
		{
			// Icons come from gameTexture sub-regions given as source x, y, width, height after
			// the destination box; a 98-wide icon is centred at 240 - 49 = 191.
			MainGame.batch.draw(Assets.gameTexture, 480 / 2 - 98 / 2, 800 - 180, 98, 88, 324, 168, 98, 88, false, false);

			Assets.font.setScale(0.48f, 0.48f);
			TextBounds textBounds = Assets.font.getBounds("Did you enjoy the game?");
			float xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "Did you enjoy the game?", xPos, 740 - 140);

			Assets.font.setScale(0.45f, 0.45f);
			Assets.font.setColor(1, 1, 0.7f, 0.8f);
			textBounds = Assets.font.getBounds("Please share it");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "Please share it", xPos, 700 - 160);
			textBounds = Assets.font.getBounds("with your friends!");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "with your friends!", xPos, 660 - 160);

			// The two share icons use Assets' left and right bounds, which update tests as hit
			// areas.
			MainGame.batch.draw(Assets.gameTexture, Assets.leftIconBounds.x, Assets.leftIconBounds.y,
					Assets.leftIconBounds.width, Assets.leftIconBounds.height, 72, 38, 66, 66, false, false);
			MainGame.batch.draw(Assets.gameTexture, Assets.rightIconBounds.x, Assets.rightIconBounds.y,
					Assets.rightIconBounds.width, Assets.rightIconBounds.height, 142, 38, 66, 66, false, false);

		}
		else if(promptVariant == 1) //Rate
		{
			MainGame.batch.draw(Assets.gameTexture, 480 / 2 - 98 / 2, 800 - 170, 98, 84, 324, 258, 98, 84, false, false);
			
			Assets.font.setScale(0.48f, 0.48f);
			TextBounds textBounds = Assets.font.getBounds("Did you enjoy the game?");
			float xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "Did you enjoy the game?", xPos, 740 - 140);

			Assets.font.setScale(0.45f, 0.45f);
			Assets.font.setColor(1, 1, 0.7f, 0.8f);
			textBounds = Assets.font.getBounds("Please rate it as 5 stars.");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "Please rate it as 5 stars.", xPos, 700 - 160);

			// Five 75-wide star sprites at y 420; the uneven steps of 76, 75, 74 and 75 put them
			// at x 52, 128, 203, 277 and 352.
			int xIndex = 52;
			MainGame.batch.draw(Assets.gameTexture, xIndex, 500 - 80, 75, 75, 428, 265, 75, 75, false, false);			
			xIndex = xIndex + 76;
			MainGame.batch.draw(Assets.gameTexture, xIndex, 500 - 80, 75, 75, 428, 265, 75, 75, false, false);
			xIndex = xIndex + 75;
			MainGame.batch.draw(Assets.gameTexture, xIndex, 500 - 80, 75, 75, 428, 265, 75, 75, false, false);
			xIndex = xIndex + 74;
			MainGame.batch.draw(Assets.gameTexture, xIndex, 500 - 80, 75, 75, 428, 265, 75, 75, false, false);
			xIndex = xIndex + 75;
			MainGame.batch.draw(Assets.gameTexture, xIndex, 500 - 80, 75, 75, 428, 265, 75, 75, false, false);

			Assets.font.setScale(0.57f, 0.57f);
			Assets.font.setColor(1, 1, 1, 1);
			textBounds = Assets.font.getBounds("Rate The Game");
			// The rate label uses rateButtonBounds, which update tests for this variant.
			MainGame.batch.draw(Assets.labelRegion, Assets.rateButtonBounds.x, Assets.rateButtonBounds.y,
					Assets.rateButtonBounds.width, Assets.rateButtonBounds.height);
			Assets.font.draw(MainGame.batch, "Rate The Game", 240 - textBounds.width / 2,
					Assets.rateButtonBounds.y + (int)(Assets.rateButtonBounds.height * 0.75f));
		}
		else if(promptVariant == 2) //Game Free
		{
			// Variants 2 and 3 share the first three lines; they differ only in the height of the
			// icon and title (620 here, 600 in variant 3) and in the last two lines.
			MainGame.batch.draw(Assets.gameTexture, 480 / 2 - 98 / 2, 800 - 180, 98, 88, 324, 342, 98, 88, false, false);

			TextBounds textBounds = Assets.font.getBounds("The game is Free");
			float xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "The game is Free", xPos, 740 - 120);

			Assets.font.setScale(0.45f, 0.45f);
			Assets.font.setColor(1, 1, 0.7f, 0.8f);

			textBounds = Assets.font.getBounds("But please,");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "But please,", xPos, 700 - 160);
			
			textBounds = Assets.font.getBounds("tap the ads sometimes.");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "tap the ads sometimes.", xPos, 660 - 160);

			textBounds = Assets.font.getBounds("Don't let me starve");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "Don't let me starve", xPos, 610 - 160);
			
			textBounds = Assets.font.getBounds("to death.");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "to death.", xPos, 570 - 160);
		}
		else if(promptVariant == 3) //Game Free
		{
			MainGame.batch.draw(Assets.gameTexture, 480 / 2 - 98 / 2, 800 - 200, 98, 88, 324, 342, 98, 88, false, false);

			TextBounds textBounds = Assets.font.getBounds("The game is Free");
			float xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "The game is Free", xPos, 740 - 140);

			Assets.font.setScale(0.45f, 0.45f);
			Assets.font.setColor(1, 1, 0.7f, 0.8f);

			textBounds = Assets.font.getBounds("But please,");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "But please,", xPos, 700 - 160);
			
			textBounds = Assets.font.getBounds("tap the ads sometimes.");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "tap the ads sometimes.", xPos, 660 - 160);

			textBounds = Assets.font.getBounds("It helps to make");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "It helps to make", xPos, 610 - 160);
			
			textBounds = Assets.font.getBounds("other fun games.");
			xPos = 480 / 2 - textBounds.width / 2;
			Assets.font.draw(MainGame.batch, "other fun games.", xPos, 570 - 160);
		}

		// Drawn after the variant body; the font is reset to 0.57 and white because the bodies may
		// leave it smaller and tinted.
		if(promptVariant != 4)
		{
			Assets.font.setScale(0.57f, 0.57f);
			Assets.font.setColor(1, 1, 1, 1);
			TextBounds textBounds = Assets.font.getBounds("Maybe later");
			MainGame.batch.draw(Assets.labelRegion, Assets.laterButtonBounds.x, Assets.laterButtonBounds.y,
					Assets.laterButtonBounds.width, Assets.laterButtonBounds.height);
			Assets.font.draw(MainGame.batch, "Maybe later", 240 - textBounds.width / 2,
					Assets.laterButtonBounds.y + (int)(Assets.laterButtonBounds.height * 0.75f));
		}
		MainGame.batch.end();
	}

	/**
	 * Back is ignored here; the prompt closes only through its buttons or variant 4.
	 */
	@Override
	public final void onBackPressed()
	{
	}

	@Override
	public final void update(float deltaTime)
	{
		// Variant 4 exits on the first update without waiting for input.
		if(promptVariant == 4) Gdx.app.exit();
		if(Gdx.input.justTouched())
		{
			MainGame.camera.unproject(MainGame.tempVector.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			// Maybe later is tested before any variant-specific area, so where it overlaps another
			// button it takes the tap.
			if(GeometryUtils.containsPoint(Assets.laterButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y))
			{
				Assets.playSound(Assets.clickSound);
				Gdx.app.exit();
			}
			else if(promptVariant == 0) //Share
			{
				// The right icon opens facebookUrl and the left one tweetUrl; either sets
				// alreadyShared and saves, so later RateScreens reroll away from variant 0.
				if(GeometryUtils.containsPoint(Assets.rightIconBounds, MainGame.tempVector.x, MainGame.tempVector.y))
				{
					Settings.alreadyShared = true;
					Settings.saveSettings();
					Assets.playSound(Assets.clickSound);
					game.openUrl(Assets.facebookUrl + Assets.portalParameter);
				}
				else if(GeometryUtils.containsPoint(Assets.leftIconBounds, MainGame.tempVector.x, MainGame.tempVector.y))
				{
					Settings.alreadyShared = true;
					Settings.saveSettings();
					Assets.playSound(Assets.clickSound);
					game.openUrl(Assets.tweetUrl + Assets.portalParameter);
				}
			}
			else if(promptVariant == 1) //Rate
			{
				// Only the rate label is live in variant 1; the stars are decoration. Saving
				// alreadyRated makes later constructions reroll away from variant 1.
				if(GeometryUtils.containsPoint(Assets.rateButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y))
				{
					Settings.alreadyRated = true;
					Settings.saveSettings();
					Assets.playSound(Assets.clickSound);
					game.openUrl(Assets.rateUrl + Assets.portalParameter);
				}
			}
		}
	}

	@Override
	public final void onLeave()
	{
		
	}
}
