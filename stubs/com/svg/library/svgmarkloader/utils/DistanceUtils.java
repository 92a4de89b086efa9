// Stand-in for svgmarkloader's DistanceUtils: length of a move.
package com.svg.library.svgmarkloader.utils;

public class DistanceUtils {
    public static float distance(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
