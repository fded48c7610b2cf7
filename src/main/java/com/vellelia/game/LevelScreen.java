/*
 * Runs one level of the tile game. The constructor reads a per-level properties file into target,
 * symbol and tile settings. After that, render and update are called each frame, and both switch
 * on the shared state field, which moves from intro to ready to running, and then to pause or
 * result. While running, update turns touches into ray picks against the 3D tiles, scores each
 * tap, advances the tiles and decides when the level ends. Render draws the HUD with the sprite
 * batch and then the tiles with fixed-function OpenGL lighting. Mode 3 adds its own subState
 * machine of memorize, mix, find and reveal rounds.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.collision.Ray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Properties;

/**
 * The state field takes values 0 to 4: intro, ready, running, pause menu and level result. The
 * mode field takes values 0 to 3, shown on screen as Reaction Challenge, Break The Field, Time
 * Limited and Memorize and Find. Both values index the branches of render and update, so a new
 * value needs a case in each switch.
 */
public final class LevelScreen extends GameState {
	
	// Game mode
	int mode = 0;
	
	// Stage and level info
	int stage = 0;
	/**
	 * Stage and level are zero-based. Every label and the properties file name add 1 to them.
	 */
	int level = 0;
	
	// Time setting and countdown
	float timeLeft = 0;
	
	// "Memorize and Find" randomize time
	int mixCount = 0;
	/**
	 * Counts the finished mix rounds in the current attempt. It is reset to 0 in subState 0 and
	 * compared with mixCount when each round of swaps ends.
	 */
	int mixDone = 0;
	
	// "Memorize and Find" test session count
	int attemptCount = 0;
	
	// Game statistics
	private int tapCount = 0;
	/**
	 * In modes 0 to 2 this counts target tiles that finish their showing time still visible,
	 * meaning they were never tapped. Each one lowers the bonus by 60.
	 */
	private int missedCount = 0;
	private int wrongTapCount = 0;
	private int foundCount = 0;
	
	/**
	 * 0 means no tap yet, 1 means the last judged tap was right, and 2 means it was wrong. In mode
	 * 3, render shows "Right!" or "Wrong!" from this value while subState is 5.
	 */
	private int lastResult = 0;
	/**
	 * Index of the tile tapped in mode 3. Its own update result decides when subState 5 ends.
	 */
	private int selectedTile = 0;
	
	// Symbol and target info
	private int symbolRange = 0;
	/**
	 * After the constructor, this equals the length of symbolTextureIds, because update uses it as
	 * the bound for a random index into that array.
	 */
	private int[] targetTextureIds;
	/**
	 * For each target, the number of hits needed. In mode 3 the constructor overwrites every entry
	 * with intensity.
	 */
	private int[] targetCounts;
	/**
	 * Parallel to targetCounts. A tap on a target symbol only counts while its entry is below the
	 * matching targetCounts entry. Once the target is complete, further taps on it are scored as
	 * wrong.
	 */
	private int[] targetFound;
	/**
	 * In modes 0 to 2, a value above 1 appends extra copies of the targets to the random symbol
	 * pool. In mode 3 it is the number of tiles that carry each target.
	 */
	private int intensity;
	/**
	 * The pool that update draws random tile symbols from. Entries are texture indexes into
	 * Assets.symbolTextures.
	 */
	private int[] symbolTextureIds;
	
	// Maximum number of wrong taps read from the level file
	private int maxWrongTaps;
		
	// The target tap status in current level
	private boolean allFound = false;
	/**
	 * Seconds between the end condition and the result screen. It starts at exactly 2, which lets
	 * update detect the first ending frame and play the sound only once.
	 */
	private float countdown = 0;
	
	// Target count
	private int targetCount = 0;
		
	// Number of same-time turn tiles
	private int sameTimeTurnCount = 0;
	private int turnCount = 0;
		
	// Time of keeping unknown
	private float unknownTimeMin = 0;
	/**
	 * Bounds, in seconds, for the random idleLimit given to a tile when it is turned to a new
	 * symbol in modes 0 to 2.
	 */
	private float unknownTimeMax = 0;
		
	// The number of tiles
	private int tileCount = 0;
		
	// The tiles in the scene
	BoxActor[] tiles;
	
	// Game display rectangles
	Rectangle pauseButtonBounds;
	/**
	 * Button rectangles are in the 480 by 800 space of the 2D camera. Touches are unprojected into
	 * that space before being tested against them.
	 */
	Rectangle soundButtonBounds;
		
	// Game state
	int state = 0;
		
	// Game overview score
	int score = 0;
	/**
	 * Recomputed in every frame of the result render. The result input handlers and onBackPressed
	 * then pass this value to Settings.updateHighScore.
	 */
	int bonusScore = 0;
	
	/**
	 * The same rectangles are used to draw the pause menu labels and to hit-test touches in
	 * update, so moving one moves both.
	 */
	Rectangle resumeButtonBounds;
	Rectangle quitButtonBounds;
	/**
	 * Result screen buttons. The next button is drawn wider and taller on the last level of the
	 * last stage, but it is hit-tested with the rectangle as given.
	 */
	Rectangle nextButtonBounds;
	Rectangle againButtonBounds;
	
	/**
	 * The left share button spans x 140 to 212 and the right one spans x 260 to 332, both at y
	 * 168.
	 */
	Rectangle shareLeftBounds;
	Rectangle shareRightBounds;
	
	// Sub state for Memorize & Find mode
	int subState;
	
	// Constructor
	public LevelScreen(MainGame game, int stage, int level) {
		// Resets the counters, loads the level file, builds the symbol pool and the tiles, and
		// sets up the fixed button rectangles. Any required key missing from the file makes a
		// parse call throw, so the screen cannot be built.
		super(game);
		
		tapCount = 0;
		missedCount = 0;
		wrongTapCount = 0;
		foundCount = 0;
		lastResult = 0;
		
		// For reading data from properties file
		Properties configFile = new Properties();
		InputStream propertyStream;
		
		// Save the parameter stage information
		this.stage = stage;
		this.level = level;
		
		// Load the level data from data file with specified name format
		StringBuilder sb = new StringBuilder();
		// The zero-padded format makes stage index 0, level index 4 load
		// data/levels/level-001-05.properties.
		Formatter f = new Formatter(sb);
		String stageLevelStr = f.format("%03d-%02d",
				stage+1, level+1).toString();
		
		// Read the parameters from initialization file
		propertyStream = Gdx.files.internal(
				"data/levels/level-"+stageLevelStr+".properties").read();		
		// If load throws, the stream is closed and configFile stays empty. The first getProperty
		// below then returns null, and Integer.parseInt throws NumberFormatException.
		try {
		    configFile.load(propertyStream);
		    propertyStream.close();
		} catch (IOException e) {	    	
		    if (propertyStream != null) {
		        try {
		        	propertyStream.close();
		        } catch (IOException ignored) {
		        }
		    }
		}
		
		// Get the scene information
		mode = Integer.parseInt(configFile.getProperty("Level.Mode"));
		// Only mode 2 reads a time limit. It is parsed as a whole number of seconds, and update
		// counts it down.
		if (mode == 2) {
			// Get time limit settings
			timeLeft = Integer.parseInt(configFile.getProperty("Level.Time"));
		}
		else if (mode == 3) {
			// subState starts at 0, so the first running frame of mode 3 deals the symbols and
			// places the targets.
			subState = 0;
			
			// attemptCount is the number of full memorize-and-find rounds. Each reveal in subState
			// 6 takes one off, and the level ends when it reaches 0.
			attemptCount = Integer.parseInt(configFile.getProperty("Level.Attempt.Count"));
			mixCount = Integer.parseInt(configFile.getProperty("Level.Mix.Count"));
			mixDone = 0;
		}
		// A negative maxWrongTaps means no limit, with no markers and no failure. A positive value
		// ends the level once that many wrong taps are made. On the result screen, a value of 0
		// takes the "Failed!" branch and hides the next button.
		maxWrongTaps = Integer.parseInt(configFile.getProperty("Level.WrongTap.Max"));
		
		// Read symbol texture IDs
		symbolRange = Integer.parseInt(configFile.getProperty("Symbols.Range"));
		
		// Target set
		targetCount = Integer.parseInt(configFile.getProperty("Target.Count"));			
		// These three arrays are indexed by target. Their property keys are numbered from 1, so
		// target i reads Target.TextureID.(i+1) and Target.Counter.(i+1).
		targetTextureIds = new int[targetCount];
		targetCounts = new int[targetCount];
		targetFound = new int[targetCount];
		
		for (int i=0; i<targetCount; i++) {
			targetTextureIds[i] = Integer.parseInt(
					configFile.getProperty("Target.TextureID." + (i+1)));
			targetCounts[i] = Integer.parseInt(
					configFile.getProperty("Target.Counter." + (i+1)));
			targetFound[i] = 0;
		}
		
		// Read intensity
		intensity = Integer.parseInt(configFile.getProperty("Target.Intensity"));
		// Example: with Symbols.Range 10, intensity 3 and 2 targets, the array holds 10 + 2*2 = 14
		// entries. Indexes 0 to 9 come from the file and 10 to 13 repeat the two target ids twice.
		// That makes targets more likely to be drawn at random.
		if (intensity > 1 && mode != 3) {
			// Set up random symbol texture IDs
			symbolTextureIds = new int[symbolRange + (intensity-1)*targetCount];
			
			// Copy symbol texture IDs
			int n = 0;
			for (int i=0; i<symbolRange; i++) {
				symbolTextureIds[n] = Integer.parseInt(configFile.getProperty(
						"Symbols.TextureID." + (i+1)));
				n++;
			}
			// Use targets as symbols
			for (int i=0; i<intensity-1; i++) {
				for (int j=0; j<targetCount; j++) {
					symbolTextureIds[n] = targetTextureIds[j];
					n++;
				}
			}
			
			// Widens symbolRange to the full array, so the random index in update can reach the
			// appended target copies.
			symbolRange += (intensity-1) * targetCount;
		}
		else {
			// Read symbol texture IDs
			symbolTextureIds = new int[symbolRange];
			for (int i=0; i<symbolRange; i++) {
				symbolTextureIds[i] = Integer.parseInt(configFile.getProperty(
						"Symbols.TextureID." + (i+1)));
			}
			
			if (mode == 3) {
				// Set memorize count for targets
				for (int i=0; i<targetCount; i++) {
					// Example: with intensity 2, each target needs 2 hits, and subState 0 places 2
					// tiles of each target.
					targetCounts[i] = intensity;
				}
			}
		}
		
		// In modes 0 to 2 this is how many tiles get a new symbol each time all tiles are ready.
		// In mode 3 it is how many tile pairs are swapped per mix round.
		sameTimeTurnCount = Integer.parseInt(
				configFile.getProperty("Tile.SameTimeTurn.Count"));
		
		turnCount = 0;
				
		// All tiles share one turn speed and one hold time. In mode 3, holdDuration is also read
		// to decide when the tapped tile's result has been shown long enough.
		float turnSpeed = Float.parseFloat(configFile.getProperty("Tile.TurnSpeed"));
		float waitTillBackTime = Float.parseFloat(configFile.getProperty(
				"Tile.WaitTillBackTime"));
		unknownTimeMin = Float.parseFloat(configFile.getProperty("Tile.UnknownTime.Min"));
		unknownTimeMax = Float.parseFloat(configFile.getProperty("Tile.UnknownTime.Max"));
		
		allFound = false;
		// Must start at exactly 2, because update compares countdown with 2 to play the ending
		// sound once.
		countdown = 2;
		
		tileCount = Integer.parseInt(configFile.getProperty("Tile.Count"));
		
		// Tile keys are numbered from 1, as in Tile.1.Pos.x.
		tiles = new BoxActor[tileCount];
		for (int i=0; i<tileCount; i++) {			
			tiles[i] = new BoxActor();
			
			float x = Float.parseFloat(
					configFile.getProperty("Tile." + (i+1) + ".Pos.x"));
			float y = Float.parseFloat(
					configFile.getProperty("Tile." + (i+1) + ".Pos.y"));
			float z = Float.parseFloat(
					configFile.getProperty("Tile." + (i+1) + ".Pos.z"));
			
			// Move to the position
			tiles[i].position.x += x;
			tiles[i].position.y += y;
			tiles[i].position.z += z;
			
			// Move the collision bounds to the position
			tiles[i].bounds.min.x += x;
			// The bounds are shifted by the same offsets as the position. Ray picking in update
			// tests these bounds, so they must stay in line with where the tile is drawn.
			tiles[i].bounds.min.y += y;
			tiles[i].bounds.min.z += z;
			
			tiles[i].bounds.max.x += x;
			tiles[i].bounds.max.y += y;
			tiles[i].bounds.max.z += z;
			
			// Turn speed and wait time
			tiles[i].speed = turnSpeed;
			// Every tile gets the same speed and hold time, read once above.
			tiles[i].holdDuration = waitTillBackTime;
		}
		
		// Initialize game button display rectangles
		pauseButtonBounds = new Rectangle(174, 800-40, 140, 40);
		// y is 800-40, so both top buttons sit in the top 40 units of the 800-high layout.
		soundButtonBounds = new Rectangle(0, 800-40, 70, 40);
		
		resumeButtonBounds = new Rectangle(24, 392, 432, 80);
		quitButtonBounds = new Rectangle(24, 264, 432, 80);
		
		nextButtonBounds = new Rectangle(39, 368, 402, 70);
		againButtonBounds = new Rectangle(39, 268, 402, 70);
		
		// 480/2 is the horizontal centre. The left button ends 28 units left of it and the right
		// button starts 20 units right of it.
		shareLeftBounds = new Rectangle(480/2-20-72-8, 168, 72, 72);
		shareRightBounds = new Rectangle(480/2+20, 168, 72, 72);
		
		// Called once per level screen, when it is built.
		game.showAds();
	}
	
	/**
	 * Opens one sprite batch per frame. Each state case 0 to 4 draws its 2D content and ends the
	 * batch itself. The running state also draws the 3D tiles after ending the batch, because the
	 * GL depth, culling and lighting states it enables are set outside the batch.
	 */
	@Override
	public final void render() {
		// Get OpenGL graphics class
		GL10 gl = Gdx.graphics.getGL10();
		
		// Set view port and clear screen
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// The viewport is reset to the full surface every frame, so a size change takes effect on
		// the next frame.
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Prepare to render 2D graphics
		MainGame.camera.update();
		// The 2D camera maps the fixed 480 by 800 layout onto the screen. Every coordinate below
		// is in that space.
		MainGame.batch.setProjectionMatrix(MainGame.camera.combined);
		MainGame.batch.enableBlending();
		MainGame.batch.begin();
		
		// Render based on current state
		switch (state) {
		  // Level introduction
		  case 0:
		  {
			  // The intro, ready, pause and result screens darken the mode background by tinting
			  // the batch. Debug mode tints it darker. The colour is set back to white right after
			  // so later draws are not tinted.
			  if (MainGame.debugMode) {
				  MainGame.batch.setColor(0.25f, 0.25f, 0.25f, 1);
			  }
			  else {
				  MainGame.batch.setColor(0.5f, 0.5f, 0.5f, 1);
			  }
			  MainGame.batch.draw(Assets.backgroundRegions[mode], 0, 0, 480, 800);
			  MainGame.batch.setColor(1, 1, 1, 1);
			  
			  // Draw the texts
			  Assets.font.setColor(1, 1, 0.5f, 0.99f);
			  Assets.font.setScale(0.6f, 0.6f);
			  // Text is centred by measuring it first: x = 240 minus half the width.
			  TextBounds bounds = Assets.font.getBounds("STAGE " + (stage + 1) + "-" + (level+1));
			  Assets.font.draw(MainGame.batch, "STAGE " + (stage + 1) + "-" + (level+1),
					  480/2-bounds.width/2, 768);
			  
			  Assets.font.setColor(1, 1, 1, 0.99f);
			  Assets.font.setScale(0.45f, 0.45f);
			  switch (mode) {
			  	case 0:
			  	{
					bounds = Assets.font.getBounds("Reaction Challenge");
					Assets.font.draw(MainGame.batch, "Reaction Challenge", 
							  480/2-bounds.width/2, 696);
				
					Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.99f);
					Assets.font.setScale(0.3f, 0.3f);
					
					StringBuilder builder = new StringBuilder();
					builder.append("Tap tiles with this symbol");
					// Adds an "s" to "symbol" when the level has more than one target.
					if (targetCount>1) {
						builder.append("s");
					}
					bounds = Assets.font.getBounds(builder.toString());
					Assets.font.draw(MainGame.batch, builder.toString(), 
							  480/2-bounds.width/2, 616);
					
					// Target rows are 60 units apart. With 3 targets they are drawn at y 556, 496
					// and 436, with the icon drawn 35 below each baseline.
					int y = 556;
					for (int i=0; i<targetCount; i++) {
						Assets.font.draw(MainGame.batch, "-   " + targetCounts[i] + " times", 
								  230, y);
						
						// Debug mode draws the whole texture with v running from 0 to -1.
						// Otherwise only the part from 0.14 to 0.86 in u and v is drawn, cropping
						// the symbol's border.
						if (MainGame.debugMode) {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  150, y-35, 56, 56, 0, 0, 1, -1);
						}
						else {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  150, y-35, 56, 56, 0.14f, 0.14f, 0.86f, 0.86f);
						}
						
						y -= 60;
					}
			  	}
			  	break;
			  	case 1:
			  	{
					bounds = Assets.font.getBounds("Break The Field");
					Assets.font.draw(MainGame.batch, "Break The Field", 
							  480/2-bounds.width/2, 696);
				
					Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.99f);
					Assets.font.setScale(0.3f, 0.3f);
					
					StringBuilder builder = new StringBuilder();
					builder.append("Tile will break if you tap this symbol");
					if (targetCount>1) {
						builder.append("s");
					}
					bounds = Assets.font.getBounds(builder.toString());
					Assets.font.draw(MainGame.batch, builder.toString(), 
							  480/2-bounds.width/2, 616);
					
					int y = 556;
					for (int i=0; i<targetCount; i++) {
						if (MainGame.debugMode) {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  212, y-35, 56, 56, 0, 0, 1, -1);
						}
						else {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  212, y-35, 56, 56, 0.14f, 0.14f, 0.86f, 0.86f);
						}
						
						y -= 60;
					}
			  	}
			  	break;
			  	case 2:
			  	{
					bounds = Assets.font.getBounds("Time Limited");
					Assets.font.draw(MainGame.batch, "Time Limited", 
							  480/2-bounds.width/2, 696);
				
					Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.99f);
					Assets.font.setScale(0.3f, 0.3f);
					
					StringBuilder builder = new StringBuilder();
					builder.append("Tap tiles with this symbol");
					if (targetCount>1) {
						builder.append("s");
					}
					bounds = Assets.font.getBounds(builder.toString());
					Assets.font.draw(MainGame.batch, builder.toString(), 
							  480/2-bounds.width/2, 616);
					
					int y = 556;
					for (int i=0; i<targetCount; i++) {
						if (MainGame.debugMode) {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  212, y-35, 56, 56, 0, 0, 1, -1);
						}
						else {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  212, y-35, 56, 56, 0.14f, 0.14f, 0.86f, 0.86f);
						}
						
						y -= 60;
					}
					
					// y has already moved down past the last icon row, so these two lines follow
					// the icon list whatever the target count.
					Assets.font.setScale(0.35f, 0.35f);
					bounds = Assets.font.getBounds("Collect as many as you can in");
					Assets.font.draw(MainGame.batch, "Collect as many as you can in", 
							  480/2-bounds.width/2, y);
					
					// The time is cut to whole seconds for the intro text.
					bounds = Assets.font.getBounds(((int)(timeLeft)) + " seconds");
					Assets.font.draw(MainGame.batch, ((int)(timeLeft)) + " seconds", 
							  480/2-bounds.width/2, y-60);
			  	}
			  	break;
			  	case 3:
			  	{
					bounds = Assets.font.getBounds("Memorize and Find");
					Assets.font.draw(MainGame.batch, "Memorize and Find", 
							  480/2-bounds.width/2, 696);
				
					Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.99f);
					Assets.font.setScale(0.3f, 0.3f);
					
					StringBuilder builder = new StringBuilder();
					builder.append("Memorize tiles with this symbol");
					if (targetCount>1) {
						builder.append("s");
					}
					bounds = Assets.font.getBounds(builder.toString());
					Assets.font.draw(MainGame.batch, builder.toString(), 
							  480/2-bounds.width/2, 616);
					
					int y = 556;
					for (int i=0; i<targetCount; i++) {
						if (MainGame.debugMode) {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  212, y-35, 56, 56, 0, 0, 1, -1);
						}
						else {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], 
									  212, y-35, 56, 56, 0.14f, 0.14f, 0.86f, 0.86f);
						}
						
						y -= 60;
					}
					
					bounds = Assets.font.getBounds("Tap it after the tiles are turned over");
					Assets.font.draw(MainGame.batch, "Tap it after the tiles are turned over", 
							  480/2-bounds.width/2, y);
					bounds = Assets.font.getBounds("and mixed up");
					Assets.font.draw(MainGame.batch, "and mixed up", 
							  480/2-bounds.width/2, y-40);
					
			  	}
			  	break;
			  	default:
			  	break;
			  }
			  
			  // The footer is shared by all modes and drawn at a fixed y of 168.
			  Assets.font.setScale(0.2f, 0.2f);
			  bounds = Assets.font.getBounds("Tap to continue");
			  Assets.font.draw(MainGame.batch, "Tap to continue", 
					  480/2-bounds.width/2, 168);
			  
			  MainGame.batch.end();
		  }
		  break;
		  // Ready
		  case 1:
		  {
			  if (MainGame.debugMode) {
				  MainGame.batch.setColor(0.25f, 0.25f, 0.25f, 1);
			  }
			  else {
				  MainGame.batch.setColor(0.5f, 0.5f, 0.5f, 1);
			  }
			  MainGame.batch.draw(Assets.backgroundRegions[mode], 0, 0, 480, 800);
			  MainGame.batch.setColor(1, 1, 1, 1);
			  
			  Assets.font.setColor(1, 1, 1, 0.99f);
			  // Width scale 0.9 and height scale 1 stretch "Ready?" taller than it is wide.
			  Assets.font.setScale(0.9f, 1f);
			  TextBounds bounds = Assets.font.getBounds("Ready?");
			  Assets.font.draw(MainGame.batch, "Ready?", 
					  480/2-bounds.width/2, 480);
			  
			  // Leaves the font black at scale 1 when this state ends.
			  Assets.font.setColor(0, 0, 0, 0.99f);
			  Assets.font.setScale(1f, 1f);
			  
			  MainGame.batch.end();
		  }
		  break;		  
		  // Running
		  case 2:
		  {
			  // Draw the background texture
			  MainGame.batch.draw(Assets.backgroundRegions[mode], 0, 0, 480, 800);	
			  
			  // Draw the banner background
			  MainGame.batch.draw(Assets.bannerRegion, 0, 800-54, 480, 54);
			  
			  // Draw the sound switch
			  if (Settings.soundEnabled) {
				  // The on icon is 40 wide and the off icon 24 wide, both at x 15.
				  MainGame.batch.draw(Assets.soundOnRegion, 
						  15, 760, 40, 32);
			  }
			  else {
				  MainGame.batch.draw(Assets.soundOffRegion, 15, 760, 24, 32);
			  }
			  
			  // Draw the WrongTap counter background
			  if (maxWrongTaps>0) {
				  // With a wrong-tap limit, the counter strip is 100 high to make room for the
				  // marker row. Without one, it shrinks to 62 and moves up 38.
				  MainGame.batch.draw(Assets.counterBackgroundRegion, 0, 800-154, 480, 100);
			  }
			  else
			  {
				  MainGame.batch.draw(Assets.counterBackgroundRegion, 0, 800-154+38, 480, 62);
			  }
			  
			  // Draw the tap tries
			  if (maxWrongTaps>0) {
				  // The markers are centred on x 240. With maxWrongTaps 3 they start at 240 - 63 =
				  // 177 and sit at x 177, 219 and 261.
				  int x = 240-(42*maxWrongTaps)/2;
				  for (int i=0; i<maxWrongTaps; i++) {
					  // Markers up to wrongTapCount are drawn opaque and the rest at 0.3 alpha, so
					  // the row fills up as wrong taps build.
					  if (i<wrongTapCount) {
						  MainGame.batch.setColor(1, 1, 1, 1);
					  }
					  else
					  {
						  MainGame.batch.setColor(1, 1, 1, 0.3f);
					  }
					  MainGame.batch.draw(Assets.wrongTapMarkerRegion, x, 800-150, 42, 42);
					  
					  x += 42;
				  }
				  // Resets the tint so the text below is not faded.
				  MainGame.batch.setColor(1, 1, 1, 1);
			  }
			  
			  // Draw texts
			  TextBounds bounds;
			  switch (mode) {
			  	// Reaction Challenge
			  	case 0:
			  	{
					Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.9f);
					Assets.font.setScale(0.5f, 0.5f);
							  	
				  	// Distance of the row from the top of the screen
				  	int y = 110;
				  	// y counts down from the top of the screen, so the icons are drawn at 800 - y.
				  	// The first row is at 690.
				  	int x = 6;
			  		for (int i=0; i<targetCount; i++) {
						if (MainGame.debugMode) {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 800-y, 52, 52, 0, 0, 1, -1);
						}
						else
						{
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 800-y, 52, 52, 0.14f, 0.14f, 0.86f, 0.86f);
						}
						
						// A target whose found count equals its needed count gets the completion
						// icon over its symbol.
						if (targetCounts[i]==targetFound[i]) {
							// Draw the completion mark
							MainGame.batch.draw(Assets.smallIconRegion, x, 800-y, 52, 52);
						}
						
						// Draw the counter text
						// Current / Target Count
						x += 57;
						StringBuilder builder = new StringBuilder();
						builder.append(targetFound[i]);
						builder.append("/");
						builder.append(targetCounts[i]);
						
						bounds = Assets.font.getBounds(builder.toString());
						Assets.font.draw(MainGame.batch, 
								builder.toString(), 
								x, 800-y+15+bounds.height);
						
						// After the counter text, x moves right by the text width. If the row is
						// still short of x 376, a 52 gap follows. Otherwise the next target starts
						// a new row 52 lower at x 6. Example: x 63 plus a text width of 60 gives
						// 123, which is below 376, so x becomes 175.
						x += bounds.width;
						if (x < 376) {
							x += 52;
						}
						else {
							y += 52;
							x = 6;
						}
					}
			  	}
			  	break;
			  	// Break The Field
			  	case 1:
			  	{
				  	// Break The Field shows only the target icons, 57 apart in one row at y 690,
				  	// with no counters.
				  	int x = 6;
			  		for (int i=0; i<targetCount; i++) {
						if (MainGame.debugMode) {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 690, 52, 52, 0, 0, 1, -1);
						}
						else
						{
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 690, 52, 52, 0.14f, 0.14f, 0.86f, 0.86f);
						}
						
						x += 57;
					}
			  	}
			  	break;
			  	// Time Limited
			  	case 2:
			  	{
			  		Assets.font.setColor(1, 1, 0.5f, 0.95f);
					Assets.font.setScale(0.5f, 0.5f);
					// At 10 seconds or less, even whole seconds draw dimmer, so the clock blinks
					// once per second.
					int t = (int)(timeLeft);
					if (t<=10 && t%2==0) {
						Assets.font.setColor(1, 1, 1, 0.7f);
					}
					double time = timeLeft;
					// After time runs out timeLeft goes below 0. The clock is clamped to 0 so it
					// shows 00:00 instead of a negative value.
					if (time<0) {
						time = 0;
						Assets.font.setColor(1, 1, 1, 0.95f);
					}
					
					// seconds[0] is used as the whole-second part. If it is 75, then minutes = 1
					// and ft = 15, which formats as "01:15".
					double seconds[] = GeometryUtils.splitIntegerFraction(time);
					int minutes = (int)(seconds[0])/60;
					int ft = (int)(seconds[0]) - minutes*60;
					
					// The x position comes from the width of "00:00", not the real string, so the
					// clock does not move as the digits change.
					bounds = Assets.font.getBounds("00:00");
					StringBuilder stringBuilder = new StringBuilder();
					Formatter formatter = new Formatter(stringBuilder);
					String strTime = formatter.format("%02d:%02d", minutes, ft).toString();
					
					Assets.font.draw(MainGame.batch, ""+strTime, 
							480-bounds.width-5, 800-95+bounds.height);
					Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.9f);
					
					// Distance of the row from the top of the screen
					int y = 110;
				  	int x = 6;
				  	for (int i=0; i<targetCount; i++) {
				  		if (MainGame.debugMode) {
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 800-y, 52, 52, 0, 0, 1, -1);
						}
						else
						{
							// Draw the symbol texture
							MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 800-y, 52, 52, 0.14f, 0.14f, 0.86f, 0.86f);
						}
				  		
				  		// Draw the counter text
						// Current count
						x += 57;
						// Time Limited shows only the found count, with no target, because the
						// level ends on time rather than on counts.
						stringBuilder = new StringBuilder();
						stringBuilder.append(targetFound[i]);
						
						bounds = Assets.font.getBounds(stringBuilder.toString());
						Assets.font.draw(MainGame.batch, 
								stringBuilder.toString(), 
								x, 800-y+15+bounds.height);
						
						x += bounds.width;
						// The gap after each counter is 37 instead of 52, because the single
						// number is narrower than "found/needed".
						if (x < 376) {
							x += 37;
						}
						else {
							y += 52;
							x = 6;
						}
					}
			  	}
			  	break;
			  	// Memorize and Find
			  	case 3:
			  	{
					Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.9f);
					Assets.font.setScale(0.5f, 0.5f);
					
					// subState 1 is the memorize phase. The label and all target icons are centred
					// together.
					if (subState == 1) {
						bounds = Assets.font.getBounds("Memorize:");
						// Each icon counts as 54 wide for centring. Example: a label width of 150
						// with 2 targets gives x = 240 - (150 + 108)/2 = 111.
						int x = (int)(240 - (bounds.width+targetCount*54)/2);
						Assets.font.draw(MainGame.batch, "Memorize:", 
								x, 690+bounds.height+15);
						x += bounds.width;
						
						// Draw memorized symbols
						for (int i=0; i<targetCount; i++) {
							if (MainGame.debugMode) {
								// Draw the symbol texture
								MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 690, 52, 52, 0, 0, 1, -1);
							}
							else
							{
								// Draw the symbol texture
								MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 690, 52, 52, 0.14f, 0.14f, 0.86f, 0.86f);
							}
							x += 57;
						}
					}
					else if (subState == 4) {
						bounds = Assets.font.getBounds("Where?");
						
						// n is the number of targets still needed, so the "Where?" row is centred
						// on only the icons drawn below.
						int n = targetCount;
						for (int i=0; i<targetCount; i++) {
							if (targetFound[i]>=targetCounts[i]) {
								n--;
							}
						}
						
						int x = (int)(240 - (bounds.width+n*54)/2);
						Assets.font.draw(MainGame.batch, "Where?", 
								x, 690+bounds.height+15);
						x += bounds.width;
						
						// Draw the symbols still to find
						for (int i=0; i<targetCount; i++) {
							if (targetFound[i]<targetCounts[i]) {								
								if (MainGame.debugMode) {
									// Draw the symbol texture
									MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 690, 52, 52, 0, 0, 1, -1);
								}
								else
								{
									// Draw the symbol texture
									MainGame.batch.draw(Assets.symbolTextures[targetTextureIds[i]], x, 690, 52, 52, 0.14f, 0.14f, 0.86f, 0.86f);
								}
								
								x += 57;
							}
						}
					}
					else if (subState == 5) {
						// subState 5 shows the verdict on the last tap, stored in lastResult by
						// the tap handler.
						if (lastResult == 1) {
							Assets.font.setColor(1, 1, 1, 1);
							bounds = Assets.font.getBounds("Right!");
							Assets.font.draw(MainGame.batch, "Right!", 
									240-bounds.width/2, bounds.height+690+15);
						}
						else if (lastResult == 2) {
							Assets.font.setColor(1, 1, 0.6f, 1);
							bounds = Assets.font.getBounds("Wrong!");
							Assets.font.draw(MainGame.batch, "Wrong!", 
									240-bounds.width/2, bounds.height+690+15);
						}
					}
			  	}
			  	break;
			  	default:
			  	break;
			  }
			  
			  Assets.font.setColor(1, 1, 1, 0.99f);
			  Assets.font.setScale(0.4f, 0.45f);
			  // The score is right-aligned 5 units from the right edge, in the banner.
			  bounds = Assets.font.getBounds(""+score);
			  Assets.font.draw(MainGame.batch, ""+score, 
					  480-bounds.width-5, 795);
			  
			  bounds = Assets.font.getBounds(""+(stage + 1) + "-" + (level+1));
			  // The stage-level label is right-aligned so that it ends at x 146.
			  Assets.font.draw(MainGame.batch, ""+(stage + 1) + "-" + (level+1), 
					  146-bounds.width, 795);
						
			  Assets.font.setColor(0, 0, 0, 0.99f);
			  Assets.font.setScale(1f, 1f);
			  
			  // The batch is ended before the GL state changes below, so the 3D tiles are drawn
			  // without the sprite batch active.
			  MainGame.batch.end();
			  
			  // Render 3D graphics
			  
			  // Enable 3D rendering
			  gl.glEnable(GL10.GL_DEPTH_TEST);
			  // Depth testing and back-face culling are enabled only for the tile pass and turned
			  // off again after it.
			  gl.glEnable(GL10.GL_CULL_FACE);
			  
			  // Set the 3D camera
			  MainGame.perspectiveCamera.position.set(0, 2, 20);
			  // The perspective camera is placed at (0, 2, 20), looking at the origin, in every
			  // frame. Tile positions from the level file are in this space.
			  MainGame.perspectiveCamera.lookAt(0, 0, 0);
			  MainGame.perspectiveCamera.update();
			  MainGame.perspectiveCamera.apply(gl);
			  
			  // Enable normal normalization and lightning
			  gl.glEnable(GL10.GL_NORMALIZE);
			  gl.glEnable(GL10.GL_LIGHTING);
			  gl.glEnable(GL10.GL_LIGHT0);
			  
			  // Set lightning positions and colors
			  float[] lightPosition = new float[] {0.5f, 1.5f, 3, 0};
			  // A fourth component of 0 makes LIGHT0 a directional light from (0.5, 1.5, 3), not a
			  // point light.
			  float[] lightDiffuse = new float[] {1f, 1f, 1f, 1};
			  gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
			  gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT_AND_DIFFUSE, lightDiffuse, 0);
			  gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightDiffuse, 0);
			  
			  // Enable color mode for objects
			  gl.glEnable(GL10.GL_COLOR_MATERIAL);
			  // Initial color
			  gl.glColor4f(1, 1, 1, 1);
			  // Set for rendering
			  gl.glShadeModel(GL10.GL_SMOOTH);
			  
			  // Render the tile objects in the scene
			  for (int i=0; i<tileCount; i++) {
				  // Tiles are drawn after the lighting and colour-material state is set.
				  // BoxActor.render relies on the current GL state.
				  tiles[i].render();
			  }
			  
			  // Disable current states
			  gl.glDisable(GL10.GL_LIGHT0);
			  // The states are disabled again so the next frame's 2D pass starts without lighting
			  // or depth testing.
			  gl.glDisable(GL10.GL_LIGHTING);
			  gl.glDisable(GL10.GL_CULL_FACE);
			  gl.glDisable(GL10.GL_DEPTH_TEST);
			  
		  }
		  break;
		  // Pause menu
		  case 3:
		  {
			  if (MainGame.debugMode) {
				  MainGame.batch.setColor(0.25f, 0.25f, 0.25f, 1);
			  }
			  else {
				  MainGame.batch.setColor(0.5f, 0.5f, 0.5f, 1);
			  }
			  MainGame.batch.draw(Assets.backgroundRegions[mode], 0, 0, 480, 800);
			  MainGame.batch.setColor(1, 1, 1, 1);
			  
			  // Draw the buttons
			  MainGame.batch.draw(Assets.labelRegion, resumeButtonBounds.x, resumeButtonBounds.y,
					  resumeButtonBounds.width, resumeButtonBounds.height);
			  
			  MainGame.batch.draw(Assets.labelRegion, quitButtonBounds.x, quitButtonBounds.y,
					  quitButtonBounds.width, quitButtonBounds.height);
			  
			  // Draw the texts
			  Assets.font.setColor(1, 1, 1, 0.8f);
			  Assets.font.setScale(0.7f, 0.72f);
			  TextBounds bounds = Assets.font.getBounds("Pause");
			  Assets.font.draw(MainGame.batch, "Pause", 
					  480/2-bounds.width/2, 776);
			  
			  // Game overview data
			  Assets.font.setColor(1, 1, 0.6f, 1);
			  Assets.font.setScale(0.42f, 0.45f);
			  
			  // The total across all stages, recomputed every frame while paused.
			  MainGame.totalScore = 0;
			  // Adds best score and best bonus over every level of every stage. Levels whose
			  // bestWrongTaps is negative are left out. This repeats every frame while paused.
			  for (int i=0; i<Settings.stageCount; i++) {
				  for (int j=0; j<Settings.stages[i].levelCount; j++) {
					  if (Settings.stages[i].levels[j].bestWrongTaps>=0) {						  
						  MainGame.totalScore += Settings.stages[i].levels[j].bestScore;
						  MainGame.totalScore += Settings.stages[i].levels[j].bestBonus;
					  }
				  }
			  }
			  bounds = Assets.font.getBounds("Your Total Scores: " + MainGame.totalScore);
			  Assets.font.draw(MainGame.batch, "Your Total Scores: " + MainGame.totalScore, 
					  480/2-bounds.width/2, 656);
			  
			  Assets.font.setColor(1, 1, 1, 0.9f);
			  Assets.font.setScale(0.5f, 0.54f);
			  
			  bounds = Assets.font.getBounds("Resume Game");
			  // The label baseline sits at 74% of the button height. For the resume button, that
			  // is 392 + 59 = 451.
			  Assets.font.draw(MainGame.batch, "Resume Game", 
					  480/2-bounds.width/2, resumeButtonBounds.y + (int)(0.74f*resumeButtonBounds.height));
			  
			  bounds = Assets.font.getBounds("Quit");
			  Assets.font.draw(MainGame.batch, "Quit", 
					  480/2-bounds.width/2, quitButtonBounds.y + (int)(0.74f*quitButtonBounds.height));
			  
			  Assets.font.setScale(1f, 1f);
			  
			  MainGame.batch.end();
		  }
		  break;
		  // Level result
		  case 4:
		  {
			  if (MainGame.debugMode) {
				  MainGame.batch.setColor(0.25f, 0.25f, 0.25f, 1);
			  }
			  else {
				  MainGame.batch.setColor(0.5f, 0.5f, 0.5f, 1);
			  }
			  MainGame.batch.draw(Assets.backgroundRegions[mode], 0, 0, 480, 800);
			  MainGame.batch.setColor(1, 1, 1, 1);
			  
			  // Draw the texts
			  Assets.font.setColor(1, 1, 0.5f, 0.99f);
			  Assets.font.setScale(0.36f, 0.36f);			  
			  TextBounds bounds;
			  bounds = Assets.font.getBounds("STAGE " + (stage + 1) + "-" + (level+1));
			  Assets.font.draw(MainGame.batch, "STAGE " + (stage + 1) + "-" + (level+1),
					  480/2-bounds.width/2, 788);
			  
			  Assets.font.setColor(1, 1, 1, 0.99f);
			  Assets.font.setScale(0.6f, 0.6f);
			  // Reads as "not passed". With a negative limit the level is never failed. A limit of
			  // 0 always shows "Failed!". A positive limit fails once wrongTapCount reaches it.
			  if (maxWrongTaps>=0 && (maxWrongTaps<=0 || wrongTapCount>=maxWrongTaps))
			  {
				  bounds = Assets.font.getBounds("Failed!");
				  Assets.font.draw(MainGame.batch, "Failed!", 
						  480/2-bounds.width/2, 753);
			  }
			  else if (Settings.stageCount == stage + 1 && Settings.levelCounts[Settings.stageCount-1] == level+1) {
				  // The last level of the last stage shows "Game Complete!" instead of
				  // "Complete!".
				  bounds = Assets.font.getBounds("Game Complete!");
				  Assets.font.draw(MainGame.batch, "Game Complete!",
						  480/2-bounds.width/2, 753); 
			  }
			  else {
				  bounds = Assets.font.getBounds("Complete!");
				  Assets.font.draw(MainGame.batch, "Complete!", 
						  480/2-bounds.width/2, 753);
			  }
			  
			  Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.8f);			  
			  Assets.font.setScale(0.26f, 0.26f);
			  // Column headers for the current and stored values. The current values are
			  // right-aligned 110 from the edge and the best values 10 from the edge.
			  bounds = Assets.font.getBounds("Now           Best");
			  Assets.font.draw(MainGame.batch, "Now           Best", 
					  						480-bounds.width-10, 725-24);
			  // y steps down 35 per row. The row for missed tiles is only used in modes 0 to 2, so
			  // mode 3 rows sit one step higher.
			  int y = 676;
			  Assets.font.setColor(0.8f, 0.8f, 0.8f, 0.99f);
			  Assets.font.setScale(0.26f, 0.26f);
			  Assets.font.draw(MainGame.batch, "Level scores............................:", 
					  						20, 800-124);
			  if (mode<3) {
				  y -= 35;
				  Assets.font.draw(MainGame.batch, "Missed tiles.............................:", 
						  					20, 800-159);
			  }
			  y -= 35;
			  Assets.font.draw(MainGame.batch, "Wrong tap...............................:", 
					  					20, y);
			  // The bonus is recomputed each frame. Example: stage 0, 12 tiles, 2 wrong taps out
			  // of 10 taps and 3 missed tiles gives p = 0.2. That adds (1 - 0.2) * 50 = 40, then
			  // 0.4 * (1200 + 50) - 3*60 = 320, for a bonus of 360. A wrong-tap ratio above 0.4
			  // gives 0.
			  bonusScore = 0;
			  // If no tap was made, this is 0/0, which is NaN. The comparison below is then false
			  // and the bonus stays 0.
			  float p = wrongTapCount / (float)(tapCount);
			  if (p<=0.4f) {
				  bonusScore = (int)((1 -  p)*(50*(stage+1)));
				  float s = tileCount*100 + (50*(stage+1));
				  s = s*0.40f - missedCount*60;
				  if (s>=0) {
					  bonusScore += (int)(s);
				  }
			  }
			  y -= 35;
			  Assets.font.draw(MainGame.batch, "Bonus scores..........................:", 
					  					20, y);
			  y -= 35;
			  Assets.font.draw(MainGame.batch, "Total level scores...................:", 
					  					20, y);
			  Assets.font.setColor(0.9f, 0.9f, 0.4f, 0.99f);
			  Assets.font.draw(MainGame.batch, "TOTAL STAGE SCORES..........:", 
					  					20, y-45);
			  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.99f);
			  
			  // y is reset to the first row for the "Now" column of values.
			  y = 800-124;
			  bounds = Assets.font.getBounds(""+score);
			  // Each current value is drawn bright when it equals or beats the stored best and dim
			  // otherwise. For missed tiles and wrong taps, lower is better.
			  if (score>=Settings.stages[stage].levels[level].bestScore) {
				  Assets.font.setColor(1, 1, 1, 1);
			  }
			  else {
				  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
			  }
			  Assets.font.draw(MainGame.batch, ""+score, 
					  480-bounds.width-20-90, y);
			  y -= 35;
			  if (mode<3) {
				  // A stored bestMissed of -1 is treated as no record, so the current value counts
				  // as a best.
				  if (missedCount>Settings.stages[stage].levels[level].bestMissed
						  && Settings.stages[stage].levels[level].bestMissed!=-1) {
					  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
				  }
				  else {
					  Assets.font.setColor(1, 1, 1, 1);
				  }
				  bounds = Assets.font.getBounds(""+missedCount);
				  Assets.font.draw(MainGame.batch, ""+missedCount, 
						  480-bounds.width-20-90, y);
				  y -= 35;
			  }
			  if (wrongTapCount>Settings.stages[stage].levels[level].bestWrongTaps
					  && Settings.stages[stage].levels[level].bestWrongTaps!=-1) {
				  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
			  }
			  else {
				  Assets.font.setColor(1, 1, 1, 1);
			  }
			  bounds = Assets.font.getBounds(""+wrongTapCount);
			  Assets.font.draw(MainGame.batch, ""+wrongTapCount, 
					  480-bounds.width-20-90, y);
			  y -= 35;
			  if (bonusScore>=Settings.stages[stage].levels[level].bestBonus) {
				  Assets.font.setColor(1, 1, 1, 1);
			  }
			  else {
				  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
			  }
			  bounds = Assets.font.getBounds(""+bonusScore);
			  Assets.font.draw(MainGame.batch, ""+bonusScore, 
					  480-bounds.width-20-90, y);
			  y -= 35;
			  // The stored best level total, used as the bar for both columns of the last row.
			  int levelTotal = (Settings.stages[stage].levels[level].bestBonus 
							     + Settings.stages[stage].levels[level].bestScore);			  
			  if ((bonusScore+score)>=levelTotal) {
				  Assets.font.setColor(1, 1, 1, 1);
			  }
			  else {
				  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
			  }
			  bounds = Assets.font.getBounds(""+(bonusScore+score));
			  Assets.font.draw(MainGame.batch, ""+(bonusScore+score), 
					  					480-bounds.width-20-90, y);
			  
			  // Stage total score
			  int stageTotal = 0;
			  // Adds the stored best score and bonus of the earlier levels in this stage, then
			  // adds the current level's total for display.
			  for (int i=0; i<Settings.stages[stage].levelCount; i++) {
				  if (i<level) {
					  stageTotal += (Settings.stages[stage].levels[i].bestScore 
							  		 + Settings.stages[stage].levels[i].bestBonus);
				  }
			  }
			  Assets.font.setColor(0.9f, 0.9f, 0.4f, 0.99f);
			  // The yellow stage total uses the current score and bonus for this level, not the
			  // stored best.
			  bounds = Assets.font.getBounds(""+(bonusScore+score+stageTotal));
			  Assets.font.draw(MainGame.batch, ""+(stageTotal + (bonusScore+score)), 
					  					480-bounds.width-20-90, y-45);
			  
			  // Highest scores
			  if (Settings.stages[stage].levels[level].bestMissed!=-1) {
				  y = 800-124;
				  if (score<Settings.stages[stage].levels[level].bestScore) {
					  Assets.font.setColor(1, 1, 1, 1);
				  }
				  else {
					  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
				  }
				  bounds = Assets.font.getBounds(""+Settings.stages[stage].levels[level].bestScore);
				  Assets.font.draw(MainGame.batch, ""+Settings.stages[stage].levels[level].bestScore, 
						  					480-bounds.width-10, y);
				  y -= 35;
				  if (mode<3) {
					  if (missedCount>Settings.stages[stage].levels[level].bestMissed) {
						  Assets.font.setColor(1, 1, 1, 1);
					  }
					  else {
						  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
					  }
					  bounds = Assets.font.getBounds(""+Settings.stages[stage].levels[level].bestMissed);
					  Assets.font.draw(MainGame.batch, ""+Settings.stages[stage].levels[level].bestMissed, 
							  					480-bounds.width-10, y);
					  y -= 35;
				  }
				  if (wrongTapCount>Settings.stages[stage].levels[level].bestWrongTaps) {
					  Assets.font.setColor(1, 1, 1, 1);
				  }
				  else {
					  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
				  }
				  bounds = Assets.font.getBounds(""+Settings.stages[stage].levels[level].bestWrongTaps);
				  Assets.font.draw(MainGame.batch, ""+Settings.stages[stage].levels[level].bestWrongTaps, 
						  					480-bounds.width-10, y);
				  y -= 35;
				  if (bonusScore<Settings.stages[stage].levels[level].bestBonus) {
					  Assets.font.setColor(1, 1, 1, 1);
				  }
				  else {
					  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
				  }
				  bounds = Assets.font.getBounds(""+Settings.stages[stage].levels[level].bestBonus);
				  Assets.font.draw(MainGame.batch, ""+Settings.stages[stage].levels[level].bestBonus, 
						  					480-bounds.width-10, y);
				  y -= 35;
				  if ((bonusScore+score)<levelTotal) {
					  Assets.font.setColor(1, 1, 1, 1);
				  }
				  else {
					  Assets.font.setColor(0.85f, 0.85f, 0.85f, 0.7f);
				  }
				  bounds = Assets.font.getBounds(""+levelTotal);
				  Assets.font.draw(MainGame.batch, ""+levelTotal, 
						  					480-bounds.width-10, y);
				  
				  for (int i=0; i<Settings.stages[stage].levelCount; i++) {
					  if (i<level) {
						  stageTotal += Settings.stages[stage].levels[i].bestScore + 
						  				Settings.stages[stage].levels[i].bestBonus;
					  }
				  }
			  }
			  
			  // Calculate total scores
			  MainGame.totalScore = 0;
			  // The grand total takes, for this level, the higher of stored and current values for
			  // score and bonus separately. Every other level adds its stored bests only when its
			  // bestWrongTaps is not negative.
			  for (int i=0; i<Settings.stageCount; i++) {
				  for (int j=0; j<Settings.stages[i].levelCount; j++) {
					  if (i == stage && j == level) {
						  if (Settings.stages[i].levels[j].bestScore>score) {
							  MainGame.totalScore += Settings.stages[i].levels[j].bestScore;
						  }
						  else {
							  MainGame.totalScore += score;
						  }
						  if (Settings.stages[i].levels[j].bestBonus>bonusScore) {
							  MainGame.totalScore += Settings.stages[i].levels[j].bestBonus;
						  }
						  else {
							  MainGame.totalScore += bonusScore;
						  }
					  }
					  else {
						  if (Settings.stages[i].levels[j].bestWrongTaps>=0) {
							  MainGame.totalScore += Settings.stages[i].levels[j].bestScore;
					  		  MainGame.totalScore += Settings.stages[i].levels[j].bestBonus;
						  }
					  }
				  }
			  }
			  
			  Assets.font.setColor(1, 1, 1, 0.9f);
			  Assets.font.setScale(0.5f, 0.5f);
			  
			  // Same pass test as in update. The next button is only drawn and hit-tested when the
			  // level was passed.
			  if ((maxWrongTaps<0 || maxWrongTaps>0 && wrongTapCount<maxWrongTaps)) {
				  // On the final level the next button grows by 60 wide and 15 tall, and asks to
				  // submit the grand total.
				  if (Settings.stageCount == stage+1 && Settings.levelCounts[Settings.stageCount-1]==level+1) {
					  Assets.font.setScale(0.4f, 0.4f);
					  
					  MainGame.batch.draw(Assets.labelRegion, 
							  nextButtonBounds.x-30, nextButtonBounds.y-5,
							  nextButtonBounds.width+60, nextButtonBounds.height+15);
					  
					  bounds = Assets.font.getBounds("Submit Your Scores: " + MainGame.totalScore);
					  Assets.font.draw(MainGame.batch, "Submit Your Scores: " + MainGame.totalScore, 
							  240-bounds.width/2, nextButtonBounds.y+(int)(0.75f*nextButtonBounds.height));
					  
					  Assets.font.setScale(0.5f, 0.5f);
				  }
				  else {	
					  MainGame.batch.draw(Assets.labelRegion, nextButtonBounds.x, nextButtonBounds.y,
							  nextButtonBounds.width, nextButtonBounds.height);
					  
					  bounds = Assets.font.getBounds("Play Next");
					  Assets.font.draw(MainGame.batch, "Play Next", 
							  240-bounds.width/2, nextButtonBounds.y+(int)(0.72f*nextButtonBounds.height));
				  }
			  }
			  
			  // The replay button is drawn whether the level was passed or failed.
			  MainGame.batch.draw(Assets.labelRegion, againButtonBounds.x, againButtonBounds.y,
					  againButtonBounds.width, againButtonBounds.height);
			  
			  bounds = Assets.font.getBounds("Play Again");
			  Assets.font.draw(MainGame.batch, "Play Again", 
					  240-bounds.width/2, againButtonBounds.y+(int)(0.72f*againButtonBounds.height));
			  
			  // Draw the sharing buttons
			  MainGame.batch.draw(Assets.gameTexture, shareLeftBounds.x, shareLeftBounds.y,
					  shareLeftBounds.width, shareLeftBounds.height,
					  72, 38, 66, 66, false, false);
			  // Both share icons come from gameTexture regions of 66 by 66 at source x 72 and 142,
			  // y 38, scaled to 72 by 72.
			  MainGame.batch.draw(Assets.gameTexture, shareRightBounds.x, shareRightBounds.y,
					  shareRightBounds.width, shareRightBounds.height,
					  142, 38, 66, 66, false, false);
			  
			  Assets.font.setScale(0.4f, 0.45f);
			  // The grand total is shown 20 units below the share buttons.
			  bounds = Assets.font.getBounds("Your Total Scores: " + MainGame.totalScore);
			  Assets.font.draw(MainGame.batch, "Your Total Scores: " + MainGame.totalScore, 
					  480/2-bounds.width/2, shareRightBounds.y-20);
			  
			  MainGame.batch.end();
		  }
		  break;
		  default:
		  break;
		}
	}

	/**
	 * Advances the level by one frame for the current state. It reads touches, moves tiles and
	 * subStates, and switches state or screen. State 2 does the game logic, and states 3 and 4
	 * handle menu buttons.
	 */
	@Override
	public final void update(float deltaTime) {
		// deltaTime is capped at 0.1 s, so a long frame moves timers and the countdown by at most
		// 0.1. Example: a 0.5 s stall advances everything by 0.1.
		if (deltaTime > 0.1f) {
			deltaTime = 0.1f;
		}
		
		// Collect game time
		Settings.playTime += deltaTime;
		
		// tempVector is shared through MainGame. It is cleared so a stale touch position is not
		// reused.
		MainGame.tempVector.x = 0;
		MainGame.tempVector.y = 0;
		
		switch (state) {
			// Level introduction
			case 0:
			{
				// Any touch moves intro to ready and ready to running. No position is tested.
				if (Gdx.input.justTouched()) {
					MainGame.tempVector.set(0, 0, 0);
					
					// Go to "Ready" state
					state = 1;
				}
			}
			break;
			// Ready
			case 1:
			{
				if (Gdx.input.justTouched()) {
					MainGame.tempVector.set(0, 0, 0);
					
					// Go to "Running" state
					state = 2;
				}
			}
			break;
			// Running
			case 2:
			{
				// Handle input
				if (Gdx.input.justTouched()) {
					// Converts the touch from screen pixels into the 480 by 800 layout used by the
					// button rectangles.
					MainGame.camera.unproject(MainGame.tempVector.set(Gdx.input.getX(), Gdx.input.getY(), 0));
					
					// These breaks leave the whole running case, so a tap on a top button skips
					// the tile updates and the end checks for that frame.
					if (GeometryUtils.containsPoint(pauseButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y)) {
						Assets.playSound(Assets.clickSound);
						state = 3;
						break;
					}
					if (GeometryUtils.containsPoint(soundButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y)) {
						Assets.playSound(Assets.clickSound);
						Settings.soundEnabled = !Settings.soundEnabled;
						break;
					}
					// Tile taps count in modes 0 to 2 until allFound is set, and in mode 3 only
					// while waiting for a pick in subState 4. tapCount feeds the bonus ratio.
					if (!allFound && mode < 3 || mode == 3 && subState == 4) { 
					  // Add a tap count
					  tapCount++;
					  
					  // Tap tiles if the targets are not totally found
					  // Convert coordinate System
					  Ray ray = MainGame.perspectiveCamera.getPickRay(Gdx.input.getX(), Gdx.input.getY());
					  // The pick ray from the perspective camera is tested against every tile with
					  // state below 7. The loop does not stop at the first hit.
					  for (int i=0; i<tileCount; i++) {
						  if (tiles[i].state < 7) 
						  {
							  if (Intersector.intersectRayBoundsFast(ray, tiles[i].bounds))
							  {
								  // A tile already marked tapped ignores further taps and costs
								  // nothing.
								  if (!tiles[i].isTapped()) {											
									  // Short-circuit: tapFaceUp is only evaluated for modes 0 to
									  // 2, and tapFaceDown only in mode 3 while subState is 4.
									  if (mode < 3 && tiles[i].tapFaceUp()
											  || mode == 3 && 
													   subState == 4 &&
													   tiles[i].tapFaceDown()) {
										  // Check target
										  boolean isWrong = true;
										  // Matches the tile's symbol against each target that
										  // still needs hits. Setting j to targetCount ends the
										  // loop after the first match, so one tap counts once.
										  for (int j=0; j<targetCount; j++) {
											  if (tiles[i].textureIndex == targetTextureIds[j] &&
												  targetFound[j]<targetCounts[j]) {
												  // Start break animation for "Break The Field" mode
												  if (mode == 1)
												  {		
													  // In mode 1 a hit breaks the tile but targetFound is
													  // not raised. Completion in that mode comes from
													  // tiles reporting result 8 instead.
													  tiles[i].startBreak();
												  }
												  else if (mode == 0 || mode == 2 || mode == 3)
												  {
													  targetFound[j]++;
												  }
												  
												  // Hiding the tile keeps it from later being counted
												  // as missed when its showing time ends.
												  tiles[i].visible = false;
												  lastResult = 1;
												  foundCount++;
												  
												  // A right tap scores 100 in every mode.
												  score += 100;
												  
												  j = targetCount;
												  
												  // Play tap sound
												  Assets.playSound(Assets.tapSound);
												  
												  // Set wrong flag
												  isWrong = false;
											  }
										  }
										  
										  if (isWrong) {
											  // Record wrong count
											  wrongTapCount++;													
											  // A wrong symbol costs 50, and the score is clamped
											  // at 0. Example: a score of 30 becomes 0, not -20.
											  score -= 50;
											  lastResult = 2;
											  
											  if (score<0) {
												  score = 0;
											  }
											  
											  // Play wrong sound
											  Assets.playSound(Assets.wrongSound);
										  }
										  
										  
										  // In mode 3 any judged tap, right or wrong, sets
										  // idleLimit to 0 and hands the tile to subState 5 to
										  // show the verdict.
										  if (mode == 3 && 
											  subState == 4) {											
											  // Record selected tile
											  tiles[i].idleLimit=0;
											  subState = 5;
											  selectedTile = i;
										  }
									  }
									  else
									  {
										  // Record wrong count	
										  wrongTapCount++;
										  
										  // A tap on a tile not showing its symbol costs 90, more
										  // than a wrong symbol (50). The score never goes below
										  // 0.
										  score -= 90;
										  lastResult = 2;
										  
										  if (score<0) {
											  score = 0;
										  }
										  
										  // Play wrong sound
										  Assets.playSound(Assets.wrongSound);
									  }
								  }
							  }
						  }
					  }
					}
				}
			
				// Counts tiles whose update returned 8. Mode 1 is complete when this reaches
				// tileCount.
				int doneCount = 0;
				
				// In modes 0 to 2, each tile is updated. A result of -1 with idleLimit at 1000 or
				// more is counted as ready, and a result of 8 as done. When every tile that is not
				// done is ready, sameTimeTurnCount random tiles get a new idleLimit between
				// unknownTimeMin and unknownTimeMax and a random symbol. The same tile may be
				// picked twice. Example: min 1, max 3 and a random float of 0.25 give an idleLimit
				// of 1.5.
				if (mode < 3) {
					// Update tiles for all modes but "Memorize and Find" mode
					// Update all tiles
					int readyCount = 0;
					
					for (int i=0; i<tileCount; i++) {
						int result = tiles[i].update(deltaTime);
						if (result==-1) {
							// A target tile that reaches this point still visible was never
							// tapped. It is hidden and counted as missed, once, because visible is
							// cleared.
							if (tiles[i].idleLimit>=1000.0f) {
								// Increase the done count
								readyCount++;
								// Vanish the targets
								for (int j=0; j<targetCount; j++) {
									if (tiles[i].textureIndex == targetTextureIds[j] &&
											tiles[i].visible) {
										tiles[i].visible = false;
										missedCount++;
									}
								}
							}
						}
						else {
							if (result == 8) {
								// Increase the done count
								doneCount++;
							}
						}
					}
					
					// Check the rotate status
					if (readyCount==(tileCount-doneCount) && !allFound) {
						// Add rotate count for tiles
						for (int i=0; i<sameTimeTurnCount; i++) {
							// Change random tiles
							int id = MainGame.random.nextInt(tileCount);
							
							// Set the symbol and time to show
							tiles[id].idleLimit = unknownTimeMin +
												  (unknownTimeMax - unknownTimeMin) 
												  * MainGame.random.nextFloat();
							
							// Set random texture index
							tiles[id].textureIndex = 
								symbolTextureIds[MainGame.random.nextInt(symbolRange)];
						}
					}
				}
				else if (mode == 3)
				{
					// Process state machine
					if (attemptCount > 0) {
						// subState steps: 0 deals symbols, 1 shows them, 2 starts swaps, 3 waits
						// for swaps, 4 waits for a tap, 5 shows the verdict, 6 reveals all tiles
						// and 7 slides them back. No case handles 4, so tiles are not updated
						// while waiting for a pick.
						switch (subState)
						{
							// Prepare a new attempt
							case 0:
							{
								// Reset the mixing index
								mixDone = 0;
								// Each attempt restarts the found counts, so foundCount only
								// reflects taps in the current attempt.
								selectedTile = 0;
								foundCount = 0;
								lastResult = 0;
								
								for (int i=0; i<targetCount; i++)
								{
									targetFound[i] = 0;
								}
								
								// Generate the symbols for all tiles
								for (int i=0; i<tileCount; i++) {
									// Reset the tile time
									tiles[i].idleTime = 0;
									// Every tile starts with an idleLimit of 0.5. Subsequent
									// subStates wait until each tile returns -1 with idleLimit at
									// 1000 or more.
									tiles[i].idleLimit = 0.5f;
									// Assign symbol for tile
									do
									{
										// Draws pool symbols until one is not a target. The pool
										// must hold at least one non-target symbol, or this loop
										// never ends.
										tiles[i].textureIndex = 
											symbolTextureIds[MainGame.random.nextInt(symbolRange)];
										
										// Not the same as targets
										int j=0;
										boolean found = false;
										
										while (j<targetCount)
										{
											if (tiles[i].textureIndex == targetTextureIds[j])
											{
												found = true;
												j = targetCount;
											}
											else
											{
												j++;
											}
										}
										if (!found)
										{
											break;
										}
									} while (true);									
								}
								
								// Modify the intensity of targets
								for (int j=0; j<intensity; j++)
								{
									// Places intensity copies of each target on tiles that hold no
									// target yet. There must be at least intensity * targetCount
									// tiles, or the inner loop cannot find a free tile and never
									// ends.
									for (int k=0; k<targetCount; k++)
									{
										do
										{
											// Find a random tile and assign a target
											int t = MainGame.random.nextInt(tileCount);
											
											boolean isSame = false;
											
											// Check target for found
											for (int i=0; i<targetCount; i++) {
												// isSame stays true for any tile already holding a
												// target, so targets are never stacked on one tile.
												if (tiles[t].textureIndex == targetTextureIds[i]) {
													isSame = true;
												}
											}
			
											if (!isSame)
											{
												tiles[t].textureIndex = targetTextureIds[k];
												break;
											}
										}
										while (true);
									}
								}
								
								// Show selected targets
								subState = 1;
							}
							break;
							// Memorize the targets
							case 1:
							{
								// The memorize phase ends only when every tile is back to a -1
								// result with idleLimit at 1000 or more.
								int finishedCount = 0;								
								for (int i=0; i<tileCount; i++)
								{
									int result = tiles[i].update(deltaTime);
									if (result==-1) {
										if (tiles[i].idleLimit>=1000.0f) {
											// Increase the done count
											finishedCount++;
										}
									}
								}
								
								if (finishedCount == tileCount)
								{
									// Go to the state to mix tiles and symbols
									subState = 2;
								}								
							}
							break;
							// Start mixing up the tiles
							case 2:
							{
								// Randomly do "Move" actions
								for (int j=0; j<sameTimeTurnCount; j++)
								{
									// Find a random tile to start move
									int n,t;
									
									do
									{
										// Both picks must land on tiles at rest, and the second
										// must differ from the first. With fewer than two tiles at
										// rest, these loops never end.
										t = MainGame.random.nextInt(tileCount);
										
										if (tiles[t].isAtRest())
										{
											break;
										}
									} 
									while (true);
									
									// Find a random tile to start move
									do
									{	
										n = MainGame.random.nextInt(tileCount);
										if (t!=n && tiles[n].isAtRest())
										{
											break;
										}
									} 
									while (true);
									
									// Each tile is sent to the other's position, so the pair swap
									// places. The second call passes true, and both get the pair
									// index j.
									tiles[t].startMove(tiles[n].position.x, 
													   tiles[n].position.y, 
													   tiles[n].position.z,
													   false, 
													   j);
									
									tiles[n].startMove(tiles[t].position.x, 
													   tiles[t].position.y, 
													   tiles[t].position.z,
													   true, 
													   j);												
								}
								
								// Go to mixing state
								subState = 3;
							}
							break;
							// Mixing
							case 3:
							{
								int finishedCount = 0;								
								for (int i=0; i<tileCount; i++)
								{
									// A tile counts as finished when updateJump returns 1. The
									// round ends only when all tiles report it in the same frame.
									int result = tiles[i].updateJump(deltaTime);
									if (result==1) {
										// Increase the done count
										finishedCount++;
									}
								}
								
								if (finishedCount == tileCount)
								{
									// Check mix repetitions
									mixDone++;
									
									// Example: with mixCount 3, subStates 2 and 3 repeat until
									// mixDone reaches 3, then the game waits for a tap.
									if (mixDone<mixCount)
									{
										// Randomly do "Move" actions
										subState = 2;
									}
									else
									{
										// Go to state to detect tap
										subState = 4;
									}
								}								
							}
							break;
							// Show whether the tap was right or wrong
							case 5:
							{
								// The verdict stays until the tile returns 4 and its remaining
								// hold is over 0.6 s. Example: holdDuration 2 and currentHold 1.3
								// leave 0.7, so the verdict is judged.
								int result = tiles[selectedTile].update(deltaTime);
								if (result==4 &&
									tiles[selectedTile].holdDuration - tiles[selectedTile].currentHold>0.6f) {
									// Judge right and wrong here
									if (foundCount>=targetCount*intensity)
									{
										// All found
										// Show all tiles
										subState = 6;
										
										// All targets are found when foundCount reaches
										// targetCount * intensity, for example 6 right taps with 2
										// targets and intensity 3. Clearing currentHold on every
										// tile starts the reveal.
										for (int i=0; i<tileCount; i++)
										{
											// Set for collapsing
											tiles[i].currentHold = 0;
										}
									}
									else
									{
										// Not all tiles were found, try next loop
										subState = 4;
									}
								}
							}
							break;
							// All targets found
							case 6:
							{
								int finishedCount = 0;								
								for (int i=0; i<tileCount; i++)
								{
									// A tile counts as finished when it returns -1 with idleLimit
									// at 1000 or more. Each such tile has resetSlide called in
									// that frame.
									int result = tiles[i].update(deltaTime);
									if (result==-1) {
										if (tiles[i].idleLimit>=1000.0f) {
											// Increase the done count
											finishedCount++;
											
											// Reset the tile
											tiles[i].resetSlide();
										}
									}
								}
								
								// Only a completed reveal uses up an attempt. Wrong taps in mode 3
								// do not end an attempt by themselves.
								if (finishedCount == tileCount)
								{
									// Decrease attempt count
									attemptCount--;
									
									// Go to the state to slide the tiles back
									subState = 7;
								}								
							}
							break;
							// Slide the tiles back
							case 7:
							{
								int finishedCount = 0;								
								for (int i=0; i<tileCount; i++)
								{
									// updateSlide is given the tile index. The slide ends when all
									// tiles return 1 in the same frame, and then a new attempt is
									// dealt.
									int result = tiles[i].updateSlide(deltaTime, i);
									if (result==1) {
										// Increase the done count
										finishedCount++;
									}
								}
								
								if (finishedCount == tileCount)
								{
									// Start the next attempt
									subState = 0;
								}								
							}
							break;
							default:
							break;
						}
					}
				}
				
				// allFound is rebuilt every frame, starting from true. Each mode clears it while
				// its end condition is not met.
				allFound = true;
				
				switch (mode) {
				  // Reaction Challenge Mode
				  case 0:
				  {
					  // Check found status
					  for (int i=0; i<targetCount; i++) {
						  // Mode 0 ends only when every target's found count has reached its
						  // needed count.
						  if (targetFound[i] < targetCounts[i]) {
							  allFound = false;
						  }
					  }
				  }
				  break;
				  // Break The Field Mode
				  case 1:
				  {
					  // Mode 1 ends when every tile reports result 8 in the same frame.
					  if (doneCount != tileCount) {
						  allFound = false;
					  }
				  }
				  break;
				  // Time Limited Mode
				  case 2:
				  {
					  // Decrease time counter
					  timeLeft -= deltaTime;
					  // Mode 2 ends once timeLeft goes below 0. Hits there only raise the score
					  // and the counters.
					  if (timeLeft>=0) {
						  allFound = false;
					  }
				  }
				  break;
				  // Memorize & Find 
				  case 3:
				  {
					  // Check found status
					  if (attemptCount>0) {
						  // Mode 3 ends when attemptCount reaches 0. The subState machine then
						  // stops, because it only runs while attempts remain.
						  allFound = false;
					  }
				  }
				  break;
				  default:
				  break;
				}
				
				// Check wrong tap count
				if (maxWrongTaps>0 && wrongTapCount >= maxWrongTaps) {
					// Reaching a positive wrong-tap limit ends the level in any mode. The result
					// screen then shows it as failed.
					allFound = true;
				}
				
				if (allFound) {
					// The first ending frame still sees countdown at exactly 2, so the sound plays
					// once. After about 2 s the result screen opens.
					if (countdown==2) {
						Assets.playSound(Assets.magicSound);
					}
					countdown-=deltaTime;
					if (countdown<=0) {						
						// The banner ad is reloaded once, as the result screen opens.
						game.reloadBannerAd();
						
						state = 4;						
					}
				}
			}
			break;
			// Pause menu
			case 3:
			{
				if (Gdx.input.justTouched()) {
					// Pause menu touches are unprojected the same way as running touches. A touch
					// outside both buttons does nothing.
					MainGame.camera.unproject(MainGame.tempVector.set(Gdx.input.getX(), Gdx.input.getY(), 0));					
					
					if (GeometryUtils.containsPoint(resumeButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y))
					{				
						// Return to game
						Assets.playSound(Assets.clickSound);					
						// Resuming goes straight back to running. allFound and countdown are kept
						// as they were.
						state = 2;
					}
					else if (GeometryUtils.containsPoint(quitButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y))
					{		
						// Return to menu
						Assets.playSound(Assets.clickSound);
						
						// Sums the stored bests as the pause render does. lastIndex ends as the
						// highest stage index with any level whose bestWrongTaps is not negative,
						// and it is reported as a one-based count.
						MainGame.totalScore = 0;
						int i;
						int lastIndex = 0;
						for (i=0; i<Settings.stageCount; i++) {
							for (int j=0; j<Settings.stages[i].levelCount; j++) {
								if (Settings.stages[i].levels[j].bestWrongTaps>=0) {							 
									MainGame.totalScore += Settings.stages[i].levels[j].bestScore;
									MainGame.totalScore += Settings.stages[i].levels[j].bestBonus;
									lastIndex = i;
								}
							}
						}						
						game.reportScores(lastIndex + 1, MainGame.totalScore);
						
						game.setState(new MenuScreen(game));
						state = 2;
					}
				}
			}
			break;
			// Level result
			case 4:
			{		
				if (Gdx.input.justTouched()) {
					MainGame.camera.unproject(MainGame.tempVector.set(Gdx.input.getX(), Gdx.input.getY(), 0));					
					
					// The two share checks are separate ifs. Either one marks alreadyShared, saves
					// settings and opens its URL with the portal parameter appended.
					if (GeometryUtils.containsPoint(shareRightBounds, MainGame.tempVector.x, MainGame.tempVector.y))
					{		
						Settings.alreadyShared = true;
						Settings.saveSettings();
						
						// Open the sharing link
						Assets.playSound(Assets.clickSound);
						game.openUrl(Assets.facebookUrl + Assets.portalParameter);
					}
					if (GeometryUtils.containsPoint(shareLeftBounds, MainGame.tempVector.x, MainGame.tempVector.y))
					{		
						Settings.alreadyShared = true;
						Settings.saveSettings();
						
						// Open the sharing link
						Assets.playSound(Assets.clickSound);
						game.openUrl(Assets.tweetUrl + Assets.portalParameter);
					}					
					// The next button acts only when the level was passed, matching the render
					// test. The high score is saved before moving on.
					if ((maxWrongTaps<0 || maxWrongTaps>0 && wrongTapCount<maxWrongTaps)
							&& GeometryUtils.containsPoint(nextButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y))
					{		
						// Play sound
						Assets.playSound(Assets.clickSound);
						
						// Save high scores
						Settings.updateHighScore(stage, level,score,missedCount,wrongTapCount,bonusScore);
						Settings.saveSettings();		        			        
						
						// On the final level the grand total from the result render is submitted
						// before returning to the menu.
						if (Settings.stageCount == stage+1 && Settings.levelCounts[Settings.stageCount-1]==level+1) {  				
		  					// Game complete, back to menu
		  					game.submitScores(stage + 1, MainGame.totalScore);		  				
		  					game.setState(new MenuScreen(game));
		  				}
		  				else
		  				{
		  					// More levels or stages here
		  					if (level+1<Settings.levelCounts[stage])
		  					{
		  						// Goes to the next level in this stage, or to level 0 of the next
		  						// stage. When neither exists, the screen does not change.
		  						game.setState(new LevelScreen(game, stage, level+1));		  						
		  					}
		  					else
		  					{	
		  						// Check stage index
		  						if (stage+1<Settings.stageCount)
		  						{
		  							// Switch to next stage
		  							game.setState(new LevelScreen(game, stage+1, 0));
		  						}
		  					}
		  				}
					}
					// Replay saves the current results, then builds a fresh LevelScreen, which
					// rereads the level file.
					if (GeometryUtils.containsPoint(againButtonBounds, MainGame.tempVector.x, MainGame.tempVector.y))
					{		
						// Play sound
						Assets.playSound(Assets.clickSound);
						
						// Save high scores					
						Settings.updateHighScore(stage,level,score,missedCount,wrongTapCount,bonusScore);
						Settings.saveSettings();
						
						// Replay this level
						game.setState(new LevelScreen(game, stage, level));
					}
				}
			}
			break;
			default:
			break;
		}
	}

	@Override
	public final void onLeave() {
	}

	/**
	 * The back key leaves from the intro and result screens and pauses from the running and pause
	 * states. It is ignored while the ready screen shows.
	 */
	@Override
	public final void onBackPressed() {
		// Handle state change
		if (state == 0) {
			Assets.playSound(Assets.clickSound);
			// Return to stage selection
			game.setState(new StageSelectScreen(game));
		}
		else if (state == 4) {
			// Return to menu
			Assets.playSound(Assets.clickSound);
			// Saves the results first only when the level was passed, using the same test as the
			// next button.
			if (maxWrongTaps<0 || maxWrongTaps>0 && wrongTapCount<maxWrongTaps) {
			   // Save game data
			   Settings.updateHighScore(stage,level,score,missedCount,wrongTapCount,bonusScore);
			   Settings.saveSettings();
			}
			
			// Calculate total score
			MainGame.totalScore = 0;
			int i;
			int lastIndex = 0;
			// Same stored-best total and one-based last stage index as the pause menu's quit path,
			// reported before leaving.
			for (i=0; i<Settings.stageCount; i++) {
				for (int j=0; j<Settings.stages[i].levelCount; j++) {
					if (Settings.stages[i].levels[j].bestWrongTaps>=0) {					  
						MainGame.totalScore += Settings.stages[i].levels[j].bestScore;
						MainGame.totalScore += Settings.stages[i].levels[j].bestBonus;
						lastIndex = i;
					}
				}
			}
			game.reportScores(lastIndex + 1, MainGame.totalScore);
			
			// Save game data
			Settings.updateHighScore(stage,level,score,missedCount,wrongTapCount,bonusScore);
			Settings.saveSettings();
			game.setState(new MenuScreen(game));
			// The interstitial ad is requested after the menu screen has been set.
			game.showInterstitialAd();
			
		} else if (state != 1) {
			// Pause the game
			Assets.playSound(Assets.clickSound);
			// Pausing from the running state shows the pause menu. From the pause menu it only
			// plays the click.
			state = 3;
		}
	}
}
