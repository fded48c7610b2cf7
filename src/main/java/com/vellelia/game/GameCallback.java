/*
 * Platform hooks that the game reaches through MainGame for ads, opening links and sending stage
 * scores.
 */
package com.vellelia.game;

public interface GameCallback {

	public abstract void setAdsVisible(Boolean visible);
	
	public abstract void openUrl(String url);
	
	public abstract void reloadBannerAd();
	
	public abstract void submitScores(int stage, int totalScore);
	
	public abstract void reportScores(int stage, int totalScore);
	
	public abstract void showInterstitialAd();
}
