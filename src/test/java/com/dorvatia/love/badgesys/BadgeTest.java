/*
 * Checks that a RedDotView follows one BadgeManager key: its text tracks set and increase calls,
 * ignores another key's count, shows "99+" above the cap and goes empty once cleared. The manager
 * is a shared singleton, so a count set here is still there later, and the last view relies on
 * that to show the visitor count as soon as it starts watching.
 */
package com.dorvatia.love.badgesys;

import static org.junit.Assert.assertEquals;


import com.dorvatia.love.badgesys.view.RedDotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A red dot shows the count that BadgeManager keeps for its key: set, raised, capped at "99+",
 * cleared to nothing, and kept for a view that starts watching later.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

    @Test
    public void redDotShowsTheCountBadgeManagerKeeps() {
        BadgeManager manager = BadgeManager.getInstance();
        BadgeKey friendApplies = new BadgeKey(1, "friend_apply");
        BadgeKey visitors = new BadgeKey(2, "visitor");

        RedDotView dot = new RedDotView(RuntimeEnvironment.getApplication());
        dot.watch(friendApplies);
        // A key with no count yet shows empty text, not "0".
        assertEquals("", dot.getText().toString());

        manager.setBadgeCount(friendApplies, 3);
        assertEquals("3", dot.getText().toString());
        manager.increaseBadgeCount(friendApplies, 2);
        // increaseBadgeCount adds to the kept count, so 3 + 2 gives 5.
        assertEquals("5", dot.getText().toString());
        assertEquals(5, manager.getBadgeCount(friendApplies));

        manager.setBadgeCount(visitors, 7);
        // Setting a different key must leave this dot's text unchanged.
        assertEquals("5", dot.getText().toString());

        manager.setBadgeCount(friendApplies, 120);
        assertEquals("99+", dot.getText().toString());

        manager.clearBadge(friendApplies);
        assertEquals("", dot.getText().toString());
        assertEquals(0, manager.getBadgeCount(friendApplies));

        RedDotView later = new RedDotView(RuntimeEnvironment.getApplication());
        later.watch(visitors);
        assertEquals("7", later.getText().toString());
    }
}
