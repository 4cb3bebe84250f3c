/*
 * Turns a version-range string into a VersionInterval predicate that tests whether a version lies
 * inside the range. create picks the subclass: a blank text matches any version, one bound means
 * "at least", and two bounds separated by a tilde mean an inclusive range. Either bound equal to
 * Version.getLowest() counts as absent. All string checks except All's parse the text with
 * Version.create and pass it to the Version overload.
 */
package com.fr.plugin.updateOnLineInFSPlate.plugin;

import com.fr.stable.StringUtils;

public abstract class VersionIntervalFactory {
    private static final String BREAK = "~";
    private static final String BREAK_CN = "～";

    public static VersionInterval create(String s) {
        if (StringUtils.isBlank(s)) {
            return new All();
        }
        // The full-width tilde is turned into the ASCII one, so both separators split the same
        // way.
        s = s.replaceAll(BREAK_CN, BREAK);
        if (!s.contains(BREAK)) {
            return new FloorLimit(Version.create(s));
        }
        // String.split drops trailing empty parts, so "~" gives length 0 (All) and "1.0~" gives
        // one part (FloorLimit).
        String[] split = s.split(BREAK);
        if (split.length == 0) {
            return new All();
        }
        if (split.length == 1) {
            return new FloorLimit(Version.create(split[0]));
        }
        Version f = Version.create(split[0]);
        Version u = Version.create(split[1]);
        // A lower bound that compares equal to the lowest version is read as "no lower bound", so
        // only the upper limit is kept.
        if (f.compareTo(Version.getLowest()) == 0) {
            return new UpperLimit(u);
        }
        if (u.compareTo(Version.getLowest()) == 0) {
            return new FloorLimit(f);
        }
        return new Interval(f, u);
    }

    /**
     * Parses the string once and hands it to the subclass's Version check.
     */
    private abstract static class Abstract implements VersionInterval {
        @Override
        public boolean contain(String version) {
            return contain(Version.create(version));
        }
    }

    /**
     * Matches any non-null version, or any non-blank string without parsing it.
     */
    private static class All implements VersionInterval {
        @Override
        public boolean contain(Version version) {
            return version != null;
        }

        @Override
        public boolean contain(String version) {
            return StringUtils.isNotBlank(version);
        }
    }

    private static class FloorLimit extends Abstract {
        private final Version floor;

        private FloorLimit(Version floor) {
            assert floor != null;
            this.floor = floor;
        }

        @Override
        public boolean contain(Version version) {
            // The floor bound is inclusive, so a version equal to floor is contained.
            return version != null && floor.compareTo(version) <= 0;
        }
    }

    private static class UpperLimit extends Abstract {
        private final Version upper;

        private UpperLimit(Version upper) {
            assert upper != null;
            this.upper = upper;
        }

        @Override
        public boolean contain(Version version) {
            return version != null && upper.compareTo(version) >= 0;
        }
    }

    private static class Interval extends Abstract {
        private final Version floor;
        private final Version upper;

        private Interval(Version floor, Version upper) {
            assert floor != null;
            assert upper != null;
            this.floor = floor;
            this.upper = upper;
        }

        @Override
        public boolean contain(Version version) {
            // Both bounds are inclusive, e.g. 1.0~2.0 contains 1.0 and 2.0.
            return version != null && floor.compareTo(version) <= 0 && upper.compareTo(version) >= 0;
        }
    }

}
