/*
 * Holds app-wide static lists of font asset paths and preset color palettes, filled once by the
 * static initializer when the class is first loaded. The lists are public, mutable and shared, so
 * every reader sees the same instances, including any entries other code adds or removes at
 * runtime.
 */
package com.thl.waterframe;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorConfig {
    /**
     * Nine colors built with Color.rgb, so each int is fully opaque; white and black come first,
     * as in colorColors2.
     */
    public static List<Integer> colorColors1 = new ArrayList<>();
    /**
     * Fourteen opaque Color.rgb values, starting with white, black and two greys before the
     * brighter hues.
     */
    public static List<Integer> colorColors2 = new ArrayList<>();
    /**
     * Fourteen colors parsed from hex strings, kept separate from the two rgb palettes.
     */
    public static List<Integer> colorColors = new ArrayList<>();
    /**
     * Font paths relative to the app's assets folder, each under "fonts/"; entries are addressed
     * only by their position in the list.
     */
    public static List<String> textStyles = new ArrayList<>();
    static {
        //字体
        textStyles.add("fonts/站酷小薇LOGO体.otf");
        textStyles.add("fonts/站酷庆科黄油体.ttf");
        textStyles.add("fonts/站酷文艺体.ttf");
        textStyles.add("fonts/站酷酷黑体.ttf");
        colorColors2.add(Color.rgb(255, 255, 255));
        colorColors2.add(Color.rgb(0, 0, 0));
        colorColors2.add(Color.rgb(102, 102, 102));
        colorColors2.add(Color.rgb(153, 153, 153));
        colorColors2.add(Color.rgb(255, 97, 137));
        colorColors2.add(Color.rgb(255, 116, 98));
        colorColors2.add(Color.rgb(255, 207, 59));
        colorColors2.add(Color.rgb(255, 122, 41));
        colorColors2.add(Color.rgb(124, 255, 142));
        colorColors2.add(Color.rgb(114, 248, 193));
        colorColors2.add(Color.rgb(77, 209, 255));
        colorColors2.add(Color.rgb(96, 70, 255));
        colorColors2.add(Color.rgb(249, 87, 255));
        colorColors2.add(Color.rgb(143, 99, 254));

        colorColors1.add(Color.rgb(255, 255, 255));
        colorColors1.add(Color.rgb(0,0,0));
        colorColors1.add(Color.rgb(252,141,141));
        colorColors1.add(Color.rgb(254,252,69));
        colorColors1.add(Color.rgb(162,119,248));
        colorColors1.add(Color.rgb(116,240,148));
        colorColors1.add(Color.rgb(255,166,79));
        colorColors1.add(Color.rgb(255,51,51));
        colorColors1.add(Color.rgb(253,169,196));

        // Color.parseColor reads "#RRGGBB" as fully opaque and throws IllegalArgumentException on
        // a malformed string, which here would surface as a failure of class initialization.
        colorColors.add(Color.parseColor("#FFFFFF"));
        colorColors.add(Color.parseColor("#2B2B2B"));
        colorColors.add(Color.parseColor("#666666"));
        colorColors.add(Color.parseColor("#999999"));
        colorColors.add(Color.parseColor("#E45358"));
        colorColors.add(Color.parseColor("#FF7462"));
        colorColors.add(Color.parseColor("#FF6177"));
        colorColors.add(Color.parseColor("#FFAA44"));
        colorColors.add(Color.parseColor("#7CFF8E"));
        colorColors.add(Color.parseColor("#72F8C1"));
        colorColors.add(Color.parseColor("#72F8C1"));
        colorColors.add(Color.parseColor("#6046FF"));
        colorColors.add(Color.parseColor("#6046FF"));
        colorColors.add(Color.parseColor("#8F63FE"));
    }
}
