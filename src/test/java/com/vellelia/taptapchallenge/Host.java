/*
 * start clears the preference cache in Settings, restarts the local file server and builds
 * MainActivity, then the constructor plays the GL thread's surface callbacks so the game lays
 * itself out at 480 x 800. Every input helper ends with frame, which paces drawing, runs what the
 * activity posted to the main looper, then collects the URIs of started activities into links and
 * the titles of new dialogs into dialogs. Tests read the game's private fields through field, and
 * describe turns the current screen into one line, emptying links and dialogs so each line reports
 * only what came since the last.
 */
package com.vellelia.taptapchallenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector3;
import com.sun.net.httpserver.HttpServer;
import com.vellelia.game.BoxActor;
import com.vellelia.game.GameState;
import com.vellelia.game.LevelScreen;
import com.vellelia.game.MainGame;
import com.vellelia.game.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Assume;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import renderer.NullGL;
import server.FileServer;

/**
 * The host's part, as Android's GL thread and touch screen would play it: builds and resumes
 * MainActivity, hands libGDX's graphics the stand-in GL, draws a frame about 60 times a second and
 * idles the main looper between frames. Touches go to the game view, the back key to the activity.
 */
final class Host {

    /**
     * Relative to the working directory the tests run in.
     */
    static final Path SERVER_FILES = Paths.get("stubs/server/files");

    final MainActivity activity;
    final AndroidGraphics graphics;
    final View gameView;
    final GL10 gl = NullGL.create();
    final List<String> links = new ArrayList<>();
    final List<String> dialogs = new ArrayList<>();
    /**
     * Index into ShadowDialog's shown list, which keeps dialogs from earlier hosts too.
     */
    private int dialogsSeen;
    /**
     * The System.nanoTime at which the next frame may be drawn.
     */
    private long nextFrame;

    /**
     * Static so that only one server runs: a new start stops the previous one first.
     */
    private static HttpServer server;

    /** Starts the server stand-in on the given folder, then MainActivity, then the game. */
    static Host start(Path serverFiles) throws Exception {
        // A false assumption skips the test rather than failing it on other architectures.
        Assume.assumeTrue("libGDX 0.9.9 ships its natives for x86 and x86_64 only: the game cannot run on "
                + System.getProperty("os.arch"), System.getProperty("os.arch").matches("amd64|x86.*|i[3-6]86"));
        if (server != null) server.stop(0);
        server = FileServer.start(serverFiles.toAbsolutePath());
        // Settings keeps the preferences of an earlier activity in a static field.
        Field preferences = Settings.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        // Cleared so the new activity loads its settings from SharedPreferences again.
        preferences.set(null, null);
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        // setup() creates, starts and resumes the activity, which sets Gdx.graphics that the
        // constructor reads.
        Host host = new Host(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Dialogs shown before this host started are left out of its list.
        host.dialogsSeen = dialogsBefore;
        return host;
    }

    static Host start() throws Exception {
        return start(SERVER_FILES);
    }

    private Host(MainActivity activity) {
        this.activity = activity;
        graphics = (AndroidGraphics) Gdx.graphics;
        gameView = graphics.getView();
        // Created, then sized, as a GL thread would do before the first draw.
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 480, 800);
        nextFrame = System.nanoTime();
    }

    void frame() {
        long wait = nextFrame - System.nanoTime();
        if (wait > 0) sleep(wait / 1000000);
        // The next deadline is max(deadline, now - period) + period with a period of about 1/60 s,
        // so a frame drawn late is not followed by a burst of catch-up frames.
        nextFrame = Math.max(nextFrame, System.nanoTime() - 16666667) + 16666667;
        graphics.onDrawFrame(gl);
        // Runs what was posted to the main thread, such as banner visibility, dialogs and started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            links.add(String.valueOf(intent.getData()));
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            dialogs.add(String.valueOf(shadowOf((AlertDialog) shown.get(dialogsSeen)).getTitle()));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    void waitSeconds(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        // Draws at least one frame, even for 0 seconds.
        do frame(); while (System.nanoTime() < end);
    }

    /** Game time passing faster than real time: the screen's own update in 0.05 s steps, then a frame. */
    void advance(double seconds) {
        // Runs ceil(seconds / 0.05) updates: 0.1 s gives two.
        for (int i = 0; i < seconds / 0.05; i++) screen().update(0.05f);
        frame();
    }

    LevelScreen level() {
        return (LevelScreen) screen();
    }

    BoxActor[] tiles() {
        return (BoxActor[]) field(screen(), "tiles");
    }

    /** A tap at x, y of the game's camera space (480 x 800, y up). */
    void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Android's touch y starts at the top, so 800 - y turns the game's y-up coordinate into a
        // touch position.
        gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 800 - y, 0));
        frame();
        // Down and up 50 ms apart, with a frame after each so the game sees both.
        gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 800 - y, 0));
        frame();
    }

    /** A tap where tile n (from 1) of the running level shows. */
    void tapTile(int n) {
        BoxActor tile = tiles()[n - 1];
        Vector3 point = new Vector3(tile.position);
        // Projects the tile's position in the level through the game's camera to the window
        // coordinates tap takes.
        MainGame.perspectiveCamera.project(point);
        tap(point.x, point.y);
    }

    void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
    }

    void answer(boolean yes) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        frame();
    }

    GameState screen() {
        // The screen the game shows is kept in its private state field.
        return (GameState) field(activity.game, "state");
    }

    /** What the action prints, the stand-ins' lines among it. */
    static String printed(Callable<?> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, so every printed line reaches the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.call();
        } finally {
            // Restored in finally, so a failing action leaves System.out as it was.
            System.setOut(out);
        }
        return buffer.toString();
    }

    static Object field(Object owner, String name) {
        try {
            // Looks only at the runtime class; reflection failures become IllegalStateException.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one step of the start command's language and returns what a player would see. */
    String step(String step) {
        // Split on runs of whitespace, so "tap 240 400" gives three words.
        String[] words = step.trim().split("\\s+");
        switch (words[0]) {
            case "tap": tap(Float.parseFloat(words[1]), Float.parseFloat(words[2])); break;
            case "tile": tapTile(Integer.parseInt(words[1])); break;
            case "back": back(); break;
            case "wait": waitSeconds(Double.parseDouble(words[1])); break;
            case "yes": answer(true); break;
            case "no": answer(false); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        return describe();
    }

    String describe() {
        GameState screen = screen();
        StringBuilder line = new StringBuilder(screen.getClass().getSimpleName());
        if (screen instanceof LevelScreen) {
            line.append(' ').append(level((LevelScreen) screen));
        }
        if (!links.isEmpty()) line.append(" | links ").append(links);
        if (!dialogs.isEmpty()) line.append(" | dialogs ").append(dialogs);
        // Cleared here, so the next line shows only what came after this one.
        links.clear();
        dialogs.clear();
        line.append(" | banner ").append(activity.bannerAd.getVisibility() == View.VISIBLE ? "shown" : "hidden");
        if (activity.isFinishing()) line.append(" | activity finishing");
        return line.toString();
    }

    private static String level(LevelScreen level) {
        int needed = 0;
        for (int count : (int[]) field(level, "targetCounts")) needed += count;
        StringBuilder tiles = new StringBuilder();
        for (BoxActor tile : (BoxActor[]) field(level, "tiles")) {
            tiles.append(tiles.length() == 0 ? "" : " ");
            // State 7 and above is drawn as x, states 3 to 6 as the tile's symbol index, and
            // anything else as -.
            if (tile.state >= 7) tiles.append('x');
            else if (tile.state >= 3 && tile.state <= 6) tiles.append(tile.textureIndex);
            else tiles.append('-');
        }
        // Stage and level are printed counting from 1.
        return String.format("%d-%d mode %d state %d score %d found %d/%d wrong %d missed %d tiles [%s]",
                (Integer) field(level, "stage") + 1, (Integer) field(level, "level") + 1, field(level, "mode"),
                field(level, "state"), field(level, "score"), field(level, "foundCount"), needed,
                field(level, "wrongTapCount"), field(level, "missedCount"), tiles);
    }
}
