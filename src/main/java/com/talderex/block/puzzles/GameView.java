/*
 * Renders a tile map with draggable blocks on top, turns touch drags into block moves that snap
 * into place, and detects when the layout is solved. The view is built in two steps:
 * newPuzzle(packId, levelPos, levelData) stores the level, and the board is only laid out once
 * onSizeChanged has worked out a nonzero tile size. After each drop the blocks are checked against
 * the map. A solve marks the level finished and starts a background thread that shrinks and
 * regrows each block in turn. State shared with that thread is kept in volatile fields, and its
 * end is reported back through a Handler. Hints and saved solutions reuse the same block-moving
 * calls on LevelBlocks.
 */
package com.talderex.block.puzzles;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.elements.Block;
import com.talderex.block.puzzles.elements.LevelBlocks;
import com.talderex.block.puzzles.elements.Map;
import com.talderex.block.puzzles.util.UserSolution;
import com.talderex.block.puzzles.util.UserSolutionUtil;

public class GameView extends View {
	
	private static final String TAG = "GameView";
	/**
	 * Host callbacks; onPuzzleFinished and onTouchEvent call onPlaySoundEffect and onPuzzleSolved
	 * without a null check, so a listener must be set before the user can solve or touch a block.
	 */
	public static interface GameCallbacksListener {
		void onPlaySoundEffect(int resid);
		/**
		 * This method will be invoked when the puzzle has just been solved.
		 * @param solvedBlocks the blocks of the solved level.
		 */
		void onPuzzleSolved(LevelBlocks solvedBlocks);

		/**
		 * This method will be invoked when the puzzle is ready to play.
		 */
		void onPuzzleReadyToPlay();

		/**
		 * This method will be invoked when a saved solution of the level
		 * has been restored.
		 * @param solvedTime time taken by the saved solution.
		 */
		void onPuzzleSolutionRestored(int solvedTime);
		/**
		 * This method will be invoked when the puzzle is solved and
		 * all puzzle solved effects have ended.
		 */
		void onPuzzleSolvedEffectsEnd();
	}
	
    /**
     * Created in init on the constructing thread, so mLevelSolvedEffectRunnable runs there rather
     * than on the animation thread.
     */
    private Handler mLevelSolvedEffectHandler;
    private Runnable mLevelSolvedEffectRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCallbacksListener != null) {
				mCallbacksListener.onPuzzleSolvedEffectsEnd();
			}
		}
    };
    /**
     * Read by the animation thread in each loop test, so setting it through notifyDestroyed stops
     * the effect at its next 10 ms step.
     */
    private volatile boolean mIsDestroyed;
    private Context mContext;
    private boolean mIsLevelFinished;
    private boolean mIsShowingHints;

    /**
     * Block under the finger from ACTION_DOWN until it is snapped; while non-null, onDraw uses the
     * semi-transparent drawing mode.
     */
    private Block mTouchedBlock;
    private float mLastX;
    private float mLastY;
    /**
     * Column count comes from resources in init; the row count is derived from the view height in
     * onSizeChanged.
     */
    private int mXTileCount;
    private int mYTileCount;
    private int mLevelPosition;
    private int mPackId;

    private LevelBlocks mLevelBlocks;
    private Map mMap;
    private LevelData mCurrLevelData;
    /**
     * Snapshot taken by showHints, so stopShowingHints can put the blocks back where the user left
     * them.
     */
    private UserSolution mBlocksPositions;

    private int mXOffset;
    private int mYOffset;
    private int mTileSize;
    private int mBlocksToShowHintsCount;
    /**
     * Index of the block currently being scaled; it advances once per block while the solved
     * effect runs.
     */
    private volatile int mScaleBlockIndex;

    private volatile float mScaleFactor;
    /**
     * Identity of the current effect thread; the thread keeps running only while this still points
     * to it, so setting it to null or to another thread ends the effect.
     */
    private volatile Thread mLevelSolvedEffects;
    
    private GameCallbacksListener mCallbacksListener;

    public GameView(Context context) {
        super(context);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public void setGameCallbacksListener(GameCallbacksListener listener) {
    	mCallbacksListener = listener;
    }

    /**
     * Until the first layout, mTileSize is 0, so the build is left to onSizeChanged, which picks
     * up mCurrLevelData.
     */
    public void newPuzzle(int packId, int levelPos, LevelData levelData) {
        mPackId = packId;
        mLevelPosition = levelPos;
        mCurrLevelData = levelData;
        if (mTileSize != 0) {
            newPuzzle();
        }
    }

    public void replay() {
        // Dropping the reference makes a running effect thread exit its loops and skip the
        // end-of-effects callback.
        mLevelSolvedEffects = null;
        mLevelBlocks.moveBlocksToInitPositions();
        mIsLevelFinished = false;
        if (mCallbacksListener != null) {
        	mCallbacksListener.onPuzzleReadyToPlay();
        }
        invalidate();
    }

    /**
     * Must run before stopShowingHints, which restores from the snapshot taken here; hint
     * positions are offset by how far the map has moved.
     */
    public void showHints(int blocksCount) {
        mBlocksPositions = new UserSolution();
        mLevelBlocks.saveBlocksPositionsTo(mBlocksPositions);
        mIsShowingHints = true;
        mBlocksToShowHintsCount = blocksCount;
        mLevelBlocks.moveBlocksToHintsPosition(mMap.getXMoved(), mMap.getYMoved());
        invalidate();
    }

    public void increaseOneBlockHint() {
        // Only raises the count passed to drawAsHints in onDraw; any drawing failure there is
        // rethrown with this count in the message.
        mBlocksToShowHintsCount++;
        invalidate();
    }

    public void stopShowingHints() {
        mIsShowingHints = false;
        mBlocksToShowHintsCount = 0;
        mLevelBlocks.moveBlocksToPositions(mBlocksPositions);
        invalidate();
    }
    
    public int getLevelBlocksSize() {
        return mLevelBlocks.size();
    }
    
    public void notifyDestroyed() {
        mIsDestroyed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w=720 with 8 columns gives a tile size of 90; h=1000 gives 11 rows, mXOffset=0
        // and mYOffset=(1000-990)/2=5, which centres the grid.
        mTileSize = w / mXTileCount;
        mYTileCount = h / mTileSize;
        mXOffset = (w - mTileSize * mXTileCount) / 2;
        mYOffset = (h - mTileSize * mYTileCount) / 2;

        // The first size pass is also the first time a puzzle can be built, since layout needs
        // mTileSize to be nonzero. With no level given yet, newPuzzle(...) builds it once it comes.
        if (mCurrLevelData != null) {
            newPuzzle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final float x, y;
        final float dx, dy;

        // Any action other than down, move or up, such as ACTION_CANCEL, falls to default, which
        // drops the held block by snapping it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN means this view gets no further events for that
                // gesture, so touches on empty space or while finished or hinting are ignored.
                if (!mIsLevelFinished && !mIsShowingHints) {
                    mTouchedBlock = null;
                    x = event.getX();
                    y = event.getY();
                    mTouchedBlock = mLevelBlocks.touchInsideWhichBlock(x, y);
                    if (mTouchedBlock != null) {
                        mCallbacksListener.onPlaySoundEffect(R.raw.pieces_selected);
                        mLevelBlocks.liftUp(mTouchedBlock);
                        mLastX = x;
                        mLastY = y;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsLevelFinished && !mIsShowingHints && mTouchedBlock != null) {
                    x = event.getX();
                    y = event.getY();

                    // Deltas are taken from the previous event, so each move translates the block
                    // by just the distance since the last one.
                    dx = x - mLastX;
                    dy = y - mLastY;

                    mLevelBlocks.translate(dx, dy, mTouchedBlock);

                    mLastX = x;
                    mLastY = y;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mIsLevelFinished && !mIsShowingHints && mTouchedBlock != null) {
                    // Only a completed drop is checked for a solution, so a block dragged over its
                    // target does not finish the level until it is released.
                    mLevelBlocks.snap(mTouchedBlock);
                    mTouchedBlock = null;
                    if (isPuzzleFinished()) {
                        onPuzzleFinished();
                    }
                } else {
                    return false;
                }
                break;
            default:
                if (!mIsLevelFinished && !mIsShowingHints && mTouchedBlock != null) {
                    mLevelBlocks.snap(mTouchedBlock);
                    mTouchedBlock = null;
                } else {
                    return false;
                }
                break;
        }
        
        invalidate();

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Map firstly draw
        if (mMap != null) {
            mMap.draw(canvas);
        }
        // After, the blocks
        if (mLevelBlocks != null) {
            // Drawing priority: hints first, then a block being dragged, then the solved
            // animation, else the normal board.
            if (mIsShowingHints) {
                try {
                    mLevelBlocks.drawAsHints(canvas, mBlocksToShowHintsCount);
                } catch (Exception e) {
                    throw new RuntimeException(
                		"Error, when draw hints! Blocks show hints count = " 
                		+ mBlocksToShowHintsCount);
                }
            } else if (mTouchedBlock != null) {
                mLevelBlocks.drawWithLastBlockSemiTransparent(canvas);
            } else if (mIsLevelFinished) {
                // puzzle solved..
                mLevelBlocks.draw(canvas, mScaleFactor, mScaleBlockIndex);
            } else {
                mLevelBlocks.draw(canvas);
            }
        }
    }

    private void newPuzzle() {

        // Clearing this stops any effect thread left over from the previous level.
        mLevelSolvedEffects = null;
        mMap = new Map();
        mMap.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
        // The map is rebuilt for each level, while the single LevelBlocks is reused and reloaded.
        mMap.loadData(mCurrLevelData.getMapGrid());

        mLevelBlocks.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
        mLevelBlocks.loadData(mCurrLevelData);
        mLevelBlocks.moveBlocksToInitPositions();
        
        mScaleFactor = 1.0f;
        
        // if solved, with user's solution
        // After loading, it is an unsolved puzzle
        // replay with the init levelblocks
        UserSolution savedUs = UserSolutionUtil
            .getInstance(mContext.getApplicationContext())
            .getUserSolution(mPackId, mLevelPosition);
        
        // With no saved solution the level is playable; otherwise the blocks jump to the saved
        // positions and the level is marked finished, so touches are ignored until replay.
        if (savedUs == null) {
        	mIsLevelFinished = false;
        	if (mCallbacksListener != null) {
        		mCallbacksListener.onPuzzleReadyToPlay();
        	}
        } else {
        	mIsLevelFinished = true;
        	// else translate current levelblocks 
        	// to user's solution's positions...
        	translateBlocksTo(mLevelBlocks,savedUs);
            if (mCallbacksListener != null) {
            	mCallbacksListener.onPuzzleSolutionRestored(savedUs.getTimeTaken());
            }
        }

        invalidate();
    }

    private boolean isPuzzleFinished() {
        // Returns false when either the blocks or the map is still null.
        return mLevelBlocks != null && mMap != null
                ? mLevelBlocks.isPuzzleSolved(mMap)
                : false;
    }

    private void onPuzzleFinished() {
        mIsLevelFinished = true;
        mScaleFactor = 1.0f;
        mScaleBlockIndex = 0;
        mCallbacksListener.onPlaySoundEffect(R.raw.level_finished);
        mCallbacksListener.onPuzzleSolved(mLevelBlocks);
        // Captured so the thread loops over a fixed block count even if the blocks are reloaded.
        final int size = mLevelBlocks.size();
        // The shrink and grow animation runs on its own thread and reaches the UI only through
        // postInvalidate, so it never blocks touch handling. A new puzzle or a replay ends it.
        mLevelSolvedEffects = new Thread() {
        	@Override
        	public void run() {
                // Each block shrinks from 1.0 to about 0.7 in steps of 0.01 every 10 ms, then
                // grows back. That is about 30 steps each way, roughly 0.6 s per block, so 5
                // blocks take about 3 s.
                for (int i = 0; i < size; i++) {
                    while (!mIsDestroyed && mLevelSolvedEffects == this && mScaleFactor > 0.7f) {
                        mScaleFactor -= 0.01f;
                        postInvalidate();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    while (!mIsDestroyed && mLevelSolvedEffects == this && mScaleFactor < 1.0f) {
                        mScaleFactor += 0.01f;
                        postInvalidate();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Resets to exactly 1.0 after the float steps, then moves the scaling on to
                    // the next block.
                    mScaleFactor = 1.0f;
                    ++mScaleBlockIndex;
                    postInvalidate();
                }
                // Only a thread that is still current reports the end, and it does so through the
                // Handler so the listener runs on that Handler's thread.
                if (mLevelSolvedEffects == this) {
                    mLevelSolvedEffectHandler.post(mLevelSolvedEffectRunnable);
                }
        	}
        };
        mLevelSolvedEffects.start();
    }

    private void init(Context context) {
        mContext = context;
        mLevelSolvedEffectHandler = new Handler();
        // Column count used as a divisor in onSizeChanged.
        mXTileCount = context.getResources().getInteger(R.integer.xTileCount);
        mLevelBlocks = new LevelBlocks(context);
    }

    private void translateBlocksTo(LevelBlocks levelBlocks, UserSolution userSolution) {
        // Moves every block to the positions stored in the solution.
        levelBlocks.moveBlocksToPositions(userSolution);
    }

}
