/*
 * Drives the menu activities under Robolectric with real clicks, then reads back what each screen
 * shows, which activity it starts and which dialogs or toasts appear. Each test first clears the
 * util singletons. It then seeds progress through the same UserSolutionUtil, QuickStartUtil and
 * SettingsUtil that the screens read, so that state must be written before the activity is built.
 * No started activity is launched: each click's Intent is taken from the shadow's queue and
 * checked for its target class and extras.
 */
package com.talderex.block.puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.talderex.block.puzzles.elements.Coordinate;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The menu screens (main menu, level packs, levels of a pack, settings), started and clicked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private Application app;
    /**
     * Obtained in setUp only after the reset, so it is tied to this test's Application.
     */
    private UserSolutionUtil solutions;

    @Before
    public void setUp() throws Exception {
        // Must come before any getInstance call below, otherwise solutions would keep a previous
        // test's context.
        RulesTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Creates the Document entry beside the files directory before any activity starts, as
        // Start and ToolScreensTest also do.
        new File(app.getFilesDir().getParent(), "Document").mkdirs();
        solutions = UserSolutionUtil.getInstance(app);
    }

    @Test
    public void mainMenuButtonsOpenTheirScreensAndShare() {
        // Selection 1 picks the second variant of each resource, so the menu below is expected to
        // show game_logo_2 and main_bg_2.
        SettingsUtil.getInstance().persistBgSelection(1);
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // This is the first start in a fresh Application, and the dialog test below expects none
        // until the second start.
        assertNull("no dialog at the first start", ShadowDialog.getLatestDialog());
        assertIcon(R.drawable.game_logo_2, (ImageView) menu.findViewById(R.id.gameLogo));
        assertEquals(R.drawable.main_bg_2, shadowOf(menu.findViewById(R.id.root).getBackground()).getCreatedFromResId());
        assertEquals("Jewels", text(menu, R.id.prompt_app));
        // clickAndNext consumes the queued Intent, so each assertion sees only the activity its
        // own click started.
        assertEquals(LevelPacksActivity.class.getName(), clickAndNext(menu, R.id.start).getComponent().getClassName());
        assertEquals(TutorialActivity.class.getName(), clickAndNext(menu, R.id.tutorial).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), clickAndNext(menu, R.id.settings).getComponent().getClassName());
        // Share is expected to wrap an ACTION_SEND Intent, whose text carries the package name, in
        // a chooser titled Share with.
        Intent chooser = clickAndNext(menu, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.talderex.block.puzzles"));
    }

    @Test
    public void otherAppDialogFromSecondStartAndRateDialogAtTenthStartEachOnce() {
        // Twelve starts cover both trigger points and two starts past the last one, so a dialog
        // that came back would give 1 where 0 is expected.
        for (int start = 1; start <= 12; start++) {
            // Counting how much the shown-dialogs list grows, rather than looking at the latest
            // dialog, tells a new dialog apart from one left over from an earlier start.
            int before = ShadowDialog.getShownDialogs().size();
            ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
            int shown = ShadowDialog.getShownDialogs().size() - before;
            if (start == 2 || start == 10) {
                assertEquals("start " + start, 1, shown);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // Start 2 must bring the other-app prompt and start 10 the rate prompt. No level
                // is finished here, so the start count alone brings the rate dialog.
                String expected = app.getString(start == 2 ? R.string.jewels_pop_prompt_msg : R.string.rate_market_msg);
                assertEquals(expected, shadowOf(dialog).getMessage().toString());
                // Dismissed so it no longer shows while the following starts are counted.
                dialog.dismiss();
            } else {
                assertEquals("start " + start, 0, shown);
            }
            // Each menu goes through pause, stop and destroy before the next one is built.
            menu.pause().stop().destroy();
        }
    }

    @Test
    public void levelPacksShowProgressAndLocksAndOpenOnlyOpenPacks() {
        // All 150 beginner positions, 0 to 149, are solved, so the beginner pack should read
        // 150/150 with the solved icon.
        for (int i = 0; i < 150; i++) {
            solve(0, i, 0);
        }
        // Pack 1 is unlocked directly, and its two solves should read 2/200 with no icon. Packs 2
        // and 3 stay locked, with empty text and the locked icon.
        solutions.unlockPack(1);
        solve(1, 0, 0);
        solve(1, 1, 0);
        Activity packs = Robolectric.buildActivity(LevelPacksActivity.class).setup().get();
        assertPack(packs, R.id.packBeginnerPrgs, R.id.packBeginnerPrgsImage, "150/150", R.drawable.pack_solved_icon);
        assertPack(packs, R.id.packStandardPrgs, R.id.packStandardPrgsImage, "2/200", 0);
        assertPack(packs, R.id.packDifficultPrgs, R.id.packDifficultPrgsImage, "", R.drawable.pack_locked_icon);
        assertPack(packs, R.id.packExpertPrgs, R.id.packExpertPrgsImage, "", R.drawable.pack_locked_icon);

        // A locked pack answers with the pack_locked toast and starts nothing.
        packs.findViewById(R.id.packDifficultBtn).performClick();
        assertEquals(app.getString(R.string.pack_locked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(packs).getNextStartedActivity());

        // The open standard pack starts LevelsActivity carrying its pack id, 1.
        Intent levels = clickAndNext(packs, R.id.packStandardBtn);
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(1, levels.getIntExtra(BlockApp.EXTRA_LEVELS_PACK_ID, -1));
    }

    @Test
    public void levelsPageShowsStatesTimesQuickStartAndArrows() {
        // Positions 0 to 29 (levels 1 to 30) are solved in 125 seconds each, and each next
        // position is unlocked. That leaves position 30 open but unsolved and position 31 locked.
        // 125 s should show as 02:05.
        for (int i = 0; i < 30; i++) {
            solve(0, i, 125);
            solutions.unlockLevel(0, i + 1);
        }
        // Quick start position 30 is shown one-based, as Start level 31.
        QuickStartUtil.getInstance(app).saveQuickStartLevel(0, 30);
        Intent intent = new Intent(app, LevelsActivity.class).putExtra(BlockApp.EXTRA_LEVELS_PACK_ID, 0);
        Activity levels = Robolectric.buildActivity(LevelsActivity.class, intent).setup().get();
        GridView grid = (GridView) levels.findViewById(R.id.levelsGrid);
        assertEquals("30/150", text(levels, R.id.solvedPrgsInfo));
        assertEquals("Start level 31", text(levels, R.id.startLastWorkedLevel));

        // opens on the page of the first unsolved level: levels 26-50
        assertEquals(25, grid.getAdapter().getCount());
        // Pages hold 25 levels, so position 30 falls on the second page, whose first item id is
        // 25. Cell 4 is then position 29, labelled 30.
        assertEquals(25, grid.getAdapter().getItemId(0));
        // On a middle page both arrows are enabled.
        assertTrue(levels.findViewById(R.id.leftArrow).isEnabled());
        assertTrue(levels.findViewById(R.id.rightArrow).isEnabled());
        View solved = cell(grid, 4);
        assertEquals("30", text(solved, R.id.levelNumber));
        assertEquals("02:05", text(solved, R.id.timeTakenInfo));
        assertIcon(R.drawable.mini_level_solved_icon, (ImageView) solved.findViewById(R.id.levelStateImage));
        // Cell 5 (position 30) is unlocked and unsolved, so it has no state drawable; cell 6
        // (position 31) carries the locked icon.
        assertIcon(0, (ImageView) cell(grid, 5).findViewById(R.id.levelStateImage));
        assertIcon(R.drawable.mini_level_locked_icon, (ImageView) cell(grid, 6).findViewById(R.id.levelStateImage));
        // cell builds a new view from the adapter, so the next line sees the timer switched off
        // even though the grid is never refreshed.
        SettingsUtil.getInstance().persistChallengeOption(false);
        assertEquals("no time without the timer", "", text(cell(grid, 4), R.id.timeTakenInfo));

        // Clicking the locked cell gives the level_locked toast and no Intent. The open cell
        // starts GameActivity for pack 0, position 30, and so does the quick start button.
        grid.performItemClick(cell(grid, 6), 6, grid.getAdapter().getItemId(6));
        assertEquals(app.getString(R.string.level_locked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(levels).getNextStartedActivity());
        grid.performItemClick(cell(grid, 5), 5, grid.getAdapter().getItemId(5));
        assertGame(shadowOf(levels).getNextStartedActivity(), 30);
        assertGame(clickAndNext(levels, R.id.startLastWorkedLevel), 30);

        // One step left reaches the first page (ids from 0), where the left arrow is disabled.
        // Five steps right then reach page 6, positions 125 to 149, where the right arrow is
        // disabled and cell 24 reads 150.
        levels.findViewById(R.id.leftArrow).performClick();
        assertFalse(levels.findViewById(R.id.leftArrow).isEnabled());
        assertEquals(0, grid.getAdapter().getItemId(0));
        for (int page = 1; page < 6; page++) {
            levels.findViewById(R.id.rightArrow).performClick();
        }
        assertFalse(levels.findViewById(R.id.rightArrow).isEnabled());
        assertEquals("150", text(cell(grid, 24), R.id.levelNumber));
    }

    @Test
    public void settingsTogglesSelectionsAndResetProgress() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity settings = controller.get();
        // Sound starts on. Each click flips one option together with its button text, and the new
        // value is persisted.
        assertEquals("Sounds: on", text(settings, R.id.sounds));
        settings.findViewById(R.id.sounds).performClick();
        settings.findViewById(R.id.mode).performClick();
        assertEquals("Sounds: off", text(settings, R.id.sounds));
        assertEquals("Timer: off", text(settings, R.id.mode));
        assertFalse(SettingsUtil.getInstance().isSoundEffectOn());
        assertFalse(SettingsUtil.getInstance().isChallengeOptionOn());

        // Picking the dark background closes its dialog and repaints the settings root with
        // main_bg_2, the same drawable as background selection 1 in the main menu test.
        settings.findViewById(R.id.background).performClick();
        Dialog bg = ShadowDialog.getLatestDialog();
        bg.findViewById(R.id.bg_dark).performClick();
        assertFalse(bg.isShowing());
        assertTrue(SettingsUtil.getInstance().isDarkBg());
        assertEquals(R.drawable.main_bg_2, shadowOf(settings.findViewById(R.id.root).getBackground()).getCreatedFromResId());
        // Block theme 3 is expected to turn the tetris theme off.
        settings.findViewById(R.id.block_themes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.block_theme_3).performClick();
        assertFalse(SettingsUtil.getInstance().isTetrisTheme());

        // Seeds one solve, one quick start and one spent hint so that the reset has something to
        // undo.
        solve(0, 0, 10);
        QuickStartUtil.getInstance(app).saveQuickStartLevel(0, 1);
        HintsUtil.getInstance(app).decreaseTotalAvailableHints();
        // The reset asks first, and only the positive button of its AlertDialog carries it out.
        settings.findViewById(R.id.resetGame).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what was posted to the main looper, so the reset's work has finished before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset no level is solved, pack 0 is open, quick start is back to 0 and the
        // hint pool is back to its starting 100.
        assertFalse(solutions.isLevelSolved(0, 0));
        assertFalse(solutions.isPackLocked(0));
        assertEquals(0, QuickStartUtil.getInstance(app).getQuickStartLevelPosition(0));
        assertEquals(100, HintsUtil.getInstance(app).getTotalAvailableHintsCount());

        // A fresh SettingsActivity must still show sound and timer off: the reset leaves these two
        // preferences alone, and they outlive the activity.
        controller.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Sounds: off", text(again, R.id.sounds));
        assertEquals("Timer: off", text(again, R.id.mode));
    }

    /**
     * Saves a solution with one block so that it counts as solved; RulesTest shows that a
     * block-less solution does not.
     */
    private void solve(int pack, int position, int time) {
        UserSolution us = new UserSolution();
        us.addBlockData(1, new Coordinate(0, 0));
        us.setTimeTaken(time);
        solutions.saveUserSolution(pack, position, us);
    }

    /**
     * Returns null when the click started nothing.
     */
    private static Intent clickAndNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Passing null as convertView builds a fresh cell that reflects settings changed after the
     * grid was laid out.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * A resId of 0 means the image must have no drawable at all.
     */
    private static void assertIcon(int resId, ImageView image) {
        if (resId == 0) {
            assertNull(image.getDrawable());
        } else {
            assertEquals(resId, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    private static void assertPack(Activity packs, int textId, int imageId, String text, int iconId) {
        assertEquals(text, text(packs, textId));
        assertIcon(iconId, (ImageView) packs.findViewById(imageId));
    }

    /**
     * Checks that the Intent starts GameActivity for pack 0 at the given zero-based position.
     */
    private static void assertGame(Intent intent, int position) {
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(BlockApp.EXTRA_LEVELS_PACK_ID, -1));
        assertEquals(position, intent.getIntExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, -1));
    }
}
