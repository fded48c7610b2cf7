/*
 * Checks BoxActor only through what it returns and exposes: update's state numbers over a flip
 * cycle and a break, updateJump and updateSlide returning 0 until they finish, and bounds and
 * position after a move. The last test swaps in a recording GL10 to see which smoke frame render
 * draws. Host.start() runs before every test, so the Gdx globals and loaded meshes are in place
 * before a fresh tile is built.
 */
package com.vellelia.taptapchallenge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector3;
import com.vellelia.game.BoxActor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BoxActor's flip, jump, slide and break, on the meshes the game loads at its start. */
@RunWith(RobolectricTestRunner.class)
public class TileRulesTest {

    private BoxActor tile;

    @Before
    public void setUp() throws Exception {
        Host.start();
        tile = new BoxActor();
    }

    @Test
    public void flipTurnsShowsHoldsAndTurnsBack() {
        // With idleLimit 0.5, 0.4 s keeps the tile at -1. The next 0.2 s brings it to 0.6 s and
        // state 1, and each 0.01 s step then advances it to 2 and 3.
        tile.idleLimit = 0.5f;
        assertEquals(-1, tile.update(0.4f));
        assertEquals(1, tile.update(0.2f));
        assertEquals(2, tile.update(0.01f));
        assertEquals(3, tile.update(0.01f));
        // In state 3 a face-up tap is refused until a further 0.2 s has passed, then accepted.
        // Once the tile is tapped, a face-down tap is refused.
        assertFalse(tile.tapFaceUp());
        assertEquals(3, tile.update(0.2f));
        assertTrue(tile.tapFaceUp());
        assertTrue(tile.isTapped());
        assertFalse(tile.tapFaceDown());
        // State 4 lasts through 0.2 s plus holdDuration - 0.1 s, and the next 0.2 s gives 5; 6
        // follows at once and holds for 0.2 s before the tile returns to -1.
        assertEquals(4, tile.update(0.2f));
        assertEquals(4, tile.update(tile.holdDuration - 0.1f));
        assertEquals(5, tile.update(0.2f));
        assertEquals(6, tile.update(0.01f));
        assertEquals(6, tile.update(0.2f));
        assertEquals(-1, tile.update(0.2f));
        // After the cycle idleLimit reads 1000. A face-down tap is then accepted, and one update
        // later isTapped is false.
        assertEquals(1000f, tile.idleLimit, 0);
        assertTrue(tile.tapFaceDown());
        tile.update(0.01f);
        assertFalse(tile.isTapped());
    }

    @Test
    public void jumpArrivesAtItsTargetWithItsBounds() {
        // A copy is needed because startMove shifts bounds.min by the full move (3, -2) at once,
        // before any frame, while position only gets there through updateJump.
        Vector3 min = new Vector3(tile.bounds.min);
        tile.startMove(3, -2, 0, true, 0);
        assertFalse(tile.isAtRest());
        assertEquals(3, tile.bounds.min.x - min.x, 1e-5);
        assertEquals(-2, tile.bounds.min.y - min.y, 1e-5);
        int frames = 0;
        while (tile.updateJump(0.02f) == 0) frames++;
        assertTrue(frames > 50);
        assertTrue(tile.isAtRest());
        assertEquals(3, tile.position.x, 1e-5);
        assertEquals(-2, tile.position.y, 1e-5);
        // z is held only to within 0.1, looser than x and y.
        assertEquals(0, tile.position.z, 0.1);
    }

    @Test
    public void slideGoesOutAndComesBackToItsPlace() {
        tile.position.set(2, 1, 0);
        // The final equality shows resetSlide keeps (2, 1, 0) as the place to return to. The first
        // 0.02 s returns 0, and 0.25 s more moves x below 2 and z above 0.
        tile.resetSlide();
        assertEquals(0, tile.updateSlide(0.02f, 3));
        tile.updateSlide(0.25f, 3);
        assertTrue(tile.position.x < 2 && tile.position.z > 0);
        // Steps until updateSlide returns nonzero; the tile must then sit exactly at (2, 1, 0),
        // and a further call still returns 1.
        while (tile.updateSlide(0.05f, 3) == 0) { }
        assertEquals(new Vector3(2, 1, 0), tile.position);
        assertEquals(1, tile.updateSlide(0.05f, 3));
    }

    @Test
    public void breakEndsBrokenAfterASecond() {
        tile.startBreak();
        // Breaking is state 7: 0.5 + 0.45 = 0.95 s is still 7, 1.05 s gives 8, and 8 then holds.
        assertEquals(7, tile.update(0.5f));
        assertEquals(7, tile.update(0.45f));
        assertEquals(8, tile.update(0.1f));
        assertEquals(8, tile.update(0.1f));
    }

    @Test
    public void breakDrawsTheSmokeFrameOfItsOwnTimeWhereTheBoxIs() throws Exception {
        tile.position.set(3, -2, 0);
        tile.startBreak();
        tile.update(0.2f);
        // One smoke frame, a four-vertex fan: 0.2 s of the 0.5 s smoke is frame 4, vertices 16 to 19.
        assertArrayEquals(new float[] {3, -2, 0, 16, 4}, fansDrawn().get(0), 1e-5f);
    }

    /** Renders the tile through a GL10 that follows the translations, and lists each fan's place, first vertex and count. */
    private List<float[]> fansDrawn() throws Exception {
        GL10 gl = Gdx.gl10;
        Deque<Vector3> matrices = new ArrayDeque<>();
        // The bottom entry is the origin. Each push copies the top, so a pop restores the
        // enclosing translation, as GL's matrix stack does, here for translations only.
        matrices.push(new Vector3());
        List<float[]> fans = new ArrayList<>();
        GL10 following = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glPushMatrix")) matrices.push(new Vector3(matrices.peek()));
                    if (name.equals("glPopMatrix")) matrices.pop();
                    if (name.equals("glTranslatef")) matrices.peek().add((Float) args[0], (Float) args[1], (Float) args[2]);
                    // Only triangle fans are recorded, each with the top translation and
                    // glDrawArrays' first and count arguments.
                    if (name.equals("glDrawArrays") && (Integer) args[0] == GL10.GL_TRIANGLE_FAN) {
                        Vector3 at = matrices.peek();
                        fans.add(new float[] {at.x, at.y, at.z, (Integer) args[1], (Integer) args[2]});
                    }
                    // Every call still goes on to the GL that was current, so render runs as it
                    // would without the recorder.
                    return method.invoke(gl, args);
                });
        // Both the private gl10 field of Gdx.graphics and Gdx.gl10 are replaced, so render reaches
        // the recorder by either route. This requires Gdx.graphics to be an AndroidGraphics, or
        // set throws. The finally puts both back for later tests.
        Field graphicsGL = AndroidGraphics.class.getDeclaredField("gl10");
        graphicsGL.setAccessible(true);
        graphicsGL.set(Gdx.graphics, following);
        Gdx.gl10 = following;
        try {
            tile.render();
        } finally {
            graphicsGL.set(Gdx.graphics, gl);
            Gdx.gl10 = gl;
        }
        return fans;
    }
}
