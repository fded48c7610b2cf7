/*
 * Splash screen that fades a logo in from transparent over black and switches to MenuScreen on a
 * tap or once more than five seconds have passed.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;

public final class SplashScreen extends GameState
{

	private float elapsedTime = 0;
	private float fadeAlpha = 0;
	
	public SplashScreen(MainGame game)
	{
		super(game);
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
		MainGame.batch.setColor(1.0f, 1.0f, 1.0f, fadeAlpha);
		MainGame.batch.draw(Assets.gameTexture, 480 / 2 - 316 / 2 + 0, 800 - 400, 316, 124, 0, 146, 316, 124, false, false);
		MainGame.batch.end();
	}

	@Override
	public final void onBackPressed()
	{
		
	}

	@Override
	public final void update(float deltaTime)
	{
		elapsedTime = elapsedTime + deltaTime;
		// 0.25 alpha per second reaches full opacity after 4 seconds; the clamp keeps it at 1.
		if(fadeAlpha < 1.0f) fadeAlpha += 0.25f * deltaTime;
		if(fadeAlpha > 1.0f) fadeAlpha = 1;
		
		if(Gdx.input.justTouched() || elapsedTime > 5.0f)
		{
			game.setState(new MenuScreen(game));
		}
	}
	
	@Override
	public final void onLeave()
	{
		// render tints the shared batch with fadeAlpha, so the tint is reset to opaque white for
		// the next screen.
		MainGame.batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}
}
