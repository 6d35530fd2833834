package com.talderex.block.puzzles;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.elements.Coordinate;
import com.talderex.block.puzzles.elements.LevelBlocks;
import com.talderex.block.puzzles.elements.Map;
import com.talderex.block.puzzles.util.ScreenUtil;
import com.talderex.block.puzzles.util.UserSolution;

import java.util.ArrayList;

public class TutorialView extends View {
	private Context mContext;
	private Handler mHandler;
	private WorkingThread mThread;

	private LevelData mCurrLevelData;
	private LevelBlocks mLevelBlocks;
	private Map mMap;
	private UserSolution mDestinationUs, mBeginningUs;

	private int mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount;

	private OnFinishWatchingListener mOnFinishWatchingListener;

	public TutorialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TutorialView(Context context) {
		super(context);
		init(context);
	}

	public void setOnFinishWatchingListener(OnFinishWatchingListener onFinishWatchingListener) {
		mOnFinishWatchingListener = onFinishWatchingListener;
	}

	public void startWatching(LevelData levelData) {
		mCurrLevelData = levelData;
		if (mTileSize != 0) {
			startWatching();
		}
	}

	public void watchAgain() {
		if (mThread != null) {
			mThread.stopThread();
		}
		mLevelBlocks.moveBlocksToInitPositions();
		mThread = new WorkingThread();
		mThread.start();
	}

	public void notifyDestroyed() {
		if (mThread != null) {
			mThread.stopThread();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTileSize = w / mXTileCount;
		mYTileCount = h / mTileSize;
		mXOffset = (w - mTileSize * mXTileCount) / 2;
		mYOffset = (h - mTileSize * mYTileCount) / 2;
		if (mCurrLevelData != null) {
			startWatching();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMap != null) {
			mMap.draw(canvas);
		}
		if (mLevelBlocks != null) {
			synchronized (mLevelBlocks) {
				mLevelBlocks.draw(canvas);
			}
		}
	}

	private void startWatching() {
		if (mThread != null) {
			mThread.stopThread();
		}
		mMap = new Map();
		mMap.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mMap.loadData(mCurrLevelData.getMapGrid());
		
		mLevelBlocks.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mLevelBlocks.loadData(mCurrLevelData);
		
		mLevelBlocks.moveBlocksToInitPositions();
		mBeginningUs = new UserSolution();
		mDestinationUs = new UserSolution();
		mLevelBlocks.saveBlocksPositionsTo(mBeginningUs);
		mLevelBlocks.moveBlocksToHintsPosition(mMap.getXMoved(), mMap.getYMoved());
		mLevelBlocks.saveBlocksPositionsTo(mDestinationUs);
		mLevelBlocks.moveBlocksToInitPositions();
		
		mThread = new WorkingThread();
		mThread.start();
	}

	private void init(Context context) {
		mContext = context;
		mHandler = new Handler();
		mXTileCount = mContext.getResources().getInteger(R.integer.xTileCount);

		mLevelBlocks = new LevelBlocks(mContext);
		
		mDestinationUs = new UserSolution();
		mBeginningUs = new UserSolution();
	}

	private class WorkingThread extends Thread {
		// Base number of pixels a block moves per frame, scaled by screen density
		private static final float PIXELS_PER_FRAME_BASE = 4.0f;
		
		private static final int DURATION_PER_FRAME = 1000 / 30;

		private final float pixelsPerFrame = PIXELS_PER_FRAME_BASE
				* ScreenUtil.getInstance().density();

		private float xPixelsPerFrame;
		private float yPixelsPerFrame;

		private int currBlockIndex = 0;

		private volatile boolean isStopped = false;

		private int blockCurrFrameCount;
		private int blockTotalFrameCount;

		private ArrayList<Integer> destIds = mDestinationUs.getBlockIds();
		private ArrayList<Coordinate> destPositions = mDestinationUs.getBlocksPositions();

		private ArrayList<Integer> beginIds = mBeginningUs.getBlockIds();
		private ArrayList<Coordinate> beginPositions = mBeginningUs.getBlocksPositions();

		@Override
		public void run() {
			long startTime, processDuration;
			while (!isStopped) {
				startTime = System.currentTimeMillis();
				process();
				postInvalidate();
				processDuration = System.currentTimeMillis() - startTime;
				if (DURATION_PER_FRAME > processDuration) {
					try {
						sleep(DURATION_PER_FRAME - processDuration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mOnFinishWatchingListener != null) {
						mOnFinishWatchingListener.onFinishWatching();
					}
				}
			});
		}

		private void process() {
			int count = destIds.size();
			if (currBlockIndex == count) {
				isStopped = true;
				return;
			}
			if (blockTotalFrameCount == 0) {
				int destId = destIds.get(currBlockIndex);
				int beginIndex = 0;
				for (int i = 0; i < count; i++) {
					if (beginIds.get(i) == destId) {
						beginIndex = i;
						break;
					}
				}
				Coordinate destPos = destPositions.get(currBlockIndex);
				Coordinate beginPos = beginPositions.get(beginIndex);

				// Delta X, Delta Y in grids and in pixels (tileSize based)
				int deltaXInGrids = destPos.x - beginPos.x;
				int deltaYInGrids = destPos.y - beginPos.y;
				float deltaX = (float) deltaXInGrids * mTileSize;
				float deltaY = (float) deltaYInGrids * mTileSize;

				// Compute total frame count
				float distance = FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
				blockTotalFrameCount = (int) Math.floor(distance / pixelsPerFrame) + 1;
				xPixelsPerFrame = deltaX / blockTotalFrameCount;
				yPixelsPerFrame = deltaY / blockTotalFrameCount;
			}
			synchronized (mLevelBlocks) {
				mLevelBlocks.translate(xPixelsPerFrame, yPixelsPerFrame, destIds.get(currBlockIndex));
			}
			blockCurrFrameCount++;
			if (blockCurrFrameCount == blockTotalFrameCount) {
				blockTotalFrameCount = 0;
				blockCurrFrameCount = 0;
				currBlockIndex++;
			}
		}

		private void stopThread() {
			isStopped = true;
		}
	}

	/**
	 * Notify TutorialActivity when finish the watching process.
	 */
	public interface OnFinishWatchingListener {
		public void onFinishWatching();
	}
}
