/*
 * Runs the application lifecycle. create sets up the shared cameras, sprite batch, settings,
 * assets and random source, then starts on the splash screen, and render hands each frame to the
 * current GameState. Screens switch through setState, and ads, links and scores pass on to the
 * GameCallback given to the constructor.
 */
package com.vellelia.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public final class MainGame implements ApplicationListener {
    
	/**
	 * Assets.loadAssets reads this flag to choose the symbol count, so it must be set before
	 * create.
	 */
	public static boolean debugMode = false;
	public static OrthographicCamera camera;
    public static PerspectiveCamera perspectiveCamera;
    public static SpriteBatch batch;
    public static Vector3 tempVector;
    public static Random random;
    public static int totalScore;
    public static boolean isPaused;
    public static boolean isSoundOn;
    public static int tapCount;
    private GameState state;
    GameCallback callback;
    
    public MainGame(GameCallback callback) {
    	this.callback = callback;
    }

    public final void showAds() {
    	callback.setAdsVisible(true);
    }

    public final void submitScores(int stage, int totalScore) {
        callback.submitScores(stage, totalScore);
    }

    /**
     * Calls onLeave on the outgoing state before the swap; the new state gets no start call, and a
     * current state must already exist, so this works only after create.
     */
    public final void setState(GameState gameState) {
        this.state.onLeave();
        this.state = gameState;
    }

    public final void openUrl(String url) {
    	callback.openUrl(url);
    }

    public final void reloadBannerAd() {
    	callback.reloadBannerAd();
    }

    public final void reportScores(int stage, int totalScore) {
    	callback.reportScores(stage, totalScore);
    }

    public final void showInterstitialAd() {
    	callback.showInterstitialAd();
    }

    public final void onBackPressed() {
        state.onBackPressed();
    }

    @Override
    public final void create() {
        // A view 480 wide and 800 high centred at (240, 400), so it spans 0 to 480 and 0 to 800.
        camera = new OrthographicCamera(480.0f, 800.0f);
        camera.position.set(240.0f, 400.0f, 0.0f);
        // 67-degree field of view, with the screen's pixel size as the viewport.
        perspectiveCamera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch = new SpriteBatch();
        tempVector = new Vector3();
        
        Settings.loadSettings();
        // Assets load after settings, and random is created after both, so anything that uses
        // MainGame.random, such as BoxActor, must be built later.
        Assets.loadAssets();
        
        random = new Random();
        
        state = new SplashScreen(this);
        totalScore = 0;
        isPaused = false;
        isSoundOn = false;
        tapCount = 0;
    }

    @Override
    public final void dispose() {
        // Only the current state's onLeave and the sprite batch are released here.
        state.onLeave();
        batch.dispose();
    }

    @Override
    public final void pause() {}

    @Override
    public final void render() {
        // Each frame advances the state by the frame time, then renders it.
        state.update(Gdx.graphics.getDeltaTime());
        state.render();
    }

    @Override
    public final void resize(int width, int height) {}

    @Override
    public final void resume() {}
}
