/*
 * Loads the textures, regions, meshes, font and sounds the game uses into public static fields,
 * which other classes then read directly after one call to loadAssets. loadAssets needs a live
 * graphics context and must run before anything reads these fields; BoxActor's constructor, for
 * example, needs boxMesh to compute its bounds. The number of symbol textures depends on
 * MainGame.debugMode at load time. The class also holds fixed share and rate link strings, the hit
 * rectangles for several buttons, and playSound, which plays a sound only when sound is enabled in
 * Settings.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.loaders.obj.ObjLoader;
import com.badlogic.gdx.math.Rectangle;

import java.io.InputStream;
import java.util.Formatter;

public final class Assets {

    public static Sound tapSound;
    public static Sound wrongSound;
    public static Sound magicSound;
    public static Rectangle laterButtonBounds;
    public static Rectangle rateButtonBounds;
    public static Rectangle rightIconBounds;
    public static Rectangle leftIconBounds;
    public static int backgroundCount;
    public static Texture[] backgroundTextures;
    public static TextureRegion[] backgroundRegions;
    public static Texture gameTexture;
    public static TextureRegion panelRegion;
    public static TextureRegion labelRegion;
    public static TextureRegion subtitleRegion;
    public static TextureRegion soundOnRegion;
    public static TextureRegion soundOffRegion;
    public static TextureRegion bannerRegion;
    public static TextureRegion smallIconRegion;
    public static TextureRegion counterBackgroundRegion;
    public static TextureRegion markerRegion;
    public static TextureRegion wrongTapMarkerRegion;
    public static TextureRegion unlockedStageRegion;
    public static TextureRegion lockedStageRegion;
    public static int symbolCount;
    public static Texture[] symbolTextures;
    public static Texture boxTexture;
    public static Mesh boxMesh;
    public static Mesh tileMesh;
    public static Mesh stoneMesh;
    public static Texture smokeTexture;
    public static Mesh smokeMesh;
    public static BitmapFont font;
    public static Sound clickSound;

    public static String portalParameter = "&portal=Amazon";
    public static String tweetUrl = "http://www.sharehost.example/android/sharer.php?gID=3&shareID=Tweeter";
    public static String facebookUrl = "http://www.sharehost.example/android/sharer.php?gID=3&shareID=Facebook";
    public static String rateUrl = "http://www.sharehost.example/android/sharer.php?gID=3&shareID=Rate";

    /**
     * Reads from the internal asset folder with the default pixel format and no mipmaps, unlike
     * the symbol and box textures.
     */
    private static Texture loadTexture(final String fileName) {
        return new Texture(Gdx.files.internal(fileName));
    }

    public static void loadAssets() {
        // Each of the four backgrounds uses repeat wrapping on both axes and exposes a 512-by-853
        // region from its top-left corner; both arrays must keep backgroundCount entries.
        backgroundCount = 4;
        backgroundTextures = new Texture[backgroundCount];
        backgroundTextures[0] = loadTexture("data/main-background-01.png");
        backgroundTextures[1] = loadTexture("data/main-background-02.png");
        backgroundTextures[2] = loadTexture("data/main-background-03.png");
        backgroundTextures[3] = loadTexture("data/main-background-04.png");
        backgroundTextures[0].setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        backgroundTextures[1].setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        backgroundTextures[2].setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        backgroundTextures[3].setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        backgroundRegions = new TextureRegion[backgroundCount];
        backgroundRegions[0] = new TextureRegion(backgroundTextures[0], 0, 0, 512, 853);
        backgroundRegions[1] = new TextureRegion(backgroundTextures[1], 0, 0, 512, 853);
        backgroundRegions[2] = new TextureRegion(backgroundTextures[2], 0, 0, 512, 853);
        backgroundRegions[3] = new TextureRegion(backgroundTextures[3], 0, 0, 512, 853);
        
        // Debug mode loads 14 symbol textures instead of 10, so any textureIndex used later must
        // stay below the symbolCount chosen here.
        if(MainGame.debugMode) {
        	symbolCount = 14;
        } else {
        	symbolCount = 10;
        }
        
        symbolTextures = new Texture[symbolCount];
        for (int i = 0; i < symbolCount; i++) {
            // Zero-pads the index to two digits: i = 3 gives the file data/symbols_03_128x128.png.
            String fmt = new Formatter().format("%02d", i).toString();
            // RGB565 has no alpha channel, and the true flag builds mipmaps, which the MipMap
            // minification filter on the next line relies on.
            symbolTextures[i] = new Texture(Gdx.files.internal("data/symbols_" + fmt + "_128x128.png"), Pixmap.Format.RGB565, true);
            symbolTextures[i].setFilter(TextureFilter.MipMap, TextureFilter.Linear);
            symbolTextures[i].setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        }
        
        boxTexture = new Texture(Gdx.files.internal("data/box-02.png"), Pixmap.Format.RGB565, true);
        boxTexture.setFilter(TextureFilter.MipMap, TextureFilter.Linear);

        // Any exception while reading a model or building the smoke mesh is printed and loading
        // carries on, so fields assigned after the failing step stay unassigned.
        try {
            // Each stream is closed right after its model is parsed and before the next file is
            // opened.
            InputStream modelStream = Gdx.files.internal("data/box.obj").read();
            Assets.boxMesh = ObjLoader.loadObj(modelStream);
            modelStream.close();
            

            modelStream = Gdx.files.internal("data/tile.obj").read();
            Assets.tileMesh = ObjLoader.loadObj(modelStream);
            modelStream.close();
            
            modelStream = Gdx.files.internal("data/stone-01.obj").read();
            Assets.stoneMesh = ObjLoader.loadObj(modelStream);
            modelStream.close();
            
            smokeTexture = new Texture(Gdx.files.internal("data/smoke01.png"), Pixmap.Format.RGBA4444, true);
            smokeTexture.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
            smokeMesh = new Mesh( true, 16 * 3, 0,  // static mesh with 48 vertices (12 quads) and no indices
            		new VertexAttribute(Usage.Position, 3, "a_position"),
            		new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord"));
            // Five floats per vertex, position xyz then texture uv, for 48 vertices: 240 floats,
            // matching the two attributes declared above.
            float smokeVertices[] = new float[16 * 3 * 5];
            int idx = 0;
            // The 12 frames come from a grid of quarter-size cells, 4 columns by 3 rows, taken row
            // by row, so frame k = y * 4 + x. For x = 1 and y = 2 that is frame 9, with u from
            // 0.25 to 0.5 and v from 0.5 to 0.75; v from 0.75 to 1 is never sampled.
            for (int y = 0; y < 3; y++) {
	            for (int x = 0; x < 4; x++) {
		            // Corners go (15,15), (-15,15), (-15,-15), (15,-15), the order a four-vertex
		            // triangle fan needs.
		            smokeVertices[idx++] = 15; smokeVertices[idx++] = 15; smokeVertices[idx++] = 0; 
		            smokeVertices[idx++] = x * 0.25f + 0.25f; smokeVertices[idx++] = y * 0.25f + 0.0f;
		            
		            smokeVertices[idx++] = -15; smokeVertices[idx++] = 15; smokeVertices[idx++] = 0; 
		            smokeVertices[idx++] = x * 0.25f + 0.0f; smokeVertices[idx++] = y * 0.25f + 0.0f;
		            
		            smokeVertices[idx++] = -15; smokeVertices[idx++] = -15; smokeVertices[idx++] = 0; 
		            smokeVertices[idx++] = x * 0.25f + 0.0f; smokeVertices[idx++] = y * 0.25f + 0.25f;
		            
		            smokeVertices[idx++] = 15; smokeVertices[idx++] = -15; smokeVertices[idx++] = 0; 
		            smokeVertices[idx++] = x * 0.25f + 0.25f; smokeVertices[idx++] = y * 0.25f + 0.25f;
	            }
            }
            // Uploads the array into the static mesh; BoxActor.render later draws one four-vertex
            // frame from it.
            smokeMesh.setVertices(smokeVertices);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Atlas for the 2D interface pieces below; each region is x, y, width and height in pixels
        // of this texture, so a change to the image layout means changing these numbers.
        gameTexture = loadTexture("data/game-texture.png");
        gameTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        panelRegion = new TextureRegion(gameTexture, 0, 268, 312, 164);
        labelRegion = new TextureRegion(gameTexture, 0, 0, 198, 38);
        // This region lies inside labelRegion's area (16 to 176 by 4 to 33, within 0 to 198 by 0
        // to 38), so the two read overlapping pixels.
        subtitleRegion = new TextureRegion(gameTexture, 16, 4, 160, 29);
        soundOnRegion = new TextureRegion(gameTexture, 0, 40, 40, 32);
        soundOffRegion = new TextureRegion(gameTexture, 41, 40, 24, 32);
        bannerRegion = new TextureRegion(gameTexture, 0, 458, 480, 54);
        smallIconRegion = new TextureRegion(gameTexture, 496, 496, 16, 16);
        counterBackgroundRegion = new TextureRegion(gameTexture, 496, 472, 16, 16);
        markerRegion = new TextureRegion(gameTexture, 496, 452, 16, 16);
        wrongTapMarkerRegion = new TextureRegion(gameTexture, 430, 186, 74, 74);
        unlockedStageRegion = new TextureRegion(gameTexture, 271, 0, 120, 120);
        lockedStageRegion = new TextureRegion(gameTexture, 391, 0, 119, 119);
        
        // Glyph metrics come from the .fnt file and the page image from the PNG; false leaves the
        // y axis unflipped.
        font = new BitmapFont(Gdx.files.internal("data/candara_512.fnt"), Gdx.files.internal("data/candara_512_00.png"), false);
        font.setColor(0.0f, 0.0f, 0.0f, 0.99f);

        clickSound = Gdx.audio.newSound(Gdx.files.internal("data/onclick1.wav"));
        tapSound = Gdx.audio.newSound(Gdx.files.internal("data/tap.wav"));
        wrongSound = Gdx.audio.newSound(Gdx.files.internal("data/wrong.wav"));
        magicSound = Gdx.audio.newSound(Gdx.files.internal("data/magic-02.wav"));

        // Rectangles are x, y, width, height: laterButtonBounds covers x 24 to 456 and y 170 to
        // 250 when tested with GeometryUtils.containsPoint, which counts the edges as inside.
        Assets.laterButtonBounds = new Rectangle(24.0f, 170.0f, 432.0f, 80.0f);
        Assets.rateButtonBounds = new Rectangle(24.0f, 300.0f, 432.0f, 80.0f);
        // Both icons span y 340 to 412 and start 105 apart in x, leaving a 33-unit gap between
        // them.
        Assets.leftIconBounds = new Rectangle(160.0f, 340.0f, 72.0f, 72.0f);
        Assets.rightIconBounds = new Rectangle(265.0f, 340.0f, 72.0f, 72.0f);
    }

    /**
     * Plays at full volume only when Settings.soundEnabled is set; otherwise the call does
     * nothing, so callers need no check of their own.
     */
    public static void playSound(final Sound sound) {
        if (Settings.soundEnabled) sound.play(1);
    }
}
