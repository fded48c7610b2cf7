package com.vellelia.game;

/**
 * Platform hooks. MainGame forwards its calls here one to one.
 */
public interface GameCallback {

	public abstract void setAdsVisible(Boolean visible);
	
	public abstract void openUrl(String url);
	
	public abstract void onShowMenu();
	
	public abstract void onTouchDown(int x, int y);
	
	public abstract void onTouchUp(int x, int y);
	
	public abstract void onHideMenu();
}
