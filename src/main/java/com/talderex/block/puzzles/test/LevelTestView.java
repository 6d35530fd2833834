/*
 * Draws one level's board and blocks for the level test screen. Tile geometry is fixed in
 * onSizeChanged from the view size and the xTileCount resource. The private start builds a fresh
 * Map and reloads the shared LevelBlocks with that geometry. start(LevelData) defers this until a
 * size is known, while next assumes the view is already laid out.
 */
package com.talderex.block.puzzles.test;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.talderex.block.puzzles.R;
import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.elements.LevelBlocks;
import com.talderex.block.puzzles.elements.Map;

public class LevelTestView extends View {

	private Context mContext;
	private LevelData mCurrLevelData;

	private Map mMap;
	private LevelBlocks mLevelBlocks;

	private int mTileSize;
	private int mXOffset;
	private int mYOffset;
	private int mXTileCount;
	private int mYTileCount;
	
	public LevelTestView(Context context) {
		super(context);
		init(context);
	}
	
	public LevelTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LevelTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void start(LevelData levelData) {
		mCurrLevelData = levelData;
		if (mTileSize != 0) {
			start();
		}
	}
	
	public void next(LevelData levelData) {
		mCurrLevelData = levelData;
		start();
	}
	
	public void solve() {
		// The map's recentring shift from loadData is passed along so the hint positions can match
		// the shifted cells.
		mLevelBlocks.moveBlocksToHintsPosition(mMap.getXMoved(), mMap.getYMoved());
		invalidate();
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// For a 1080 by 1920 view and 10 tiles across, tiles are 108 px and 17 rows fit. The
		// leftover 84 px of height is split, giving a 42 px top margin.
		mTileSize = w / mXTileCount;
		mYTileCount = h / mTileSize;
		mXOffset = (w - mTileSize * mXTileCount)/2;
		mYOffset = (h - mTileSize * mYTileCount)/2;

		// With no level given yet, start(LevelData) lays it out once it comes.
		if (mCurrLevelData != null) {
			start();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMap != null) {
			mMap.draw(canvas);
		}

		if (mLevelBlocks != null) {
			mLevelBlocks.draw(canvas);
		}
	}
	
	private void start() {
		mMap = new Map();
		mMap.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mMap.loadData(mCurrLevelData.getMapGrid());

		mLevelBlocks.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
		mLevelBlocks.loadData(mCurrLevelData);
		mLevelBlocks.moveBlocksToInitPositions();
		
		invalidate();
	}

	private void init(Context context) {
		mContext = context;
		
		mXTileCount = mContext.getResources().getInteger(R.integer.xTileCount);
		mLevelBlocks = new LevelBlocks(context);
	}
}
