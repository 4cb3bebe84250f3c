/*
 * Checks how VersionIntervalFactory reads env-version texts: an empty one admits any version, a
 * bare version is a lower bound, a leading tilde gives an upper bound, and a tilde between two
 * versions, ASCII or full-width, gives a closed range.
 */
package com.fr.plugin.updateOnLineInFSPlate;

import com.fr.plugin.updateOnLineInFSPlate.plugin.VersionInterval;
import com.fr.plugin.updateOnLineInFSPlate.plugin.VersionIntervalFactory;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The env-version rules by which the upgrade decides which plug-ins move to 9.0. */
public class VersionIntervalTest {

    @Test
    public void intervalsHoldTheirVersionsComparedPartByPart() {
        assertTrue(VersionIntervalFactory.create("").contain("7.0"));
        VersionInterval floor = VersionIntervalFactory.create("8.0");
        assertTrue(floor.contain("8.0") && floor.contain("9.0") && floor.contain("8"));
        assertFalse(floor.contain("7.9"));
        VersionInterval upper = VersionIntervalFactory.create("~8.0");
        assertTrue(upper.contain("7.0") && upper.contain("8.0.0"));
        assertFalse(upper.contain("8.0.1"));
        for (String range : new String[]{"7.0~8.0", "7.0～8.0"}) {
            VersionInterval interval = VersionIntervalFactory.create(range);
            assertTrue(interval.contain("7.0") && interval.contain("7.5") && interval.contain("8.0"));
            assertFalse(interval.contain("6.9") || interval.contain("9.0"));
        }
        // Parts compare as numbers, not text: 8.10 is above 8.9, so it meets the floor 8.9 but not
        // ~8.9; likewise 8 meets the floor 8.0, and 8.0.1 lies above ~8.0.
        assertTrue(VersionIntervalFactory.create("8.9").contain("8.10"));
        assertFalse(VersionIntervalFactory.create("~8.9").contain("8.10"));
    }
}
