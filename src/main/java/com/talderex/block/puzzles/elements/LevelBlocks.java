/*
 * Holds the blocks of one level and handles everything done to them as a group: it builds them
 * from LevelData, draws them, finds which one a touch hits, drags and snaps it, checks whether
 * they cover a Map, and saves and restores their positions through UserSolution. It also lays the
 * blocks out at their starting spots, in up to five rows. setTileInfo must run before loadData,
 * because each Block copies the tile geometry when it is created. The order of mBlocks is state
 * that several methods share: drawing follows it, so later entries are painted over earlier ones,
 * and liftUp moves a block to the end. Exact hit testing also returns the first match in this
 * order.
 */
package com.talderex.block.puzzles.elements;

import android.content.Context;
import android.graphics.Canvas;

import com.talderex.block.puzzles.R;
import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.util.HintsUtil;
import com.talderex.block.puzzles.util.UserSolution;

import java.util.ArrayList;

public class LevelBlocks {

	private static final String TAG = "LevelBlocks";

	/**
	 * Initial capacity only; the list grows if a level has more blocks.
	 */
	private static final int INIT_CAPACITY_BLOCKS = 12;

	/**
	 * Scratch list for touchInsideWhichBlock. It is reused across calls and emptied before the
	 * method returns a block.
	 */
	private static final int INIT_CAPACITY_BLOCKS_TOUCHED_TOLERANCED = 6;

	/**
	 * Grid rows held back below the layout when vertical gaps between start rows are computed.
	 */
	private static final int GENERAL_BOTTOM_SPACE = 1;

	/**
	 * Extra margins, in grids, applied only when the screen_xlarge resource flag is true.
	 */
	private static final int XLARGE_SCREEN_EXTRA_BOTTOM_SPACE = 1;
	private static final int XLARGE_SCREEN_EXTRA_TOP_SPACE = 1;
	private static final int XLARGE_SCREEN_EXTRA_LEFT_SPACE = 1;
	private static final int XLARGE_SCREEN_EXTRA_RIGHT_SPACE = 1;

	private static final String ERROR_VALID_ROWS = "Error, valid rows number not right.";
	private static final String ERROR_VALID_BLOCKS = "Error, valid blocks number not right.";

	private Context mContext;

	private boolean mIsXlargeScreen;

	private int mTileSize;
	/**
	 * Tile geometry copied into each Block in loadData. The tile counts also bound the start
	 * layout's width and height in grids.
	 */
	private int mXOffset, mYOffset;
	private int mXTileCount, mYTileCount;

	private ArrayList<Block> mBlocks;
	private ArrayList<Block> mTouchedTolerancedBlocks;

	// the ids of blocks which should be draw as hints
	private int[] mHintBlocksIds;

	public LevelBlocks(Context context) {
		mContext = context;

		// Read once, so the margins chosen here hold for the lifetime of this object.
		mIsXlargeScreen = mContext.getResources().getBoolean(R.bool.screen_xlarge);

		mBlocks = new ArrayList<Block>(INIT_CAPACITY_BLOCKS);
		mTouchedTolerancedBlocks = new ArrayList<Block>(INIT_CAPACITY_BLOCKS_TOUCHED_TOLERANCED);
	}

	/**
	 * Only stores the values. Blocks already created keep the geometry they were built with until
	 * loadData runs again.
	 */
	public void setTileInfo(int tileSize, int xOffset, int yOffset, int xTileCount, int yTileCount) {
		mTileSize = tileSize;
		mXOffset = xOffset;
		mYOffset = yOffset;
		mXTileCount = xTileCount;
		mYTileCount = yTileCount;
	}

	/**
	 * A null levelData leaves the current blocks and hints unchanged. The LevelData arrays are
	 * read in parallel by index, so each must be at least as long as getBlockPaths(). Hint ids are
	 * made again for the new block count.
	 */
	public void loadData(LevelData levelData) {
		if (levelData != null) {
			mBlocks.clear();
			int size = levelData.getBlockPaths().length; // or the block number
			
			for (int i = 0; i < size; i++) {
				Block b = new Block();
				b.setTileInfo(mTileSize, mXOffset, mYOffset, mXTileCount, mYTileCount);
				b.loadData(levelData.getBlockIds()[i], levelData.getBlocksInitPositionCfgs()[i], levelData.getBlockPaths()[i],
						levelData.getBlockGrids()[i]);
				mBlocks.add(b);
			}
			
			// produce the hints, but not draw them
			mHintBlocksIds = HintsUtil.getHintBlockIds(size());
		}
	}

	public void draw(Canvas canvas) {
		int size = mBlocks.size();
		for (int i = 0; i < size; i++) {
			mBlocks.get(i).draw(canvas);
		}
	}
	
	/**
	 * The last list entry is the block most recently raised by liftUp, if one was raised.
	 */
	public void drawWithLastBlockSemiTransparent(Canvas canvas) {
		int size = mBlocks.size();
		for (int i = 0; i < size; i++) {
			if (i == size - 1) {
				mBlocks.get(i).drawAsSemiTransparent(canvas);
			} else {
				mBlocks.get(i).draw(canvas);
			}
		}
	}
	
	/**
	 * A factor of exactly 1 draws nothing scaled. Otherwise only the block at scaleBlockIndex is
	 * scaled, so an index outside the list scales none.
	 */
	public void draw(Canvas canvas, float scaleFactor, int scaleBlockIndex) {
		if (scaleFactor == 1) {
			this.draw(canvas);
		} else {
			int size = mBlocks.size();
			for (int i = 0; i < size; i++) {
				if (i == scaleBlockIndex) {
					mBlocks.get(i).draw(canvas, scaleFactor);
				} else {
					mBlocks.get(i).draw(canvas);
				}
			}
		}
	}
	
	/**
	 * Draws the blocks whose ids are the first hintsCount entries of mHintBlocksIds; an id that
	 * matches no block is skipped. loadData must have run, and hintsCount must not exceed the hint
	 * array's length.
	 */
	public void drawAsHints(Canvas canvas, int hintsCount) {
		if (hintsCount != 0) {
			int size = size();

			for (int i = 0; i < hintsCount; i++) {
				int id = mHintBlocksIds[i];
				for (int j = 0; j < size; j++) {
					if (id == mBlocks.get(j).getId()) {
						mBlocks.get(j).draw(canvas);
						break;
					}
				}
			}
		}
	}
	
	public int[] getHintsIds() {
		return mHintBlocksIds;
	}

	/**
	 * Positions come from each block's original position plus the offset, not from its current
	 * one. Calling this twice with the same offset gives the same layout.
	 */
	public void moveBlocksToHintsPosition(int xMapMoved, int yMapMoved) {
		int size = size();
		for (int i = 0; i < size; i++) {
			Block b = mBlocks.get(i);
			b.moveTo(b.getOriginalPosition().x + xMapMoved, b.getOriginalPosition().y + yMapMoved);
		}
	}

	public int size() {
		return (mBlocks == null) ? 0 : mBlocks.size();
	}

	/**
	 * Works in two passes. First it returns the first block in list order that contains the point
	 * exactly. If none does, it gathers every block within tolerance and returns the one with the
	 * smallest calcNearestRelativeDistance; on a tie the earlier block wins. It returns null when
	 * nothing is in range.
	 */
	public Block touchInsideWhichBlock(float x, float y) {
		int size = mBlocks.size();

		// sequence determine which block will be touched, call 1st
		for (int i = 0; i < size; i++) {
			if (mBlocks.get(i).touchInside(x, y)) {
				return mBlocks.get(i);
			}
		}

		// not touch inside any block?
		// try touch toleranced mode
		mTouchedTolerancedBlocks.clear();
		for (int i = 0; i < size; i++) {
			if (mBlocks.get(i).touchInsideToleranced(x, y)) {
				mTouchedTolerancedBlocks.add(mBlocks.get(i));
			}
		}

		// check nearest relative distance
		int tSize = mTouchedTolerancedBlocks.size();
		if (tSize == 0) {
			return null;
		} else if (tSize == 1) {
			Block block = mTouchedTolerancedBlocks.get(0);
			mTouchedTolerancedBlocks.clear();

			return block;
		} else {
			Block block = null;
			float nearestValue = Float.MAX_VALUE;
			// The threshold starts at Float.MAX_VALUE, so the first candidate is always taken.
			for (int i = 0; i < tSize; i++) {
				float tmp = mTouchedTolerancedBlocks.get(i).calcNearestRelativeDistance(x, y);

				if (tmp < nearestValue) {
					nearestValue = tmp;
					block = mTouchedTolerancedBlocks.get(i);
				}
			}
			mTouchedTolerancedBlocks.clear();
			return block;
		}
	}

	/**
	 * Moves the block to the end of the list so it is drawn last, on top of the others. A block
	 * that is not in the list is ignored. The loop returns right after changing the list, so the
	 * iteration never continues over the altered list.
	 */
	public void liftUp(Block block) {
		if (block != null) {
			int size = mBlocks.size();

			for (int i = 0; i < size; i++) {
				if (block == mBlocks.get(i)) {
					mBlocks.remove(block);
					mBlocks.add(block);
					return;
				}
			}
		}
	}

	public void translate(float deltaX, float deltaY, Block touchedBlock) {
		if (touchedBlock != null) {
			// The whole block list goes to the moving block along with the deltas.
			touchedBlock.translate(deltaX, deltaY, mBlocks);
		}
	}
	
	/**
	 * Moves the first block whose id matches; an unknown id does nothing.
	 */
	public void translate(float deltaX, float deltaY, int blockId) {
		Block block = null;
		
		int size = size();
		for (int i = 0; i < size; i++) {
			if (mBlocks.get(i).getId() == blockId) {
				block = mBlocks.get(i);
				break;
			}
		}
		
		if (block != null) {
			block.translate(deltaX, deltaY, mBlocks);
		}
	}

	public void snap(Block draggingBlock) {
		if (draggingBlock != null) {
			draggingBlock.snap();
		}
	}

	/**
	 * Counts each block grid that equals some map grid, and reports the puzzle solved when that
	 * count equals the number of map grids. For example, a map of 8 grids needs 8 matching block
	 * grids. Block grids that lie off the map add nothing. A null map returns false.
	 */
	public boolean isPuzzleSolved(Map map) {
		if (map != null) {
			int count = 0;

			Coordinate[] mapGrids = map.getGrids();
			int blocksSize = mBlocks.size();

			for (int i = 0; i < blocksSize; i++) {
				Coordinate[] blockGrids = mBlocks.get(i).getGrids();

				for (Coordinate c : blockGrids) {
					for (Coordinate mapC : mapGrids) {
						if (c.equals(mapC)) {
							count++;
							break;
						}
					}
				}
			}

			return (count == mapGrids.length);
		}

		return false;
	}

	/**
	 * Appends one id and position pair per block, in current list order. Nothing already in
	 * userSolution is cleared first.
	 */
	public void saveBlocksPositionsTo(UserSolution userSolution) {
		if (userSolution != null) {
			int size = mBlocks.size();

			for (int i = 0; i < size; i++) {
				userSolution.addBlockData(mBlocks.get(i).getId(), mBlocks.get(i).getCurrPosition());
			}
		}
	}

	/**
	 * Saved ids and positions are paired by index. The position at index i goes to the block whose
	 * id equals ids[i].
	 */
	public void moveBlocksToPositions(UserSolution userSolution) {
		if (userSolution != null) {
			ArrayList<Integer> ids = userSolution.getBlockIds();
			ArrayList<Coordinate> positions = userSolution.getBlocksPositions();

			int size = ids.size();
			if (size == 0) {
				return;
			}

			for (int i = 0; i < size; i++) {
				int id = ids.get(i);
				for (int j = 0; j < size; j++) {
					if (id == mBlocks.get(j).getId()) {
						mBlocks.get(j).moveTo(positions.get(i).x, positions.get(i).y);
						break;
					}
				}
			}
		}
	}

	/**
	 * Start layout. Blocks are grouped by their configured row r, 0 to 4; a block with any other r
	 * is not placed. Each row is sorted by configured column and sized by its tallest block. The
	 * vertical space left over is split into equal gaps between rows, and each row's x positions
	 * come from calcInitXPositionOfRowBlocks. The placement assumes the occupied rows are 0 up to
	 * validRowsCount - 1.
	 */
	public void moveBlocksToInitPositions() {
		if ((mBlocks == null) || (mBlocks.size() == 0))
			return;

		int size = mBlocks.size();

		ArrayList<Block> row0Blocks = new ArrayList<Block>();
		ArrayList<Block> row1Blocks = new ArrayList<Block>();
		ArrayList<Block> row2Blocks = new ArrayList<Block>();
		ArrayList<Block> row3Blocks = new ArrayList<Block>();
		ArrayList<Block> row4Blocks = new ArrayList<Block>();

		for (int i = 0; i < size; i++) {
			Block block = mBlocks.get(i);

			// the v axis in cartesian coordinate refers to row(up to down) in two dimension matrix
			switch (block.getInitPositionCfg().r) {
			case 4:
				row4Blocks.add(block);
				break;

			case 3:
				row3Blocks.add(block);
				break;

			case 2:
				row2Blocks.add(block);
				break;

			case 1:
				row1Blocks.add(block);
				break;

			case 0:
				row0Blocks.add(block);
				break;
			}
		}

		// order the blocks at each row by their configured column
		orderRowByColumn(row0Blocks);
		orderRowByColumn(row1Blocks);
		orderRowByColumn(row2Blocks);
		orderRowByColumn(row3Blocks);
		orderRowByColumn(row4Blocks);

		int row0GridsHeight = this.calcHeightOfRowAsGrids(row0Blocks);
		int row1GridsHeight = this.calcHeightOfRowAsGrids(row1Blocks);
		int row2GridsHeight = this.calcHeightOfRowAsGrids(row2Blocks);
		int row3GridsHeight = this.calcHeightOfRowAsGrids(row3Blocks);
		int row4GridsHeight = this.calcHeightOfRowAsGrids(row4Blocks);

		// Counts rows that hold at least one block, meaning their height is not zero.
		int validRowsCount = 0;

		if (row0GridsHeight != 0) {
			validRowsCount++;
		}

		if (row1GridsHeight != 0) {
			validRowsCount++;
		}

		if (row2GridsHeight != 0) {
			validRowsCount++;
		}

		if (row3GridsHeight != 0) {
			validRowsCount++;
		}

		if (row4GridsHeight != 0) {
			validRowsCount++;
		}

		// there must be at least single row for this case
		int totalGridsHeightLeft = mYTileCount - row0GridsHeight - row1GridsHeight - row2GridsHeight
				- row3GridsHeight - row4GridsHeight;
		totalGridsHeightLeft -= GENERAL_BOTTOM_SPACE;

		if (mIsXlargeScreen) {
			totalGridsHeightLeft -= XLARGE_SCREEN_EXTRA_TOP_SPACE;
			totalGridsHeightLeft -= XLARGE_SCREEN_EXTRA_BOTTOM_SPACE;
		}

		// A value of -1 marks a row that is not used for this row count.
		int initYRow0 = -1, initYRow1 = -1, initYRow2 = -1, initYRow3 = -1, initYRow4 = -1;

		if (validRowsCount == 1) { // only row0 exist
			initYRow0 = 0;

			if (mIsXlargeScreen) {
				initYRow0 = 1;
			}
		} else {
			// adjust the vertical space between rows as much as possible at the bottom row
			int gridsHeightLeftBetweenRows = totalGridsHeightLeft / (validRowsCount - 1);
			// The remainder of the split is added to the lower rows, so the top row stays at the
			// top edge.
			int gridsHeightTotalRemain = totalGridsHeightLeft % (validRowsCount - 1);

			initYRow0 = 0;

			if (mIsXlargeScreen) {
				initYRow0 = 1;
			}

			switch (validRowsCount) {
			case 2:
				initYRow1 = initYRow0 + row0GridsHeight + gridsHeightLeftBetweenRows;
				break;

			case 3:
				initYRow1 = initYRow0 + row0GridsHeight + gridsHeightLeftBetweenRows;

				initYRow2 = initYRow1 + row1GridsHeight + gridsHeightLeftBetweenRows;

				initYRow2 += gridsHeightTotalRemain;
				break;

			case 4:
				initYRow1 = initYRow0 + row0GridsHeight + gridsHeightLeftBetweenRows;

				initYRow2 = initYRow1 + row1GridsHeight + gridsHeightLeftBetweenRows;

				initYRow3 = initYRow2 + row2GridsHeight + gridsHeightLeftBetweenRows;

				// gridsHeightTotalRemain should be distributed over rows downwards
				initYRow2 += gridsHeightTotalRemain;
				initYRow3 += gridsHeightTotalRemain;

				break;

			case 5:
				initYRow1 = initYRow0 + row0GridsHeight + gridsHeightLeftBetweenRows;

				initYRow2 = initYRow1 + row1GridsHeight + gridsHeightLeftBetweenRows;

				initYRow3 = initYRow2 + row2GridsHeight + gridsHeightLeftBetweenRows;

				initYRow4 = initYRow3 + row3GridsHeight + gridsHeightLeftBetweenRows;

				// gridsHeightTotalRemain should be distributed over rows downwards
				// the minimum vertical spacing which can be adjusted is also 1 value
				if (gridsHeightTotalRemain == 1) {
					initYRow3 += 1;
					initYRow4 += 1;
				} else if (gridsHeightTotalRemain == 2) {
					initYRow2 += 1;

					initYRow3 += 2;
					initYRow4 += 2;
				} else if (gridsHeightTotalRemain == 3) {
					initYRow2 += 1;

					initYRow3 += 2;
					initYRow4 += 3;
				}
				break;

			// Thrown when the row count is outside 1 to 5, for example when no row has any height.
			default:
				throw new RuntimeException(ERROR_VALID_ROWS);
			}
		}

		// calculation complete, below move the blocks to their positions
		if (validRowsCount == 5) {
			// calculate their horizontal position
			int[] initXRow4 = calcInitXPositionOfRowBlocks(row4Blocks);

			for (int i = 0; i < row4Blocks.size(); i++) {
				Block block = row4Blocks.get(i);
				block.moveTo(initXRow4[i], initYRow4);
			}

			// align all blocks to bottom of row, if necessary
			alignBottom(row4Blocks);
		}

		if (validRowsCount >= 4) {
			// calculate their horizontal position
			int[] initXRow3 = calcInitXPositionOfRowBlocks(row3Blocks);

			for (int i = 0; i < row3Blocks.size(); i++) {
				Block block = row3Blocks.get(i);

				block.moveTo(initXRow3[i], initYRow3);
			}

			alignBottom(row3Blocks);
		}

		if (validRowsCount >= 3) {
			// calculate their horizontal position
			int[] initXRow2 = calcInitXPositionOfRowBlocks(row2Blocks);

			for (int i = 0; i < row2Blocks.size(); i++) {
				Block block = row2Blocks.get(i);

				block.moveTo(initXRow2[i], initYRow2);
			}

			if ((validRowsCount == 3) || (validRowsCount == 4)) {
				alignBottom(row2Blocks);
			}
		}

		if (validRowsCount >= 2) {
			// calculate their horizontal position
			int[] initXRow1 = calcInitXPositionOfRowBlocks(row1Blocks);

			for (int i = 0; i < row1Blocks.size(); i++) {
				Block block = row1Blocks.get(i);

				block.moveTo(initXRow1[i], initYRow1);
			}

			if (validRowsCount == 2) {
				alignBottom(row1Blocks);
			}
		}

		if (validRowsCount >= 1) {
			// calculate their horizontal position
			int[] initXRow0 = calcInitXPositionOfRowBlocks(row0Blocks);

			for (int i = 0; i < row0Blocks.size(); i++) {
				Block block = row0Blocks.get(i);

				block.moveTo(initXRow0[i], initYRow0);
			}
		}
	}

	/**
	 * For each column index i from 0 to size - 1, moves the first block configured with column i
	 * to the end. Example: columns [2,0,1] become [2,1,0], then [2,0,1], then [0,1,2]. Blocks
	 * whose column is not below size are never moved, so they stay at the front.
	 */
	private void orderRowByColumn(ArrayList<Block> row) {
		int size = row.size(); // maximum column count for one row

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				Block b = row.get(j);
				if (b.getInitPositionCfg().c == i) {
					row.remove(b);
					row.add(b);
					break; // refer to 1st inner loop
				}
			}
		}
	}

	// returns the initial x position (in grids) of each block of the row, or null for an empty row
	private int[] calcInitXPositionOfRowBlocks(ArrayList<Block> rowBlocks) {
		// There are five slots because a row may hold at most five blocks; more than five throws
		// ERROR_VALID_BLOCKS.
		int[] initBlockX = new int[5];

		int blocksCount = rowBlocks.size();

		// init the array with -1, which is used to determine if the value is ready for use
		int xWidthBlock0 = 0, xWidthBlock1 = 0, xWidthBlock2 = 0, xWidthBlock3 = 0, xWidthBlock4 = 0;
		for (int i = 0; i < initBlockX.length; i++) {
			initBlockX[i] = -1;
		}

		switch (blocksCount) {
		case 0: // 0 block
			return null;

		case 1: // 1 block
			xWidthBlock0 = calcWidthOfBlockAsGrids(rowBlocks.get(0));
			break;

		case 2: // 2 blocks
			xWidthBlock0 = calcWidthOfBlockAsGrids(rowBlocks.get(0));
			xWidthBlock1 = calcWidthOfBlockAsGrids(rowBlocks.get(1));
			break;

		case 3: // 3 blocks
			xWidthBlock0 = calcWidthOfBlockAsGrids(rowBlocks.get(0));
			xWidthBlock1 = calcWidthOfBlockAsGrids(rowBlocks.get(1));
			xWidthBlock2 = calcWidthOfBlockAsGrids(rowBlocks.get(2));
			break;

		case 4: // 4 blocks
			xWidthBlock0 = calcWidthOfBlockAsGrids(rowBlocks.get(0));
			xWidthBlock1 = calcWidthOfBlockAsGrids(rowBlocks.get(1));
			xWidthBlock2 = calcWidthOfBlockAsGrids(rowBlocks.get(2));
			xWidthBlock3 = calcWidthOfBlockAsGrids(rowBlocks.get(3));
			break;

		case 5: // 5 blocks
			xWidthBlock0 = calcWidthOfBlockAsGrids(rowBlocks.get(0));
			xWidthBlock1 = calcWidthOfBlockAsGrids(rowBlocks.get(1));
			xWidthBlock2 = calcWidthOfBlockAsGrids(rowBlocks.get(2));
			xWidthBlock3 = calcWidthOfBlockAsGrids(rowBlocks.get(3));
			xWidthBlock4 = calcWidthOfBlockAsGrids(rowBlocks.get(4));
			break;

		default:
			throw new RuntimeException(ERROR_VALID_BLOCKS);
		}

		// Example: with mXTileCount 10 and widths 2, 3 and 2, the space left is 3, so the gap is 1
		// with remainder 1. Blocks start at x 0, 3 and 8, which puts the last block flush with the
		// right edge at 10.
		int totalGridsWidthLeft = mXTileCount - xWidthBlock0 - xWidthBlock1 - xWidthBlock2
				- xWidthBlock3 - xWidthBlock4;

		if (mIsXlargeScreen) {
			totalGridsWidthLeft -= XLARGE_SCREEN_EXTRA_LEFT_SPACE;
			totalGridsWidthLeft -= XLARGE_SCREEN_EXTRA_RIGHT_SPACE;
		}

		int gridWidthLeftBetweenBlocks = 0, totalGridsWidthRemain = 0;

		// A single block gets no gap and stays at the left edge rather than being centred.
		if (blocksCount >= 2) {
			// spread the horizontal space left evenly between the blocks
			gridWidthLeftBetweenBlocks = totalGridsWidthLeft / (blocksCount - 1);
			totalGridsWidthRemain = totalGridsWidthLeft % (blocksCount - 1);
		}

		// the very initial x position, consider if adopt tablet screen layout style
		initBlockX[0] = 0;

		if (mIsXlargeScreen) {
			initBlockX[0] += XLARGE_SCREEN_EXTRA_LEFT_SPACE;
		}

		switch (blocksCount) {
		case 0: // 0 block
			initBlockX = null;
			break;

		case 1: // 1 block

			break;

		case 2: // 2 blocks
			initBlockX[1] = initBlockX[0] + xWidthBlock0 + gridWidthLeftBetweenBlocks;
			break;

		case 3:
			initBlockX[1] = initBlockX[0] + xWidthBlock0 + gridWidthLeftBetweenBlocks;

			initBlockX[2] = initBlockX[1] + xWidthBlock1 + gridWidthLeftBetweenBlocks;

			// totalGridsWidthRemain should be distributed over rows from left to right
			initBlockX[2] += totalGridsWidthRemain;
			break;

		case 4: // 4 blocks
			initBlockX[1] = initBlockX[0] + xWidthBlock0 + gridWidthLeftBetweenBlocks;

			initBlockX[2] = initBlockX[1] + xWidthBlock1 + gridWidthLeftBetweenBlocks;

			initBlockX[3] = initBlockX[2] + xWidthBlock2 + gridWidthLeftBetweenBlocks;

			// totalGridsWidthRemain should be distributed over rows from left to right
			initBlockX[2] += totalGridsWidthRemain;

			initBlockX[3] += totalGridsWidthRemain;
			break;

		case 5: // 5 blocks
			initBlockX[1] = initBlockX[0] + xWidthBlock0 + gridWidthLeftBetweenBlocks;

			initBlockX[2] = initBlockX[1] + xWidthBlock1 + gridWidthLeftBetweenBlocks;

			initBlockX[3] = initBlockX[2] + xWidthBlock2 + gridWidthLeftBetweenBlocks;

			initBlockX[4] = initBlockX[3] + xWidthBlock3 + gridWidthLeftBetweenBlocks;

			// totalGridsWidthRemain should be distributed over rows from left to right
			if (totalGridsWidthRemain == 1) {
				initBlockX[3] += 1;
				initBlockX[4] += 1;
			} else if (totalGridsWidthRemain == 2) {
				initBlockX[2] += 1;

				initBlockX[3] += 2;
				initBlockX[4] += 2;
			} else if (totalGridsWidthRemain == 3) {
				initBlockX[2] += 1;

				initBlockX[3] += 2;
				initBlockX[4] += 3;
			}
			break;

		default:
			throw new RuntimeException(ERROR_VALID_BLOCKS);
		}

		return initBlockX;
	}

	// r : row
	private int calcHeightOfRowAsGrids(ArrayList<Block> rowBlocks) {
		int height = 0; // if to the end, height is still 0, we can know there's no block at this
						// row

		Coordinate[] grids;

		int top = Integer.MAX_VALUE; // the smallest y of the block's grids
		int bottom = 0;

		for (Block block : rowBlocks) {
			grids = block.getGrids();

			top = Integer.MAX_VALUE;
			bottom = 0;

			for (Coordinate c : grids) {
				if (c.y < top) {
					top = c.y;
				}

				if (c.y > bottom) {
					bottom = c.y;
				}
			}

			if (height < (bottom - top + 1)) {
				height = bottom - top + 1;
			}
		}

		return height;
	}

	/**
	 * Returns the block's span in grids, max x - min x + 1, or 0 for a null block.
	 */
	private int calcWidthOfBlockAsGrids(Block block) {
		if (block != null) {
			int left = Integer.MAX_VALUE;
			int right = 0;

			Coordinate[] grids = block.getGrids();

			for (int i = 0; i < grids.length; i++) {
				if (grids[i].x < left) {
					left = grids[i].x;
				}

				if (grids[i].x > right) {
					right = grids[i].x;
				}
			}

			return (right - left + 1);
		} else {
			return 0;
		}
	}

	/**
	 * Moves each block down so its lowest grid lines up with the row's lowest grid. For example,
	 * with bottoms at 5 and 3, the second block is offset down by 2. Rows with zero or one block
	 * are left as they are. The method runs after the row's moveTo calls.
	 */
	private void alignBottom(ArrayList<Block> rowBlocks) {
		if ((rowBlocks == null) || (rowBlocks.size() <= 1))
			return;

		Block block;
		Block lowestBlock = null;
		int bottom = 0, tmp;

		int size = rowBlocks.size();
		for (int i = 0; i < size; i++) {
			block = rowBlocks.get(i);

			tmp = this.findBlockBottom(block);

			// A strict comparison keeps the first block found among equal bottoms. If every bottom
			// is 0, no block is chosen and nothing moves.
			if (tmp > bottom) {
				bottom = tmp;
				lowestBlock = block;
			}
		}

		if (lowestBlock == null) {
			return;
		}

		for (int i = 0; i < size; i++) {
			block = rowBlocks.get(i);
			if (lowestBlock != block) {
				// offset the blocks to the bottom of the row
				int deltaYGrids = bottom - findBlockBottom(block);

				if (deltaYGrids > 0) {
					block.offset(0, deltaYGrids);
				}
			}
		}
	}

	/**
	 * Returns the largest grid y of the block, never less than 0, or -1 when the block or its
	 * grids are null.
	 */
	private int findBlockBottom(Block block) {
		int bottom = -1;

		if (block != null) {
			Coordinate[] blockGrids = block.getGrids();

			if (blockGrids != null) {
				bottom = 0;

				Coordinate c = null;
				for (int j = 0; j < blockGrids.length; j++) {
					c = blockGrids[j];

					if (c.y > bottom) {
						bottom = c.y;
					}
				}
			}
		}

		return bottom;
	}

}
