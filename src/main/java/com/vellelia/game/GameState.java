package com.vellelia.game;

/**
 * Screen base class. MainGame calls update and then onEnter each frame, onDraw from enterState,
 * and onPause when the state is replaced or disposed.
 */
public abstract class GameState {

	MainGame callback;
	
	public GameState(MainGame callback1) {
		callback = callback1;
	}
	
	public abstract void onEnter();

	public abstract void update(float delta);

	public abstract void onPause();

	public abstract void onDraw();
}
