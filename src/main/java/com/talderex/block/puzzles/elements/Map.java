/*
 * Holds a level's board cells, recentres them in the visible tile grid and paints each cell as a
 * filled square. setTileInfo must come first. loadData then copies the cells, shifts them and
 * records the shift that getXMoved and getYMoved report. draw maps cells to pixels with the same
 * geometry.
 */
package com.talderex.block.puzzles.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.talderex.block.puzzles.util.SettingsUtil;

public class Map {
    private static final String TAG = "Map";

    private Coordinate[] mGrids;
    private int mTileSize;
    private int mXOffset;
    private int mYOffset;
    private int mXTileCount;
    private int mYTileCount;

    private int mXMoved;
    private int mYMoved;

    /**
     * Built once and shared, but each constructor resets its colour from SettingsUtil, so every
     * Map draws in the colour read most recently.
     */
    private static Paint sPaint;

    public Map() {
        if (sPaint == null) {
            sPaint = new Paint();
            sPaint.setAntiAlias(true);
            sPaint.setFilterBitmap(true);
            sPaint.setStyle(Paint.Style.FILL);
        }
        sPaint.setColor(SettingsUtil.getInstance().getMapColorAgainstBg());
    }

    public void setTileInfo(int tileSize, int xOffset, int yOffset, int xTileCount, int yTileCount) {
        mTileSize = tileSize;
        mXOffset = xOffset;
        mYOffset = yOffset;
        mXTileCount = xTileCount;
        mYTileCount = yTileCount;
    }

    public void loadData(Coordinate[] grid) {
        if (grid != null) {
            int gridLength = grid.length;
            // Copying into new Coordinate objects keeps the shift below from changing the caller's
            // array.
            mGrids = new Coordinate[gridLength];
            for (int i = 0; i < gridLength; ++i) {
                mGrids[i] = new Coordinate(grid[i].x, grid[i].y);
            }

            moveToCenter();
        } else {
            Log.e(TAG, "Error, no valid data available!");
        }
    }

    public void draw(Canvas canvas) {
        int left, top;
        int length = mGrids.length;
        for (int i = 0; i < length; ++i) {
            // With tile size 108 and x offset 0, column 3 starts at 324 px.
            left = mGrids[i].x * mTileSize + mXOffset;
            top = mGrids[i].y * mTileSize + mYOffset;
            canvas.drawRect(left, top, left + mTileSize, top + mTileSize, sPaint);
        }
    }

    public Coordinate[] getGrids() {
        return mGrids;
    }

    public int getXMoved() {
        return mXMoved;
    }

    public int getYMoved() {
        return mYMoved;
    }

    private void moveToCenter() {
        int left = Coordinate.findLeft(mGrids);
        int top = Coordinate.findTop(mGrids);
        int xGrid = Coordinate.calcWidth(mGrids);
        int yGrid = Coordinate.calcHeight(mGrids);

        // Integer division centres the shape: with 10 tiles across, calcWidth 4 and findLeft 2,
        // xToMove is (10 - 4) / 2 - 2 = 1.
        int xToMove = (mXTileCount - xGrid)/2 - left;
        int yToMove = (mYTileCount - yGrid)/2 - top;

        for (Coordinate c : mGrids) {
            c.x += xToMove;
            c.y += yToMove;
        }

        mXMoved = xToMove;
        mYMoved = yToMove;
    }
}
