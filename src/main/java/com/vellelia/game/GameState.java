package com.vellelia.game;

/**
 * Screen base class. MainGame calls update and then render each frame, onBackPressed when the back
 * key is pressed, and onLeave when the state is replaced or disposed.
 */
public abstract class GameState {

	MainGame game;
	
	public GameState(MainGame game) {
		this.game = game;
	}
	
	public abstract void render();

	public abstract void update(float delta);

	public abstract void onLeave();

	public abstract void onBackPressed();
}
