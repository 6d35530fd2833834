/*
 * Exercises the tutorial, the level test screen and the level editor through clicks and synthetic
 * touches. Whether a puzzle is solved is decided by reading the views' private mMap and
 * mLevelBlocks through reflection. The editor test walks through the editor's six stages with the
 * stage button, feeding in each level parsed by LevelDataPullParser, and expects the editor's log
 * output to equal the XML file that level was read from. touch turns board coordinates in tiles
 * into pixels the same way for every gesture, so taps at x + 0.5 hit cell centres and whole
 * numbers hit corners.
 */
package com.talderex.block.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.data.LevelDataPullParser;
import com.talderex.block.puzzles.data.LevelsConstants;
import com.talderex.block.puzzles.elements.Coordinate;
import com.talderex.block.puzzles.elements.LevelBlocks;
import com.talderex.block.puzzles.elements.Map;
import com.talderex.block.puzzles.factory.DataGenerateActivity;
import com.talderex.block.puzzles.factory.TetrisBlocks;
import com.talderex.block.puzzles.test.LevelTestActivity;
import com.talderex.block.puzzles.test.LevelTestView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tutorial, the level test screen and the level editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ToolScreensTest {

    @Before
    public void setUp() {
        // Creates the data directory's Document entry before any activity is built.
        new File(RuntimeEnvironment.getApplication().getFilesDir().getParent(), "Document").mkdirs();
    }

    @Test
    public void tutorialSolvesItselfCanBeWatchedAgainAndBackCloses() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View watchAgain = tutorial.findViewById(R.id.watchAgainBtn);
        View view = tutorial.findViewById(R.id.tutorialView);
        // Two passes: the first watches the tutorial play from its start, the second after watch
        // again is clicked.
        for (int watch = 0; watch < 2; watch++) {
            if (watch == 1) {
                watchAgain.performClick();
            }
            // The button is disabled while the tutorial plays.
            assertFalse(watchAgain.isEnabled());
            // Sleeps in real time and then runs what the main looper has queued, up to 500 times
            // 20 ms, 10 s in all. If the button is still disabled by then, the next assertion
            // fails.
            for (int wait = 0; wait < 500 && !watchAgain.isEnabled(); wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(watchAgain.isEnabled());
            // Once the button re-enables, the tutorial's blocks cover its map.
            assertTrue(solved(view));
        }
        // Back finishes the activity.
        tutorial.findViewById(R.id.tutorialBackBtn).performClick();
        assertTrue(tutorial.isFinishing());
        // a view laid out before it is given a level waits for one
        TutorialView late = new TutorialView(tutorial);
        late.layout(0, 0, 360, 640);
        late.startWatching(LevelDataPullParser.parseXmlLevelsData(tutorial, R.xml.tutorial));
        late.notifyDestroyed();
        // mMap, read through reflection, must be set after startWatching and notifyDestroyed.
        assertTrue(field(late, "mMap") != null);
    }

    @Test
    public void levelTestScreenStepsThroughEveryLevelSolvingEach() throws Exception {
        LevelTestActivity screen = Robolectric.buildActivity(LevelTestActivity.class).setup().get();
        // Runs work posted during setup before the first level is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View solve = screen.findViewById(R.id.testSolveBtn);
        View next = screen.findViewById(R.id.testNextBtn);
        TextView info = (TextView) screen.findViewById(R.id.testLevelInfo);
        View view = screen.findViewById(R.id.testView);
        // Steps taken before the list wraps to beginner, counting the expert positions from 200 to
        // the last: count - 199, so a pack of 200 gives 1.
        int expertLeft = LevelsConstants.getTotalLevelNumberFromPack(3) - 199;
        int total = 0;
        // The sum of the four pack sizes. The screen must step through each level once before
        // coming back to Expert 200.
        for (int packId = 0; packId < 4; packId++) {
            total += LevelsConstants.getTotalLevelNumberFromPack(packId);
        }
        assertEquals("Expert: 200", info.getText().toString());
        // every level once, from expert 200 on through beginner, standard and difficult
        for (int step = 0; step < total; step++) {
            // Before each solve, the next button is disabled and the level is unsolved.
            assertFalse(info.getText().toString(), next.isEnabled() || solved(view));
            solve.performClick();
            assertTrue(info.getText().toString(), solved(view));
            // Solving disables the solve button.
            assertFalse(solve.isEnabled());
            next.performClick();
            if (step == expertLeft - 1) {
                assertEquals("Beginner: 1", info.getText().toString());
            }
        }
        // After total steps the screen is back at its first level.
        assertEquals("Expert: 200", info.getText().toString());
        // a view laid out before it is given a level waits for one
        LevelTestView late = new LevelTestView(screen);
        late.layout(0, 0, 360, 640);
        late.start(LevelDataPullParser.parseXmlLevelsData(screen, R.xml.beginner_1));
        // solve works on the late view once start has given it a level.
        late.solve();
        assertTrue(solved(late));
    }

    @Test
    public void editorBuildsLevelsThatMatchTheLevelFiles() throws Exception {
        DataGenerateActivity editor = Robolectric.buildActivity(DataGenerateActivity.class).setup().get();
        // Runs work posted during setup before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        View view = editor.findViewById(R.id.dataView);
        View stage = editor.findViewById(R.id.generating_stage);
        View row = editor.findViewById(R.id.row_chooser);
        // the tutorial's blocks have drawn outlines, beginner 1's are tetris blocks
        String[] names = {"tutorial", "beginner_1"};
        int[] ids = {R.xml.tutorial, R.xml.beginner_1};
        for (int l = 0; l < ids.length; l++) {
            LevelData level = LevelDataPullParser.parseXmlLevelsData(editor, ids[l]);
            int n = level.getBlockIds().length;
            // stages 1 and 2: the map's cells, then corners of its outline, which the level file
            // does not hold but a second log line does
            for (Coordinate c : level.getMapGrid()) {
                tap(view, c.x + 0.5f, c.y + 0.5f);
            }
            stage.performClick();
            Coordinate corner = level.getMapGrid()[0];
            // Whole-number coordinates are grid corners. These two are the first map cell's
            // top-left and bottom-right corners, which the second log line must end with.
            tap(view, corner.x, corner.y);
            tap(view, corner.x + 1, corner.y + 1);
            stage.performClick();
            // stages 3 and 4, block by block: its cells, then its outline's corners unless the
            // editor finds a tetris block
            for (int i = 0; i < n; i++) {
                for (Coordinate c : level.getBlockGrids()[i]) {
                    tap(view, c.x + 0.5f, c.y + 0.5f);
                }
                stage.performClick();
                // checkType gives -1 for a shape that is not a tetris block. Only then are the
                // outline's corners tapped.
                if (TetrisBlocks.checkType(new ArrayList<Coordinate>(Arrays.asList(level.getBlockGrids()[i]))) == -1) {
                    for (Coordinate c : level.getBlockPaths()[i]) {
                        tap(view, c.x, c.y);
                    }
                }
                // The second click ends this block's outline stage; the loop then goes on to the
                // next block's cells.
                stage.performClick();
            }
            // stage 5: drag each block down below the map, the next one further
            for (int i = 0; i < n; i++) {
                // Each block is grabbed at its first cell and dropped 3 * (i + 1) tiles lower:
                // block 0 moves 3 tiles, block 1 six, and so on, so the dropped blocks keep apart.
                Coordinate c = level.getBlockGrids()[i][0];
                touch(view, MotionEvent.ACTION_DOWN, c.x + 0.5f, c.y + 0.5f);
                touch(view, MotionEvent.ACTION_MOVE, c.x + 0.5f, c.y + 0.5f + 3 * (i + 1));
                touch(view, MotionEvent.ACTION_UP, c.x + 0.5f, c.y + 0.5f + 3 * (i + 1));
            }
            stage.performClick();
            // stage 6: tap the blocks row by row in their start order, then print
            int currentRow = 0;
            for (int i = 0; i < n; i++) {
                // Expects the blocks to be listed by their r, with r rising by one at a time; each
                // rise selects the next row once.
                if (level.getBlocksInitPositionCfgs()[i].r != currentRow) {
                    row.performClick();
                    currentRow++;
                }
                Coordinate c = level.getBlockGrids()[i][0];
                // Taps the block where stage 5 dropped it.
                tap(view, c.x + 0.5f, c.y + 0.5f + 3 * (i + 1));
            }
            // Cleared so that only the lines logged by the final stage click are counted.
            ShadowLog.clear();
            stage.performClick();
            // the logged level is the very file LevelDataPullParser read above
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DataGenerateView");
            String file = new String(Files.readAllBytes(Paths.get("src/main/res/xml", names[l] + ".xml")),
                    StandardCharsets.UTF_8);
            // Exactly two lines. The first is the level XML, which must equal the file trimmed;
            // the second is the outline, whose end lists the two corners tapped in stage 2.
            assertEquals(2, logs.size());
            assertEquals(file.trim(), logs.get(0).msg);
            assertTrue(logs.get(1).msg.endsWith("\n{new Coordinate(" + corner.x + ", " + corner.y
                    + "), new Coordinate(" + (corner.x + 1) + ", " + (corner.y + 1) + ")}"));
        }
    }

    /** Whether the view's blocks cover its map. */
    private static boolean solved(View view) throws Exception {
        return ((LevelBlocks) field(view, "mLevelBlocks")).isPuzzleSolved((Map) field(view, "mMap"));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A touch at (x, y) counted in tiles of the editor's board. */
    private static void touch(View view, int action, float x, float y) {
        // Example: a width of 1000 with 12 columns gives 83 px tiles and (1000 - 996) / 2 = 2 px
        // of left margin. The top margin is half of what is left below the whole rows. Both
        // margins are worked out in integers before they become floats.
        int columns = view.getResources().getInteger(R.integer.xTileCount);
        int tile = view.getWidth() / columns;
        float left = (view.getWidth() - tile * columns) / 2;
        float top = (view.getHeight() - tile * (view.getHeight() / tile)) / 2;
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are the same instant, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, left + x * tile, top + y * tile, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once it has been dispatched.
        event.recycle();
    }

    /**
     * getDeclaredField looks only at the target's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
