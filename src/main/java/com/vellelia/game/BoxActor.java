/*
 * Animates a single box that flips over to show a symbol tile, bounces when tapped, breaks into
 * spinning fragments with a puff of smoke, and can jump or slide between spots. update is the
 * per-frame state machine for idling, flipping and breaking, and it returns the state so callers
 * can react. tapFaceUp and tapFaceDown start a bounce that update then plays out. startMove arms a
 * jump that updateJump advances, and updateSlide runs an out-and-back nudge that resetSlide
 * restarts. The constructor and render both need Assets.loadAssets to have run, and render draws
 * with the fixed-function GL10 pipeline.
 */
package com.vellelia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

public final class BoxActor {

    /**
     * Counts idle seconds in state -1; the flip starts only once idleTime passes idleLimit, so at
     * the default of 1000 a box stays idle until a caller lowers the limit or sets state.
     */
    public float idleTime = 0.0f;
    public float idleLimit = 1000.0f;
    /**
     * Taken from the box mesh; only startMove shifts it, by the whole displacement of a jump.
     */
    public BoundingBox bounds = null;
    /**
     * Index into Assets.symbolTextures for the face tile; it must be below Assets.symbolCount.
     */
    public int textureIndex = 0;
    public boolean visible = true;
    private boolean tapped = false;
    private boolean bouncing = false;
    private boolean settling = false;
    private float bounceTime = 0.0f;
    /**
     * bounceOffset is added to z when drawing; bounceTime times the current bounce, and both
     * return to zero when the bounce ends.
     */
    private float bounceOffset = 0.0f;
    private int particleCount = 60;
    private float explodeTime = 0.0f;
    /**
     * States: -1 idle, 0 rising to z = 0, 1 and 2 setting up a flip, 3 turning face up, 4 holding,
     * 5 and 6 turning back, 7 breaking, and 8 broken, which render draws as nothing.
     */
    public int state = -1;
    public final Vector3 position;
    public final Vector3 axis;
    /**
     * Turning rate in degrees per second for states 3 and 6: at 460, a half turn of 180 degrees
     * takes about 0.39 s.
     */
    public float speed = 460.0f;
    private float angle = 0.0f;
    /**
     * Seconds the box stays face up in state 4; currentHold counts down from this value and is
     * refilled on entering state 1 and on leaving state 4.
     */
    public float holdDuration = 0.6f;
    public float currentHold = holdDuration;

    /**
     * Per-fragment break data with particleCount entries, filled once in the constructor; state 7
     * changes positions and angles in place, and startBreak does not reset them.
     */
    private Vector3[] particlePositions;
    private Vector3[] particleAxes;
    private float[] particleAngles;
    private float[] particleSpeeds;
    private Vector3[] particleScales;
    
    public BoxActor() {
        position = new Vector3(0.0f, 0.0f, 0.0f);
        axis = new Vector3(0.0f, 0.0f, 0.0f);
        bounds = Assets.boxMesh.calculateBoundingBox();
        visible = true;
        
        particlePositions = new Vector3[particleCount];
        particleAxes = new Vector3[particleCount];
        particleAngles = new float[particleCount];
        particleSpeeds = new float[particleCount];
        particleScales = new Vector3[particleCount];
        
        for (int i = 0; i < particleCount; i++) {
            // Fragments start within about ±1.4 in x and y and ±0.5 in z of the box centre; state
            // 7 pushes each one outward along this same offset.
            particlePositions[i] = new Vector3((MainGame.random.nextFloat() - 0.5f) * 2.8f, (MainGame.random.nextFloat() - 0.5f) * 2.8f, MainGame.random.nextFloat() - 0.5f);
            particleAxes[i] = new Vector3(MainGame.random.nextFloat(), MainGame.random.nextFloat(), MainGame.random.nextFloat());
            particleAngles[i] = MainGame.random.nextFloat();
            // Spin speeds fall between -0.5 and 0.5, which state 7 scales by 800 to at most 400
            // degrees per second either way; scales range from 0.5 to 1.5 per axis.
            particleSpeeds[i] = MainGame.random.nextFloat() - 0.5f;
            particleScales[i] = new Vector3(MainGame.random.nextFloat() + 0.5f, MainGame.random.nextFloat() + 0.5f, MainGame.random.nextFloat() + 0.5f);
        }
        
        slideState = 0;
        savedPos = new Vector3();
        slideTarget = new Vector3();
        slideVelocity = new Vector3();
    }

    /**
     * Jump phase: 0 at rest, 1 rising, 2 following the curve, 3 lowering; any other value behaves
     * like 0.
     */
    private int phase;
    private float timer;
    private final Vector3 startPos = new Vector3();
    private final Vector3 targetPos = new Vector3();
    private boolean movingLeft;
    private float jumpGap;

    /**
     * Returns 1 when no jump is running or one has just finished, and 0 while moving; call it each
     * frame after startMove until it returns 1.
     */
    public final int updateJump(final float delta) {
        switch (phase) {
            default: {
                return 1;
            }
            case 1: {
                timer -= delta;
                // Rises at 6 units per second until jumpGap above the start; with gap 2 moving
                // left, jumpGap is 3.1, about 0.52 s of rising.
                if (position.z - startPos.z < jumpGap) {
                    position.z += 6.0f * delta;
                    return 0;
                }
                // Both end points are raised by jumpGap so the curve runs at the lifted height,
                // and timer restarts at 0 to serve as the curve parameter.
                startPos.z += jumpGap;
                targetPos.z += jumpGap;
                position.z = startPos.z;
                timer = 0.0f;
                phase = 2;
                break;
            }
            case 2: {
                // Moving left puts the outer control points 60 above the end points in y, and
                // otherwise 60 below, which bends the path to one side.
                float gapSign = 1.0f;
                if (movingLeft) {
                    gapSign = -1.0f;
                }
                // The outer control points also lead in z by a tenth of the z distance between the
                // end points.
                final Vector3 v1 = new Vector3(startPos.x, startPos.y - gapSign * 60.0f, startPos.z + (targetPos.z - startPos.z) * 0.1f);
                final Vector3 v2 = new Vector3(targetPos.x, targetPos.y - gapSign * 60.0f, targetPos.z + (targetPos.z - startPos.z) * 0.1f);
                timer += delta;
                // Catmull-Rom segment through control points v1, startPos, targetPos and v2: t = 0
                // gives startPos and t = 1 gives targetPos, so the curve takes one second.
                final float t = timer;
                position.x = (startPos.x * 2.0f + (targetPos.x - v1.x) * t + (v1.x * 2.0f - startPos.x * 5.0f + targetPos.x * 4.0f - v2.x) * t * t + (v2.x - targetPos.x * 3.0f + startPos.x * 3.0f - v1.x) * t * t * t) * 0.5f;
                position.y = (startPos.y * 2.0f + (targetPos.y - v1.y) * t + (v1.y * 2.0f - startPos.y * 5.0f + targetPos.y * 4.0f - v2.y) * t * t + (v2.y - targetPos.y * 3.0f + startPos.y * 3.0f - v1.y) * t * t * t) * 0.5f;
                position.z = (startPos.z * 2.0f + (targetPos.z - v1.z) * t + (v1.z * 2.0f - startPos.z * 5.0f + targetPos.z * 4.0f - v2.z) * t * t + (v2.z - targetPos.z * 3.0f + startPos.z * 3.0f - v1.z) * t * t * t) * 0.5f;
                // The last step can pass t = 1, so the position is snapped to the target.
                if (timer >= 1.0f) {
                    position.x = targetPos.x;
                    position.y = targetPos.y;
                    position.z = targetPos.z;
                    phase = 3;
                    return 0;
                }
                return 0;
            }
            case 3: {
                // Lowers at 6 units per second to targetPos.z minus jumpGap, which is the z passed
                // to startMove.
                if (position.z > targetPos.z - jumpGap) {
                    position.z -= 6.0f * delta;
                    return 0;
                }
                position.z = targetPos.z - jumpGap;
                phase = 0;
                return 1;
            }
        }
        return 0;
    }
    
    private int slideState;
    private final Vector3 savedPos;
    private final Vector3 slideTarget;
    private final Vector3 slideVelocity;
    private float slideTime;

    /**
     * Returns 1 only in state 4, after a finished run, and 0 otherwise; direction is the z
     * distance of the nudge.
     */
    public final int updateSlide(final float delta, final int direction) {
        switch (slideState) {
            default: {
                return 0;
            }
            case 4: {
                return 1;
            }
            // Waits one call before capturing the position.
            case 0: {
                slideState = 1;
                return 0;
            }
            case 1: {
                slideTime = 0.0f;
                savedPos.x = position.x;
                savedPos.y = position.y;
                savedPos.z = position.z;
                // Heads toward x = 0 and y = 0 while moving direction units in z; the velocity is
                // twice the distance, so 0.5 s covers it. From (10, -4, 0) with direction 1, the
                // velocity is (-20, 8, 2).
                slideTarget.x = 0.0f;
                slideTarget.y = 0.0f;
                slideTarget.z = position.z + direction;
                slideVelocity.x = (slideTarget.x - position.x) * 2.0f;
                slideVelocity.y = (slideTarget.y - position.y) * 2.0f;
                slideVelocity.z = (slideTarget.z - position.z) * 2.0f;
                slideState = 2;
                return 0;
            }
            case 2: {
                position.x += slideVelocity.x * delta;
                position.y += slideVelocity.y * delta;
                position.z += slideVelocity.z * delta;
                // Stops once slideTime passes 0.5, so the last step can carry slightly past the
                // target; state 3 then retraces at the same velocity.
                if ((slideTime += delta) > 0.5f) {
                    slideTime = 0.0f;
                    slideState = 3;
                    return 0;
                }
                return 0;
            }
            case 3: {
                position.x -= slideVelocity.x * delta;
                position.y -= slideVelocity.y * delta;
                position.z -= slideVelocity.z * delta;
                // Snapping to savedPos removes any drift left by uneven frame times.
                if ((slideTime += delta) > 0.5f) {
                    position.x = savedPos.x;
                    position.y = savedPos.y;
                    position.z = savedPos.z;
                    slideTime = 0.0f;
                    slideState = 4;
                    return 0;
                }
                return 0;
            }
        }
    }

    /**
     * Arms a jump from the current position to (x, y, z); gap plus one, and another 0.1 when
     * moving left, becomes the lift height. bounds moves by the full displacement at once, so hit
     * tests see the destination while the box is still in motion.
     */
    public final void startMove(final float x, final float y, final float z, final boolean left, final int gap) {
        phase = 1;
        timer = 0.1f;
        movingLeft = left;
        jumpGap = gap + 1.0f;
        if (left) {
            jumpGap += 0.1f;
        }
        startPos.x = position.x;
        startPos.y = position.y;
        startPos.z = position.z;
        targetPos.x = x;
        targetPos.y = y;
        targetPos.z = z;
        bounds.min.x += targetPos.x - startPos.x;
        bounds.min.y += targetPos.y - startPos.y;
        bounds.min.z += targetPos.z - startPos.z;
        bounds.max.x += targetPos.x - startPos.x;
        bounds.max.y += targetPos.y - startPos.y;
        bounds.max.z += targetPos.z - startPos.z;
    }

    /**
     * Always starts the bounce. Returns true and marks the box tapped only in states 3 to 6 once
     * angle is at least 90, which is at least half turned.
     */
    public final boolean tapFaceUp() {
        bouncing = true;
        settling = true;
        if (state >= 3 && state <= 6 && angle >= 90.0f) {
            tapped = true;
            settling = false;
            return true;
        }
        return false;
    }

    /**
     * Advances by delta seconds and returns the state after the step; states 1, 2 and 5 each last
     * a single call.
     */
    public final int update(final float delta) {
        switch (state) {
            default: {
                break;
            }
            case -1: {
                tapped = false;
                idleTime += delta;
                if (idleTime > idleLimit) {
                    idleTime = 0.0f;
                    state = 1;
                    break;
                }
                break;
            }
            case 0: {
                // Rises at 30 units per second and clamps at z = 0 before idling.
                position.z += 30.0f * delta;
                if (position.z >= 0.0f) {
                    position.z = 0.0f;
                    state = -1;
                    break;
                }
                break;
            }
            case 1: {
                visible = true;
                axis.x = 1.0f;
                axis.y = 0.0f;
                axis.z = 0.0f;
                currentHold = holdDuration;
                state = 2;
                break;
            }
            case 2: {
                state = 3;
                break;
            }
            case 3: {
                angle += speed * delta;
                if (angle >= 180.0f) {
                    angle = 180.0f;
                    state = 4;
                    break;
                }
                break;
            }
            case 4: {
                if ((currentHold -= delta) <= 0.0f) {
                    currentHold = holdDuration;
                    state = 5;
                    break;
                }
                break;
            }
            case 5: {
                state = 6;
                break;
            }
            case 6: {
                angle -= speed * delta;
                // Back at 0, the idle clock and its limit are reset, so the box stays face down
                // until the limit is lowered again.
                if (angle <= 0.0f) {
                    angle = 0.0f;
                    idleTime = 0.0f;
                    idleLimit = 1000.0f;
                    state = -1;
                    break;
                }
                break;
            }
            case 7: {
                // Elapsed break time drives three stages: up to 0.4 s the fragments spread and
                // sink slowly, up to 1.0 s they sink five times faster, and after that the state
                // becomes 8.
                explodeTime += delta;
                for (int i = 0; i < particleCount; ++i) {
                    particleAngles[i] += 800.0f * particleSpeeds[i] * delta;
                    if (explodeTime <= 0.4f) {
                        // Each call adds 8 percent of the current offset times (1 - explodeTime),
                        // so the push weakens over time and is applied per call, not per second.
                        particlePositions[i].x += particlePositions[i].x * 0.08 * (1.0f - explodeTime);
                        particlePositions[i].y += particlePositions[i].y * 0.08f * (1.0f - explodeTime);
                        particlePositions[i].z += particlePositions[i].z * 0.08f * (1.0f - explodeTime);
                        particlePositions[i].y -= 0.2f * explodeTime;
                    }
                    else if (explodeTime <= 1.0f) {
                        particlePositions[i].x += particlePositions[i].x * 0.08f * (1.0f - explodeTime);
                        particlePositions[i].y += particlePositions[i].y * 0.08f * (1.0f - explodeTime);
                        particlePositions[i].z += particlePositions[i].z * 0.08f * (1.0f - explodeTime);
                        particlePositions[i].y -= 1.0f * explodeTime;
                    }
                    else {
                        state = 8;
                    }
                }
                break;
            }
        }
        // The bounce runs alongside every state. While bounceTime is at most 0.15, each call
        // lowers the offset by bounceTime * 15; after that it climbs by the same rule, clamps at
        // 0, and ends once 0.6 s have passed. With delta 0.1 it dips to -1.5, then climbs by 3 and
        // is clamped to 0.
        if (bouncing) {
            if ((bounceTime += delta) <= 0.15f) {
                bounceOffset -= bounceTime * 15.0f;
            }
            else {
                bounceOffset += bounceTime * 15.0f;
                if (bounceOffset > 0.0f) {
                    bounceOffset = 0.0f;
                }
                if (bounceTime > 0.6f) {
                    bounceOffset = (bounceTime = 0.0f);
                    bouncing = false;
                    settling = false;
                }
            }
        }
        return state;
    }

    /**
     * Starts the bounce and returns true only when angle is exactly 0, fully face down; unlike
     * tapFaceUp, it never sets tapped.
     */
    public final boolean tapFaceDown() {
        bouncing = true;
        settling = true;
        if (angle == 0.0f) {
            settling = false;
            return true;
        }
        return false;
    }

    /**
     * Switches to the fragment animation, which update ends in state 8 a little after one second.
     */
    public final void startBreak() {
        state = 7;
        explodeTime = 0.0f;
    }

    public final boolean isTapped() {
        return tapped;
    }

    /**
     * True when no jump is in progress, including before the first startMove.
     */
    public final boolean isAtRest() {
        return phase == 0;
    }

    /**
     * Re-arms updateSlide to capture the current position and run again; otherwise state 4 keeps
     * returning 1.
     */
    public final void resetSlide() {
        slideState = 1;
    }

    public final void render() {
        final GL10 gl = Gdx.graphics.getGL10();
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glDepthMask(true);
        gl.glDepthFunc(GL10.GL_LESS);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        Assets.boxTexture.bind();
        gl.glPushMatrix();
        // bounceOffset moves the whole box along z during a tap bounce.
        gl.glTranslatef(position.x, position.y, position.z + bounceOffset);
        // State 8 draws nothing between the push and the pop.
        if (state == 7 || state == 8) {
            if (state == 7) {
                // Fragments reuse the box texture bound above; each is translated, scaled and then
                // spun about its own axis, relative to the box.
                for (int i = 0; i < particleCount; ++i) {
                    gl.glPushMatrix();
                    gl.glTranslatef(particlePositions[i].x, particlePositions[i].y, particlePositions[i].z);
                    gl.glScalef(particleScales[i].x, particleScales[i].y, particleScales[i].z);
                    gl.glRotatef(particleAngles[i], particleAxes[i].x, particleAxes[i].y, particleAxes[i].z);
                    Assets.stoneMesh.render(GL10.GL_TRIANGLES);
                    gl.glPopMatrix();
                }
                if (explodeTime <= 0.5f) {
                    // Blending is turned on and depth testing and writes are turned off, so the
                    // smoke neither hides the fragments nor is hidden by them.
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glDisable(GL10.GL_DEPTH_TEST);
                    gl.glDepthMask(false);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
                    Assets.smokeTexture.bind();
                    gl.glPushMatrix();
                    // Draws one four-vertex frame as a triangle fan, where the fragments start.
                    // The frame is floor(explodeTime / 0.5 * 12): explodeTime 0.2 gives frame 4,
                    // which is vertices 16 to 19.
                    Assets.smokeMesh.render(GL10.GL_TRIANGLE_FAN, (int)(explodeTime / 0.5f * 12.0f) * 4, 4);
                    gl.glPopMatrix();
                    // Restores replace blending and the depth state for later draws.
                    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
                    gl.glDepthMask(true);
                    gl.glEnable(GL10.GL_DEPTH_TEST);
                    gl.glDisable(GL10.GL_BLEND);
                }
            }
        }
        else {
            // The tile is drawn under the same rotation as the box, so the symbol turns with it.
            gl.glRotatef(angle, axis.x, axis.y, axis.z);
            Assets.boxMesh.render(GL10.GL_TRIANGLES);
            Assets.symbolTextures[textureIndex].bind();
            Assets.tileMesh.render(GL10.GL_TRIANGLES);
        }
        gl.glPopMatrix();
    }
}
