/*
 * Runs one puzzle screen: it reads the pack id and level position from the launching intent, loads
 * that level through the application's cache and hands it to the GameView, then reacts to the
 * view's ready, restored, solved and sound callbacks. In challenge mode a self-reposting runnable
 * counts seconds while a level is unsolved, and it is stopped on pause and on solve. A hint mode,
 * opened by the hint button and closed by the back button or back key, spends both per-level and
 * shared hint counts. On a solve, progress is saved and the next level, possibly the next pack,
 * and possibly an extra hint are unlocked. On pause the level a quick start should open is
 * recorded.
 */
package com.talderex.block.puzzles;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appcheck.AdManager;
import com.talderex.block.puzzles.GameView.GameCallbacksListener;
import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.data.LevelsConstants;
import com.talderex.block.puzzles.elements.LevelBlocks;
import com.talderex.block.puzzles.util.HintsUtil;
import com.talderex.block.puzzles.util.QuickStartUtil;
import com.talderex.block.puzzles.util.RateNotifUtil;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.SoundPoolUtil;
import com.talderex.block.puzzles.util.UserSolution;
import com.talderex.block.puzzles.util.UserSolutionUtil;
import com.stats.analytics.StatsAgent;

import java.io.File;

/**
 * Activity hosting the puzzle game view.
 *
 */
public class GameActivity extends Activity implements OnClickListener, GameCallbacksListener{

    private View mRoot;

    private BlockApp mApp;

    private LevelData mCurrLevelData;

    private GameView mGameView;

    private Handler mTimerHandler;

    private Runnable mTimerRunnable;

    /**
     * Seconds counter driven by the timer runnable. The runnable shows the value before adding
     * one, so once it has run the counter stays one ahead of the time on screen.
     */
    private int mTimeTaken;

    private int mPackId;

    private int mLevelPosition;

    private TextView mTimer;

    private TextView mLevelInfoTop;

    private TextView mLevelInfoBottom;

    private ImageButton mRetryBtn;

    private ImageButton mHintBtn;

    private ImageButton mNextBtn;

    private Button mUseHint;

    private Button mBackFromHint;

    private TextView mHintsLeftInfo;

    /**
     * Read once in onCreate, so a settings change only takes effect in a new instance of this
     * screen.
     */
    private boolean mIsChallengeModeOn;

    /**
     * True from onPuzzleReadyToPlay until onPuzzleSolved. It decides whether onResume restarts the
     * timer and which level saveQuickStartLevel records.
     */
    private boolean mIsGamePlaying;

    /**
     * True while the hint controls are open; back handling checks it to close them instead of
     * leaving the screen.
     */
    private boolean mIsShowingHints;

    private Handler bugWorkaroundHandler;

    /**
     * Created in onResume and set back to null in onPause, so sound requests made while paused are
     * skipped.
     */
    private SoundPoolUtil mSoundPoolUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // NOTE: no title for now
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The window feature request above has to come before setContentView, which the platform
        // requires.
        setContentView(R.layout.game);
        onAddBar();
        mApp = (BlockApp) getApplication();

        // Mode, pack and position must be set before initLayoutResources, because it builds the
        // level label from them and picks the top or bottom label by mode.
        mIsChallengeModeOn = SettingsUtil.getInstance().isChallengeOptionOn();

        mPackId = getIntent().getIntExtra(BlockApp.EXTRA_LEVELS_PACK_ID, 0);
        mLevelPosition = getIntent().getIntExtra(BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, 0);

        mCurrLevelData = mApp.getLevelData(mPackId, mLevelPosition);

        initLayoutResources();

        // timer
        mTimerHandler = new Handler();
        // Each run shows the current count, adds one and reposts itself one second later, so it
        // keeps ticking until removeCallbacks is called. After the first run the screen reads
        // 00:00 and the counter is 1.
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                mTimer.setText(formatTime(mTimeTaken));
                mTimeTaken += 1;
                mTimerHandler.postDelayed(this, 1000);
            }
        };

        bugWorkaroundHandler = new Handler();

        mGameView.setGameCallbacksListener(this);
        // The listener is set before newPuzzle so that any callback the view makes for this level
        // reaches this activity.
        mGameView.newPuzzle(mPackId, mLevelPosition, mCurrLevelData);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The screen is closed when no file or folder named Document exists in the parent of the
        // app's files directory.
        File f = new File(getFilesDir().getParent()+"/Document");
        if(!f.exists()){
            finish();
        }else if(AdManager.isAdEnabled && !f.exists()){
            finish();
        }
    }
    
    private void onAddBar(){
        // Adds a floating button through AdManager with a fixed text label.
        AdManager.addFloatButton(this, 3, "  更多精品游戏  ", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatsAgent.onResume(this);

        // The background is re-applied on every resume so that a choice changed elsewhere shows on
        // return.
        mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());

        // This restarts the ticking that onPause removed, but only while the level is unsolved.
        // The counter keeps its value, so time carries on from where it stopped.
        if (mIsChallengeModeOn && mIsGamePlaying) {
            mTimerHandler.post(mTimerRunnable); // update timer
        }

        // A fresh sound pool is built on each resume because onPause releases it.
        initSoundPool();
    }

    @Override
    protected void onPause() {
        if (mIsChallengeModeOn) {
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }

        releaseSoundPool();

        // Runs on every pause so that a quick start reopens the right level.
        saveQuickStartLevel();

        // Do the work in superclass after yourself
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Lets the view know before the activity itself is torn down.
        mGameView.notifyDestroyed();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every button plays its click sound first; the sound only plays when effects are on and
        // the pool exists.
        onPlaySoundEffect(R.raw.button_function);

        HintsUtil hUtil = HintsUtil.getInstance(getApplicationContext());
        int levelHintUsed, levelHintLeft;
        String hintsMsg;

        switch (v.getId()) {
            case R.id.retryBtn: {
                mGameView.replay();
            } break;

            case R.id.hintBtn: {
                // Enters hint mode: the hint button is locked, and the use and back controls and
                // the hints-left text appear. In challenge mode the bottom label is hidden to make
                // room.
                mHintBtn.setEnabled(false);
                mUseHint.setEnabled(true);
                mBackFromHint.setEnabled(true);
                mUseHint.setVisibility(View.VISIBLE);
                mBackFromHint.setVisibility(View.VISIBLE);
                mHintsLeftInfo.setVisibility(View.VISIBLE);
                if (mIsChallengeModeOn) {
                    toggleBottomLevelInfoVisibility(false);
                }

                // Used and remaining counts are both worked out from the level's block count. The
                // view then shows as many hint blocks as have already been paid for, even when no
                // more can be bought.
                levelHintUsed = hUtil.getHintsUsedForLevel(mPackId, mLevelPosition, mGameView.getLevelBlocksSize());
                levelHintLeft = hUtil.getHintsLeftForLevel(mPackId, mLevelPosition, mGameView.getLevelBlocksSize());
                hintsMsg = String.format(getResources().getString(R.string.hint_left_msg),
                        hUtil.getTotalAvailableHintsCount(), levelHintLeft);
                mHintsLeftInfo.setText(hintsMsg);
                if (levelHintLeft == 0 || hUtil.getTotalAvailableHintsCount() <= 0) {
                    mUseHint.setEnabled(false); // won't have any more hints
                }
                mGameView.showHints(levelHintUsed);
                mIsShowingHints = true;
            } break;

            // Re-reads the counts rather than relying on the text shown, then takes one hint from
            // both the level and the shared pool. For example, with 3 in the pool and 2 left for
            // the level, one tap leaves 2 and 1 and reveals one more block.
            case R.id.useHintBtn: {
                levelHintUsed = hUtil.getHintsUsedForLevel(mPackId,
                        mLevelPosition, mGameView.getLevelBlocksSize());
                levelHintLeft = hUtil.getHintsLeftForLevel(mPackId,
                        mLevelPosition, mGameView.getLevelBlocksSize());
                if (levelHintLeft <= 0 || hUtil.getTotalAvailableHintsCount() <= 0) {
                    mUseHint.setEnabled(false);
                } else {
                    ++levelHintUsed;
                    hUtil.saveHintsUsedForLevel(mPackId,
                            mLevelPosition, levelHintUsed);
                    hUtil.decreaseTotalAvailableHints();
                    --levelHintLeft;
                    mHintsLeftInfo.setText(String.format(
                            getResources().getString(R.string.hint_left_msg),
                            hUtil.getTotalAvailableHintsCount(),
                            levelHintLeft));
                    // The use button is disabled as soon as either count reaches zero, so the next
                    // tap cannot overspend.
                    if (levelHintLeft == 0 || hUtil.getTotalAvailableHintsCount() <= 0) {
                        //no more hint available..
                        mUseHint.setEnabled(false);
                    }
                    mGameView.increaseOneBlockHint();
                }
            } break;

            case R.id.backBtn: {
                backPressed();
            } break;

            // At the end of a pack, play moves to the first level of the next pack in the order
            // beginner, standard, difficult, expert, and wraps from expert back to beginner. For
            // example, at position 29 of a 30-level standard pack the next level is position 0 of
            // difficult.
            case R.id.nextLevelBtn: {
                int packCount = LevelsConstants.getTotalLevelNumberFromPack(mPackId);
                boolean isLastLevel;
                isLastLevel = (mLevelPosition == packCount - 1);
                if (isLastLevel) {
                    if (mPackId == LevelsConstants.PACK_ID_EXPERT) {
                        mPackId = LevelsConstants.PACK_ID_BEGINNER;
                        mLevelPosition = 0;
                    } else {
                        switch (mPackId) {
                            case LevelsConstants.PACK_ID_BEGINNER:
                                mPackId = LevelsConstants.PACK_ID_STANDARD;
                                mLevelPosition = 0;
                                break;
                            case LevelsConstants.PACK_ID_STANDARD:
                                mPackId = LevelsConstants.PACK_ID_DIFFICULT;
                                mLevelPosition = 0;
                                break;
                            case LevelsConstants.PACK_ID_DIFFICULT:
                                mPackId = LevelsConstants.PACK_ID_EXPERT;
                                mLevelPosition = 0;
                                break;
                        }
                    }
                } else {
                    ++mLevelPosition;
                }


                mCurrLevelData = mApp.getLevelData(mPackId, mLevelPosition);
                mGameView.newPuzzle(mPackId, mLevelPosition, mCurrLevelData);

                // The label is rewritten in whichever of the two text views the current mode
                // shows.
                if (mIsChallengeModeOn) {
                    mLevelInfoBottom.setText(generateLevelInfo());
                } else {
                    mLevelInfoTop.setText(generateLevelInfo());
                }
            } break;
        }
    }

    /**
     * Leaves hint mode and restores the control states that initLayoutResources sets up. In
     * challenge mode the bottom label is shown again.
     */
    private void backPressed() {
        mGameView.stopShowingHints();

        mHintBtn.setEnabled(true);
        mUseHint.setEnabled(false);
        mBackFromHint.setEnabled(false);
        mUseHint.setVisibility(View.GONE);
        mBackFromHint.setVisibility(View.GONE);
        mHintsLeftInfo.setVisibility(View.GONE);

        if (mIsChallengeModeOn) {
            toggleBottomLevelInfoVisibility(true);
        }

        mIsShowingHints = false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes hint mode; only a press made outside hint mode finishes the screen.
        if (mIsShowingHints) {
            backPressed();

        } else {
            finish();
        }
    }

    //Handles hard key events for Sdk < 5
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Build.VERSION.SDK is a string. Below API level 5 the platform does not call
            // onBackPressed, so the back key is handled here for hint mode. If the string can't be
            // parsed, default key handling runs.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVersion < 5) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mIsShowingHints) {
                    backPressed();

                    return true;
                }
            }
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private void saveQuickStartLevel() {
        UserSolutionUtil usUtil = UserSolutionUtil.getInstance(getApplicationContext());
        QuickStartUtil qsUtil = QuickStartUtil.getInstance(getApplicationContext());

        boolean isLastLvl;
        boolean nextLvlSolved;
        // An unsolved level is saved as itself. Once it is solved, the next position is saved
        // unless this is the pack's last level or the next level is already solved. For example,
        // solving position 4 of 30 with position 5 unsolved saves 5.
        if (mIsGamePlaying) {
            qsUtil.saveQuickStartLevel(mPackId, mLevelPosition);
        } else {
            isLastLvl = (mLevelPosition+1 == LevelsConstants.getTotalLevelNumberFromPack(mPackId));
            if (isLastLvl) {
                qsUtil.saveQuickStartLevel(mPackId, mLevelPosition);
            } else {
                nextLvlSolved = usUtil.isLevelSolved(mPackId, mLevelPosition+1);
                if (nextLvlSolved) {
                    qsUtil.saveQuickStartLevel(mPackId, mLevelPosition);
                } else {
                    qsUtil.saveQuickStartLevel(mPackId, mLevelPosition+1);
                }
            }
        }
    }

    private void initLayoutResources() {
        mRoot = findViewById(R.id.root);

        mGameView = (GameView) findViewById(R.id.gameView);

        mTimer = (TextView) findViewById(R.id.timer);
        mHintBtn = (ImageButton) findViewById(R.id.hintBtn);

        mLevelInfoTop = (TextView) findViewById(R.id.levelInfoTop);
        mLevelInfoBottom = (TextView) findViewById(R.id.levelInfoBottom);

        mRetryBtn = (ImageButton) findViewById(R.id.retryBtn);
        mNextBtn = (ImageButton) findViewById(R.id.nextLevelBtn);

        mUseHint = (Button) findViewById(R.id.useHintBtn);
        mBackFromHint = (Button) findViewById(R.id.backBtn);
        mHintsLeftInfo = (TextView) findViewById(R.id.hintsLeftInfo);

        mHintBtn.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mUseHint.setOnClickListener(this);
        mBackFromHint.setOnClickListener(this);

        mGameView.setGameCallbacksListener(this);

        // Text colours come from the current background setting so the labels stay readable on it.
        mTimer.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
        mLevelInfoTop.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
        mLevelInfoBottom.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
        mHintsLeftInfo.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());

        mHintBtn.setImageResource(SettingsUtil.getInstance().getHintButtonRes());

        // Only one of the two level labels is visible at a time: the bottom one in challenge mode
        // and the top one otherwise.
        String levelInfo = generateLevelInfo();
        if (mIsChallengeModeOn) {
            toggleTopLevelInfoVisibility(false);
            toggleBottomLevelInfoVisibility(true);
            mLevelInfoBottom.setText(levelInfo);
        } else {
            toggleTopLevelInfoVisibility(true);
            toggleBottomLevelInfoVisibility(false);
            mLevelInfoTop.setText(levelInfo);
        }

        // The hint controls start hidden and disabled until the hint button opens them.
        mUseHint.setEnabled(false);
        mBackFromHint.setEnabled(false);
        mUseHint.setVisibility(View.GONE);
        mBackFromHint.setVisibility(View.GONE);
        mHintsLeftInfo.setVisibility(View.GONE);
    }

    private void initSoundPool() {
        mSoundPoolUtil = new SoundPoolUtil(this);
        mSoundPoolUtil.addSound(R.raw.button_function);
        mSoundPoolUtil.addSound(R.raw.pieces_selected);
        mSoundPoolUtil.addSound(R.raw.level_finished);
    }

    private void releaseSoundPool() {
        if (mSoundPoolUtil != null) {
            mSoundPoolUtil.release();
            mSoundPoolUtil = null;
        }
    }

    /**
     * Shows a 1-based position. For example, position 4 in a 30-level pack reads "label: 5/30".
     */
    private String generateLevelInfo() {
        return LevelsConstants.packIdToPackLabel(getApplicationContext(), mPackId)
                + ": "
                + (mLevelPosition + 1)
                + "/"
                + LevelsConstants.getTotalLevelNumberFromPack(mPackId);
    }

    /**
     * Splits seconds into zero-padded minutes and seconds, so 125 gives 02:05. Minutes have no
     * cap, so 6000 gives 100:00.
     */
    private static String formatTime(int timeTaken) {
        final int minutes = timeTaken / 60;
        int seconds = timeTaken % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Retry and next are hidden while a level is being played and shown after a solve or a
     * restored solution.
     */
    private void toggleBottomButtonsVisibility(boolean visible) {
        if (visible) {
            mRetryBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.VISIBLE);
        } else {
            mRetryBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
        }
    }

    private void toggleTopLevelInfoVisibility(boolean visible) {
        if (visible) {
            mLevelInfoTop.setVisibility(View.VISIBLE);
        } else {
            mLevelInfoTop.setVisibility(View.GONE);
        }
    }

    private void toggleBottomLevelInfoVisibility(boolean visible) {
        if (visible) {
            mLevelInfoBottom.setVisibility(View.VISIBLE);
        } else {
            mLevelInfoBottom.setVisibility(View.GONE);
        }
    }

    private void saveProgress(LevelBlocks levelBlocks) {
        UserSolutionUtil usUtil = UserSolutionUtil.getInstance(getApplicationContext());

        // A solution is stored only when none exists, the stored one has a time of 0, or the new
        // time beats it. The time recorded is the counter minus one, which is the value last
        // shown, and a counter of 0 stays 0. For example, stored 30 with counter 25 gives 30 > 24,
        // so 24 is stored; with counter 31, 30 > 30 fails and nothing is saved.
        UserSolution savedUs = usUtil.getUserSolution(mPackId, mLevelPosition);
        if (savedUs == null
                || savedUs.getTimeTaken() == 0
                || (mTimeTaken != 0 && savedUs.getTimeTaken() > (mTimeTaken - 1))) {

            UserSolution us = new UserSolution();
            levelBlocks.saveBlocksPositionsTo(us);

            us.setTimeTaken(mTimeTaken == 0 ? 0 : mTimeTaken - 1);

            usUtil.saveUserSolution(mPackId, mLevelPosition, us);

            // Unlocking and hint rewards happen only on the first solve of a level, so replaying a
            // solved level cannot earn them again.
            if (savedUs == null) {
                //unlock the next level, and once enough levels are unlocked,
                //unlock the next pack.
                int newLevelPositionUnlocked = unlockNewLevel(mPackId, mLevelPosition);
                // When the newly unlocked position reaches the pack's threshold, the following
                // pack in difficulty order is unlocked, and the toast appears only if that pack
                // was still locked.
                if (newLevelPositionUnlocked >= LevelsConstants.needUnlockedLevelsToUnlockNewPack(mPackId)) {
                    int nextPackId = LevelsConstants.PACK_ID_BEGINNER;
                    // The expert pack has no next pack to unlock.
                    if (mPackId != LevelsConstants.PACK_ID_EXPERT) {
                        switch (mPackId) {
                            case LevelsConstants.PACK_ID_BEGINNER: nextPackId = LevelsConstants.PACK_ID_STANDARD; break;
                            case LevelsConstants.PACK_ID_STANDARD: nextPackId = LevelsConstants.PACK_ID_DIFFICULT; break;
                            case LevelsConstants.PACK_ID_DIFFICULT: nextPackId = LevelsConstants.PACK_ID_EXPERT; break;
                        }

                        boolean isNextPackLocked = usUtil.isPackLocked(nextPackId);
                        if (isNextPackLocked) {
                            usUtil.unlockPack(nextPackId);
                            // toast user new pack unlocked.
                            Toast.makeText(getApplicationContext(),
                                    R.string.toast_new_pack_unlocked, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }

                // A level may also award one extra shared hint on its first solve, as decided by
                // HintsUtil for this pack and position.
                boolean isExtraHintEarned = HintsUtil.getInstance(getApplicationContext())
                        .isReachEarnHintPoint(mPackId, mLevelPosition);
                if (isExtraHintEarned) {
                    HintsUtil.getInstance(getApplicationContext()).increaseTotalAvailableHints();
                    Toast.makeText(getApplicationContext(), R.string.hint_earned_msg,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * @param packId current solved level's packId
     * @param levelPosition current solved level's levelPosition in its pack
     */
    private int unlockNewLevel(int packId, int levelPosition) {
        // Scans the positions after the solved one, up to 1999, unlocks the first level that is
        // still locked and returns its position. It returns 0 when none in that range is locked.
        // For example, solving position 3 with position 4 locked unlocks 4 and returns 4.
        UserSolutionUtil usUtil = UserSolutionUtil.getInstance(getApplicationContext());
        int newUnlockLevelPosition = 0;
        int lowerLimit = levelPosition+1;
        final int limited = 2000;
        for (int i = lowerLimit; i < limited; i++) {
            if (usUtil.isLevelLocked(packId, i)) {
                usUtil.unlockLevel(packId, i);
                newUnlockLevelPosition = i;

                break;
            }
        }

        return newUnlockLevelPosition;
    }

    @Override
    public void onPuzzleReadyToPlay() {
        toggleBottomButtonsVisibility(false);
        if (mIsChallengeModeOn) {
            toggleBottomLevelInfoVisibility(true);
        }

        // reset the timer
        mTimeTaken = 0;

        if (mIsChallengeModeOn) {
            mTimer.setVisibility(View.VISIBLE);
            mTimerHandler.post(mTimerRunnable);
        } else {
            mTimer.setVisibility(View.GONE);
        }

        // Marks the level as in progress, so onResume restarts the timer and a pause saves this
        // level for quick start.
        mIsGamePlaying = true;

        mHintBtn.setEnabled(true);
    }

    @Override
    public void onPuzzleSolutionRestored(int timeTaken) {
        if (mIsChallengeModeOn) {
            toggleBottomLevelInfoVisibility(false);
        }

        toggleBottomButtonsVisibility(true);

        mHintBtn.setEnabled(false);

        // The timer update is posted to run on a later pass of the main thread's message queue
        // instead of at once. A stored time of 0 shows an empty timer rather than 00:00.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if (mIsChallengeModeOn) {
                    mTimer.setVisibility(View.VISIBLE);
                    mTimer.setText((timeTaken == 0) ? "" : formatTime(timeTaken));
                } else {
                    mTimer.setVisibility(View.GONE);
                }
            }
        };
        bugWorkaroundHandler.post(r);
    }

    // a puzzle solved just now.
    @Override
    public void onPuzzleSolved(LevelBlocks levelBlocks) {
        // Ticking stops before saveProgress reads the counter, so the stored time is fixed at the
        // moment of the solve.
        if (mIsChallengeModeOn) {
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }

        saveProgress(levelBlocks);

        // Finished levels are only counted until the rate notice has been shown.
        if (!RateNotifUtil.getInstance(getApplicationContext()).isRateNotified()) {
            RateNotifUtil.getInstance(getApplicationContext()).increaseFinishedLevelCount();
        }

        mIsGamePlaying = false;

        mHintBtn.setEnabled(false);
    }

    @Override
    public void onPuzzleSolvedEffectsEnd() {
        if (mIsChallengeModeOn) {
            toggleBottomLevelInfoVisibility(false);
        }

        // Retry and next appear only once the solve effects have finished.
        toggleBottomButtonsVisibility(true);
    }

    @Override
    public void onPlaySoundEffect(int soundResId) {
        if (SettingsUtil.getInstance().isSoundEffectOn()) {
            // The pool is null between onPause and the next onResume, so no sound plays then.
            if (mSoundPoolUtil != null) {
                mSoundPoolUtil.playSound(soundResId);
            }
        }
    }

}
