/*
 * Parses dot-separated numeric version text and orders versions segment by segment, reading a
 * missing segment as 0, so 9 equals 9.0 and 8.1 is below 9.0. Blank text maps to LOWEST, which has
 * no segments and so equals 0.
 */
package com.fr.plugin.updateOnLineInFSPlate.plugin;

import com.fr.stable.StringUtils;

/**
 * 点分隔的数字版本号, 逐段按数字比较, 缺少的段当作0
 */
public class Version implements Comparable<Version> {

    private static final Version LOWEST = new Version(new int[0]);

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    public static Version getLowest() {
        return LOWEST;
    }

    public static Version create(String text) {
        if (StringUtils.isBlank(text)) {
            return LOWEST;
        }
        String[] split = text.trim().split("\\.");
        int[] parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            // A non-numeric or empty segment, as in 9.0-beta or 9..0, makes parseInt throw
            // NumberFormatException.
            parts[i] = Integer.parseInt(split[i].trim());
        }
        return new Version(parts);
    }

    @Override
    public int compareTo(Version other) {
        // Comparing 9.0.1 with 9.0: indexes 0 and 1 are equal, then 1 against 0 at index 2 gives a
        // positive result.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int c = Integer.compare(part(i), other.part(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }
}
