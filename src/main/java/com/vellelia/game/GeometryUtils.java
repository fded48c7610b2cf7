/*
 * Static helpers: an edge-inclusive point-in-rectangle test, and a split of a double into its
 * truncated whole part and remainder.
 */
package com.vellelia.game;

import com.badlogic.gdx.math.Rectangle;

public final class GeometryUtils {

    public static boolean containsPoint(Rectangle rectangle, float x, float y) {
        return (x >= rectangle.x && x <= rectangle.x + rectangle.width && y >= rectangle.y && y <= rectangle.y + rectangle.height);
    }

    public static double[] splitIntegerFraction(final double value) {
        double[] result = new double[2];
        // The int cast truncates toward zero: -2.7 gives -2.0 and -0.7.
        result[0] = (double) (int) value;
        result[1] = value - result[0];
        return result;
    }
}
