/*
 * Holds a fixed palette of opaque ARGB colour ints and helpers for them. The picker array and the
 * named pair lists repeat the same values in the same order: the first 19 array entries match
 * getColorPairs, and White and Black follow as in getExtendedColorPairs. The channel helpers split
 * an int into 0–255 components, and getARGBInt packs them back.
 */
package com.obnenor.prowearcalendar.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Colors {
    /**
     * Holds 28 entries, all with alpha 0xff; the seven after Black have no named pair.
     */
    public static final Integer[] colorsForPicker = {
            /*Red*/0xfff44336, /*Pink*/0xffe91e63, /*Purple*/0xff9c27b0,
            /*Deep Purple*/0xff673ab7, /*Indigo*/0xff3f51b5, /*Blue*/0xff2196f3,
            /*Light Blue*/0xff03a9f4, /*Cyan*/0xff00bcd4, /*Teal*/0xff009688,
            /*Green*/0xff4caf50, /*Light Green*/0xff8bc34a, /*Lime*/0xffcddc39,
            /*Yellow*/0xffffeb3b, /*Amber*/0xffffc107, /*Orange*/0xffff9800,
            /*Deep Orange*/0xffff5722, /*Brown*/0xff795548, /*Grey*/0xff9e9e9e,
            /*Blue Grey*/0xff607d8b, /*White*/0xffffffff, /*Black*/0xff000000,
            0xff333333, 0xff232023, 0xff373737, 0xff808080, 0xff564C4D, 0xffE0E0E0, 0xffBDBDBD};

    private static List<ColorPair> colorPairs;

    /**
     * Shift binds tighter than &, so this is (color >> 24) & 0xff, and the mask drops the sign
     * bits that the arithmetic shift copies in. For 0xfff44336 the helpers give A 255, R 244, G 67
     * and B 54.
     */
    public static int getA(int color) {
        return color >> 24 & 0xff;
    }

    public static int getR(int color) {
        return color >> 16 & 0xff;
    }

    public static int getG(int color) {
        return color >> 8 & 0xff;
    }

    public static int getB(int color) {
        return color & 0xff;
    }

    /**
     * Each argument is masked to its low 8 bits first, so 256 becomes 0 instead of spilling into
     * the next channel; getARGBInt(255, 244, 67, 54) returns 0xfff44336.
     */
    public static int getARGBInt(int a, int r, int g, int b){
        return (a & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
    }

    /**
     * Built on the first call and kept in the static field. Every later call returns that same
     * mutable list, so a caller that adds or removes entries changes it for all callers.
     */
    public static List<ColorPair> getColorPairs() {
        if (colorPairs == null) {
            colorPairs = new ArrayList<>();
            colorPairs.add(new ColorPair("Red", 0xfff44336));
            colorPairs.add(new ColorPair("Pink", 0xffe91e63));
            colorPairs.add(new ColorPair("Purple", 0xff9c27b0));
            colorPairs.add(new ColorPair("Deep Purple", 0xff673ab7));
            colorPairs.add(new ColorPair("Indigo", 0xff3f51b5));
            colorPairs.add(new ColorPair("Blue", 0xff2196f3));
            colorPairs.add(new ColorPair("Light Blue", 0xff03a9f4));
            colorPairs.add(new ColorPair("Cyan", 0xff00bcd4));
            colorPairs.add(new ColorPair("Teal", 0xff009688));
            colorPairs.add(new ColorPair("Green", 0xff4caf50));
            colorPairs.add(new ColorPair("Light Green", 0xff8bc34a));
            colorPairs.add(new ColorPair("Lime", 0xffcddc39));
            colorPairs.add(new ColorPair("Yellow", 0xffffeb3b));
            colorPairs.add(new ColorPair("Amber", 0xffffc107));
            colorPairs.add(new ColorPair("Orange", 0xffff9800));
            colorPairs.add(new ColorPair("Deep Orange", 0xffff5722));
            colorPairs.add(new ColorPair("Brown", 0xff795548));
            colorPairs.add(new ColorPair("Grey", 0xff9e9e9e));
            colorPairs.add(new ColorPair("Blue Grey", 0xff607d8b));
        }
        return colorPairs;
    }

    /**
     * Returns a new list on each call: the 19 cached pairs followed by White and Black, 21 in all.
     * The pair objects are the cached ones, not copies.
     */
    public static List<ColorPair> getExtendedColorPairs() {
        List<ColorPair> colorPairs = new ArrayList<>();
        colorPairs.addAll(getColorPairs());
        colorPairs.add(new ColorPair("White", 0xffffffff));
        colorPairs.add(new ColorPair("Black", 0xff000000));
        return colorPairs;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by colorsForPicker: add and remove throw, and
     * set writes through to the array.
     */
    public static List<Integer> getColorsForPicker() {
        return Arrays.asList(colorsForPicker);
    }

    public static class ColorPair {
        public String title;
        public int color;

        public ColorPair(String title, int color) {
            this.color = color;
            this.title = title;
        }
    }
}
