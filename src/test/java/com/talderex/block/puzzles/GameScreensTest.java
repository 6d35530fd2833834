/*
 * Drives GameActivity under Robolectric, with native graphics on a 360x640 dp screen, starting it
 * with the pack and position extras. Levels are solved with real touch events. solve reads where
 * the view shows each block, maps the block's first cell to pixels with the same tile arithmetic
 * the view uses, and drags it onto its map cell. Results are read from view text and visibility,
 * from pixels drawn into a bitmap, and from the progress singletons.
 */
package com.talderex.block.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.data.LevelsConstants;
import com.talderex.block.puzzles.elements.Coordinate;
import com.talderex.block.puzzles.elements.LevelBlocks;
import com.talderex.block.puzzles.elements.Map;
import com.talderex.block.puzzles.util.HintsUtil;
import com.talderex.block.puzzles.util.QuickStartUtil;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.UserSolution;
import com.talderex.block.puzzles.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Playing a level and its hints, started as LevelsActivity starts GameActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class GameScreensTest {

    private BlockApp mApp;

    @Before
    public void setUp() throws Exception {
        mApp = (BlockApp) RuntimeEnvironment.getApplication();
        // As DocumentCheckTest shows for SettingsActivity, a screen can close itself when this
        // directory is missing, so it is made before any activity starts.
        new File(mApp.getFilesDir().getParent(), "Document").mkdirs();
        RulesTest.resetSingletons();
    }

    @Test
    public void solvingALevelSavesItUnlocksTheNextAndTimesIt() throws Exception {
        SettingsUtil.getInstance().persistChallengeOption(true);
        // Position 4 is the fifth level of the pack, hence "5/150" in the bottom info.
        ActivityController<GameActivity> controller = start(0, 4);
        GameActivity game = controller.get();
        assertEquals("Beginner: 5/150", text(game, R.id.levelInfoBottom));
        // the timer counts whole seconds since the level became ready
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // 3500 ms shows as 3 whole seconds, and the same 3 is what gets saved as the solution's
        // time below.
        assertEquals("00:03", text(game, R.id.timer));

        solve(game, 0, 4);
        assertTrue("solved blocks shown on the map", mapCovered(game, 0, 4));
        assertEquals(View.VISIBLE, game.findViewById(R.id.retryBtn).getVisibility());
        assertFalse(game.findViewById(R.id.hintBtn).isEnabled());
        UserSolutionUtil solutions = UserSolutionUtil.getInstance(mApp);
        assertEquals(3, solutions.getUserSolution(0, 4).getTimeTaken());
        // Solving position 4 unlocks position 5 only: position 6 and pack 1 stay locked, and the
        // hint total is unchanged at 100.
        assertFalse(solutions.isLevelLocked(0, 5));
        assertTrue(solutions.isLevelLocked(0, 6));
        assertTrue(solutions.isPackLocked(1));
        assertEquals(100, HintsUtil.getInstance(mApp).getTotalAvailableHintsCount());
        // The quick-start position is read after pause and is 5, one past the solved position 4.
        // resume brings the screen back for the Next click.
        controller.pause();
        assertEquals(5, QuickStartUtil.getInstance(mApp).getQuickStartLevelPosition(0));
        controller.resume();

        // Next loads position 5 in the same activity, giving "6/150". That level is unsolved, so
        // Next hides and Hint is enabled again.
        click(game, R.id.nextLevelBtn);
        assertEquals("Beginner: 6/150", text(game, R.id.levelInfoBottom));
        assertEquals(View.GONE, game.findViewById(R.id.nextLevelBtn).getVisibility());
        assertTrue(game.findViewById(R.id.hintBtn).isEnabled());

        // Reopening the saved level shows it solved: Next is visible, Hint is disabled, the saved
        // time reads 00:03 and the blocks sit on the map.
        GameActivity reopened = start(0, 4).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.nextLevelBtn).getVisibility());
        assertFalse(reopened.findViewById(R.id.hintBtn).isEnabled());
        assertEquals("00:03", text(reopened, R.id.timer));
        assertTrue("reopened blocks shown on the map", mapCovered(reopened, 0, 4));
        View view = reopened.findViewById(R.id.gameView);
        LevelData level = mApp.getLevelData(0, 4);
        float[] onABlock = onMap(view, level, level.getMapGrid()[0]);
        // A touch on a cell of the solved map is not handled, so placed blocks cannot be picked up
        // again.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, onABlock[0], onABlock[1]));
        // a view laid out before it is given a level waits for one
        GameView late = new GameView(reopened);
        // The view gets its size by hand before newPuzzle. The assert then shows that the level it
        // sets up already counts as solved on its map.
        late.layout(0, 0, view.getWidth(), view.getHeight());
        late.newPuzzle(0, 4, level);
        assertTrue(((LevelBlocks) field(late, "mLevelBlocks")).isPuzzleSolved((Map) field(late, "mMap")));
    }

    @Test
    public void theNextPackOpensAtItsThresholdAndAHintIsEarnedAtItsPoint() throws Exception {
        UserSolutionUtil solutions = UserSolutionUtil.getInstance(mApp);
        // Positions 0 up to threshold − 1 are unlocked so that the level at threshold − 1 can be
        // opened. Pack 1 still stays locked until that level is solved.
        int threshold = LevelsConstants.needUnlockedLevelsToUnlockNewPack(0);
        for (int position = 0; position < threshold; position++) {
            solutions.unlockLevel(0, position);
        }
        GameActivity game = start(0, threshold - 1).get();
        assertTrue(solutions.isPackLocked(1));
        solve(game, 0, threshold - 1);
        assertFalse(solutions.isPackLocked(1));
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.toast_new_pack_unlocked)));
        assertEquals(100, HintsUtil.getInstance(mApp).getTotalAvailableHintsCount());

        // the overall level number 128 is a point that earns a hint
        click(game, R.id.nextLevelBtn);
        solve(game, 0, threshold);
        // One hint is earned for this level: 100 becomes 101, and the earned-hint toast is shown.
        assertEquals(101, HintsUtil.getInstance(mApp).getTotalAvailableHintsCount());
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.hint_earned_msg)));
    }

    @Test
    public void hintPanelRevealsOneMoreBlockPerUseAndBackClosesIt() throws Exception {
        GameActivity game = start(0, 0).get();
        LevelData level = mApp.getLevelData(0, 0);
        // The asserts rely on hintIds[0] being the block the first use reveals and hintIds[1] a
        // later one.
        int[] hintIds = HintsUtil.getHintBlockIds(level.getBlockIds().length);

        click(game, R.id.hintBtn);
        assertEquals(View.VISIBLE, game.findViewById(R.id.useHintBtn).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.backBtn).getVisibility());
        // Each use takes one hint from the level and one from the total: 2 becomes 1 and 100
        // becomes 99. Opening the panel alone reveals nothing.
        assertEquals("Hints left: 100 in all, 2 for this level", text(game, R.id.hintsLeftInfo));
        assertFalse(blockShownOnItsPlace(game, level, hintIds[0]));

        click(game, R.id.useHintBtn);
        assertEquals("Hints left: 99 in all, 1 for this level", text(game, R.id.hintsLeftInfo));
        assertEquals(99, HintsUtil.getInstance(mApp).getTotalAvailableHintsCount());
        assertTrue("hint block shown on the map", blockShownOnItsPlace(game, level, hintIds[0]));
        assertFalse(blockShownOnItsPlace(game, level, hintIds[1]));

        // Back hides the panel and its info and enables Hint again.
        click(game, R.id.backBtn);
        assertEquals(View.GONE, game.findViewById(R.id.useHintBtn).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.hintsLeftInfo).getVisibility());
        assertTrue(game.findViewById(R.id.hintBtn).isEnabled());
    }

    private ActivityController<GameActivity> start(int packId, int position) {
        Intent intent = new Intent(mApp, GameActivity.class)
                .putExtra(BlockApp.EXTRA_LEVELS_PACK_ID, packId)
                .putExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, position);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // setup runs create, start and resume. Idling then runs the work the screen posted, so the
        // level is ready before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Drags each block from where the screen shows it onto its place in the map, as a player
     * does, then waits until the solved effects end and Next shows.
     */
    private void solve(GameActivity game, int packId, int position) throws Exception {
        GameView view = (GameView) game.findViewById(R.id.gameView);
        LevelData level = mApp.getLevelData(packId, position);
        LevelBlocks blocks = (LevelBlocks) field(view, "mLevelBlocks");
        int n = level.getBlockIds().length;
        // a block may land only where no other block stands, so some need a second pass
        for (int pass = 0; pass < n; pass++) {
            // Positions are read again on each pass, because the moves of the previous pass
            // changed them.
            UserSolution shown = new UserSolution();
            blocks.saveBlocksPositionsTo(shown);
            for (int k = 0; k < n; k++) {
                int id = shown.getBlockIds().get(k);
                Coordinate at = shown.getBlocksPositions().get(k);
                // Block ids start at 1, so the grids of block id sit at index id − 1.
                Coordinate[] grids = level.getBlockGrids()[id - 1];
                // A block is grabbed at its first cell: that cell's offset from the block's own
                // top-left, added to where that top-left is shown. Example: first cell (2,3), left
                // 1, top 3, shown at (0,9) gives cell (1,9).
                float[] from = cellCenter(view, grids[0].x - Coordinate.findLeft(grids) + at.x,
                        grids[0].y - Coordinate.findTop(grids) + at.y);
                float[] to = onMap(view, level, grids[0]);
                // A block whose first cell already lies on its map cell gets no drag.
                if (from[0] != to[0] || from[1] != to[1]) {
                    touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
                    touch(view, MotionEvent.ACTION_MOVE, to[0], to[1]);
                    touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
                }
            }
        }
        View next = game.findViewById(R.id.nextLevelBtn);
        // Waits up to 500 rounds of 20 ms, 10 s in all, idling the looper each round. The assert
        // below then fails with "solved".
        for (int wait = 0; wait < 500 && next.getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("solved", View.VISIBLE, next.getVisibility());
    }

    /** Whether the map cell under the first cell of the block shows a block (opaque) rather than the bare map. */
    private static boolean blockShownOnItsPlace(GameActivity game, LevelData level, int blockId) {
        // The block's grid is in map coordinates, which is how onMap takes it.
        Coordinate cell = level.getBlockGrids()[blockId - 1][0];
        return opaqueAt(game.findViewById(R.id.gameView), level, cell);
    }

    /** Whether every cell of the level's map is drawn covered by a block. */
    private boolean mapCovered(GameActivity game, int packId, int position) {
        LevelData level = mApp.getLevelData(packId, position);
        boolean covered = true;
        for (Coordinate cell : level.getMapGrid()) {
            // &= keeps checking every cell and stays false once any cell is bare. Each call
            // redraws the whole view into a new bitmap.
            covered &= opaqueAt(game.findViewById(R.id.gameView), level, cell);
        }
        return covered;
    }

    /** The map is half-transparent, the blocks are opaque. */
    private static boolean opaqueAt(View view, LevelData level, Coordinate cell) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float[] center = onMap(view, level, cell);
        // >>> 24 takes the alpha byte. Only 0xff, fully opaque, counts, so a half-transparent map
        // pixel fails.
        return (bitmap.getPixel((int) center[0], (int) center[1]) >>> 24) == 0xff;
    }

    /** The centre of a cell of the level's map on the board, where Map centres the map. */
    private static float[] onMap(View view, LevelData level, Coordinate cell) {
        int[] board = board(view);
        Coordinate[] map = level.getMapGrid();
        // Centres the map's bounding box on the board. The margin in cells is (columns − map
        // width) / 2, rounded down, and the map's own left is taken off. Example: 10 columns,
        // width 5, left 2 gives margin 2, so cell x 3 becomes column 3 + 2 − 2 = 3.
        return cellCenter(view, cell.x + (board[1] - Coordinate.calcWidth(map)) / 2 - Coordinate.findLeft(map),
                cell.y + (board[2] - Coordinate.calcHeight(map)) / 2 - Coordinate.findTop(map));
    }

    /** Tile size, columns and rows of the board, as the view computes them from its size. */
    private static int[] board(View view) {
        int columns = view.getResources().getInteger(R.integer.xTileCount);
        // The tile is the width divided by the columns, rounded down, and the rows are as many
        // whole tiles as fit in the height.
        int tile = view.getWidth() / columns;
        return new int[] {tile, columns, view.getHeight() / tile};
    }

    private static float[] cellCenter(View view, int x, int y) {
        int[] board = board(view);
        int tile = board[0];
        // Leftover pixels are split on both sides, then x + 0.5 tiles gives the centre. Example:
        // width 1085 and 10 columns give tile 108 and a leftover of 5, so cell 3's centre is 2 +
        // 3.5 × 108 = 380.
        return new float[] {(view.getWidth() - tile * board[1]) / 2 + (x + 0.5f) * tile,
                (view.getHeight() - tile * board[2]) / 2 + (y + 0.5f) * tile};
    }

    private static void click(GameActivity game, int id) {
        game.findViewById(id).performClick();
        // Idling runs whatever the click posted before the caller checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state. The event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Whether the view handled the event, which the first test uses to see a touch refused.
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, so a field declared in a
        // superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
