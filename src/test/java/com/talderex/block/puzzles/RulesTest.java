/*
 * Checks, without any screen, the rules the menus rely on. These are how a solution is flattened
 * to a string and kept per pack and position, where hints are earned and how many may be used,
 * that level ids and files line up with pack sizes, and when the rate and other-app prompts are
 * due. Every test starts from reset singletons, so each util is built on the current Application.
 */
package com.talderex.block.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talderex.block.puzzles.data.LevelsConstants;
import com.talderex.block.puzzles.elements.Coordinate;
import com.talderex.block.puzzles.util.HintsUtil;
import com.talderex.block.puzzles.util.PromptAppUtil;
import com.talderex.block.puzzles.util.QuickStartUtil;
import com.talderex.block.puzzles.util.RateNotifUtil;
import com.talderex.block.puzzles.util.ResUtil;
import com.talderex.block.puzzles.util.UserSolution;
import com.talderex.block.puzzles.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;

/** The rules the screens rest on: saved solutions, hints, level ids, quick start and the prompts. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Application app;

    /** The utils keep their first context's preferences in a static; each test has a new Application. */
    static void resetSingletons() throws Exception {
        // classes and fields are parallel arrays: RateNotifUtil keeps its object in a field named
        // instance, the other four in sInstance. getDeclaredField throws if a name stops matching,
        // which fails every setUp that calls this.
        Class<?>[] classes = {RateNotifUtil.class, PromptAppUtil.class, QuickStartUtil.class,
                HintsUtil.class, UserSolutionUtil.class};
        String[] fields = {"instance", "sInstance", "sInstance", "sInstance", "sInstance"};
        for (int i = 0; i < classes.length; i++) {
            Field field = classes[i].getDeclaredField(fields[i]);
            field.setAccessible(true);
            // A static field takes null as its target. Clearing it makes the next getInstance
            // build a new object on the current Application.
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void solutionSurvivesFlattenUnflattenAndIsKeptPerLevel() {
        UserSolution us = new UserSolution();
        us.addBlockData(3, new Coordinate(2, -1));
        us.addBlockData(5, null);
        us.addBlockData(7, new Coordinate(10, 4));
        us.setTimeTaken(3600);
        // The block added with a null position is left out. The string holds the count 2, then id,
        // x and y for block 3 and then for block 7, then the time 3600.
        assertEquals("2$3$2$-1$7$10$4$3600", us.flatten());
        UserSolution back = UserSolution.unflatten(us.flatten());
        assertEquals(us.getBlockIds(), back.getBlockIds());
        // Positions keep the order of the blocks, so index 1 is block 7 at x 10 and index 0 is
        // block 3 at y -1.
        assertEquals(10, back.getBlocksPositions().get(1).x);
        assertEquals(-1, back.getBlocksPositions().get(0).y);
        assertEquals(3600, back.getTimeTaken());
        // A solution without blocks flattens to null, and null unflattens to null.
        assertNull(new UserSolution().flatten());
        assertNull(UserSolution.unflatten(null));

        UserSolutionUtil util = UserSolutionUtil.getInstance(app);
        // Saved at pack 1, position 5, so the same position in pack 0 stays unsolved.
        util.saveUserSolution(1, 5, us);
        util.saveUserSolution(0, 7, new UserSolution());
        assertTrue(util.isLevelSolved(1, 5));
        assertFalse(util.isLevelSolved(0, 5));
        assertFalse("a solution without blocks is no solve", util.isLevelSolved(0, 7));
        assertEquals(3600, util.getUserSolution(1, 5).getTimeTaken());
        // Only the one solve in pack 1 counts; the block-less save was made in pack 0.
        assertEquals(1, util.getSolvedLevelNumberFromPack(1));
    }

    @Test
    public void hintsAreEarnedAtOverallLevelNumbersAcrossPacks() {
        HintsUtil hints = HintsUtil.getInstance(app);
        // Overall one-based level numbers at which a hint is earned. The loop turns each into a
        // zero-based position within its pack by taking off the levels of earlier packs.
        int[] pointsPerPack = {3, 154, 356, 551};
        int offset = 0;
        for (int pack = 0; pack < 4; pack++) {
            // For pack 1: 154 - 150 - 1 = position 3. The next position, 4, must not earn a hint.
            int position = pointsPerPack[pack] - offset - 1;
            assertTrue("pack " + pack, hints.isReachEarnHintPoint(pack, position));
            assertFalse("pack " + pack, hints.isReachEarnHintPoint(pack, position + 1));
            offset += LevelsConstants.getTotalLevelNumberFromPack(pack);
        }
        // There is no pack 4.
        assertFalse(hints.isReachEarnHintPoint(4, 2));
    }

    @Test
    public void hintCountsStayWithinPoolAndLevelLimits() {
        HintsUtil hints = HintsUtil.getInstance(app);
        // The pool starts at 100 and can go above it through increase.
        assertEquals(100, hints.getTotalAvailableHintsCount());
        hints.increaseTotalAvailableHints();
        assertEquals(101, hints.getTotalAvailableHintsCount());
        // 110 decreases from 101 stop at 0 rather than going negative.
        for (int i = 0; i < 110; i++) {
            hints.decreaseTotalAvailableHints();
        }
        assertEquals(0, hints.getTotalAvailableHintsCount());

        // Hints used are kept per pack and position: the 2 saved for pack 0, position 4 do not
        // show for pack 1.
        hints.saveHintsUsedForLevel(0, 4, 2);
        assertEquals(2, hints.getHintsUsedForLevel(0, 4, 6));
        // The last argument is the level's block count. With 6 blocks the table below allows 3
        // hints, so 3 - 2 = 1 is left.
        assertEquals(1, hints.getHintsLeftForLevel(0, 4, 6));
        assertEquals(0, hints.getHintsUsedForLevel(1, 4, 6));
        // Using more hints than allowed leaves 0, not a negative count.
        hints.saveHintsUsedForLevel(0, 4, 9);
        assertEquals(0, hints.getHintsLeftForLevel(0, 4, 6));

        // The index is the block count; each entry is the number of hint blocks expected for 0 to
        // 11 blocks.
        int[] maxHints = {0, 1, 2, 3, 3, 3, 3, 3, 4, 4, 5, 5};
        for (int blocks = 0; blocks < maxHints.length; blocks++) {
            int[] ids = HintsUtil.getHintBlockIds(blocks);
            assertEquals("blocks " + blocks, maxHints[blocks], ids.length);
            HashSet<Integer> seen = new HashSet<Integer>();
            for (int id : ids) {
                // Each hint block id lies between 1 and the block count and occurs only once; add
                // returns false on a repeat.
                assertTrue("blocks " + blocks, id >= 1 && id <= blocks && seen.add(id));
            }
        }
    }

    @Test
    public void levelIdsAreUniqueFilesExistAndPackThresholdsFit() {
        HashSet<Integer> ids = new HashSet<Integer>();
        // Expected number of unlocked levels needed to open the next pack, listed by pack.
        int[] thresholds = {127, 180, 180, 270};
        for (int pack = 0; pack < 4; pack++) {
            int count = LevelsConstants.getTotalLevelNumberFromPack(pack);
            for (int position = 0; position < count; position++) {
                // Every pack and position must map to an id not seen before in any pack.
                assertTrue(pack + "/" + position, ids.add(LevelsConstants.getLevelUniqueId(pack, position)));
            }
            // The last position of each pack has an XML resource, and the position one past it has
            // none.
            assertTrue(ResUtil.getXmlResId(LevelsConstants.findXmlFileName(pack, count - 1)) != 0);
            assertEquals(0, ResUtil.getXmlResId(LevelsConstants.findXmlFileName(pack, count)));
            assertEquals(thresholds[pack], LevelsConstants.needUnlockedLevelsToUnlockNewPack(pack));
        }
        // 850 unique ids, so the four packs hold 850 levels in all.
        assertEquals(850, ids.size());
        // File names are one-based: position 0 of pack 0 is beginner_1.
        assertEquals("beginner_1", LevelsConstants.findXmlFileName(0, 0));
        assertEquals(0, LevelsConstants.getTotalLevelNumberFromPack(4));
    }

    @Test
    public void quickStartIsKeptPerPackAndCleared() {
        QuickStartUtil quick = QuickStartUtil.getInstance(app);
        // A pack with nothing saved reads 0.
        assertEquals(0, quick.getQuickStartLevelPosition(2));
        quick.saveQuickStartLevel(2, 17);
        quick.saveQuickStartLevel(3, 4);
        // A later save for the same pack replaces the earlier one.
        quick.saveQuickStartLevel(2, 18);
        assertEquals(18, quick.getQuickStartLevelPosition(2));
        assertEquals(4, quick.getQuickStartLevelPosition(3));
        assertEquals(0, quick.getQuickStartLevelPosition(1));
        // clear drops the saved position of every pack.
        quick.clear();
        assertEquals(0, quick.getQuickStartLevelPosition(2));
    }

    @Test
    public void rateAfterSixtySolvesAndOtherAppFromSecondPlayEachOnce() {
        RateNotifUtil rate = RateNotifUtil.getInstance(app);
        // With 59 finished levels and 9 plays the rate dialog is not due. The sixtieth finished
        // level makes it due.
        for (int i = 0; i < 59; i++) {
            rate.increaseFinishedLevelCount();
        }
        for (int i = 0; i < 9; i++) {
            rate.increaseGamePlayCount();
        }
        assertFalse(rate.isShowRateDialog());
        rate.increaseFinishedLevelCount();
        assertTrue(rate.isShowRateDialog());
        // Once persisted as notified, the rate dialog stays off even after one more play.
        rate.persistRateNotified();
        rate.increaseGamePlayCount();
        assertFalse(rate.isShowRateDialog());

        PromptAppUtil prompt = PromptAppUtil.getInstance(app);
        // The other-app prompt is due from the second play. Persisting it as prompted turns it off
        // for later plays.
        prompt.increaseGamePlayCountForPrompt();
        assertFalse(prompt.isShowPromptDialog());
        prompt.increaseGamePlayCountForPrompt();
        assertTrue(prompt.isShowPromptDialog());
        prompt.persistAppPrompted();
        prompt.increaseGamePlayCountForPrompt();
        assertFalse(prompt.isShowPromptDialog());
    }
}
