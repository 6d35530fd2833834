package com.talderex.block.puzzles.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import com.talderex.block.puzzles.util.ScreenUtil;
import com.talderex.block.puzzles.util.SettingsUtil;

import java.util.ArrayList;

/**
 * The building block
 *
 */
public class Block {
    private static final String TAG = "Block";

    private final static float TOUCH_TOLERANCE_RATE = 0.75f;
    private static final float DASH_ON_INTERVAL_BASE = 5f;
    private static final float DASH_OFF_INTERVAL_BASE = 2f;

    // bitmap and outline path of this block
    private Bitmap mBitmap;
    private Path mPath = new Path();
    private float mBitmapLeft, mBitmapTop; // top-left of the bitmap in pixels, aligned to mCurrPosition*mTileSize + offsets by snap()

    // tile configurations
    private int mTileSize;
    private int mXOffset, mYOffset;
    private int mXTileCount, mYTileCount;
    private int mWidthAsGrids;
    private int mHeightAsGrids;

    // basic data
    private int mId;
    private Coordinate[] mGrids;

    // current position & original position;
    private Coordinate mCurrPosition = new Coordinate();       // position updated when moving this block
    private Coordinate mOriginalPosition= new Coordinate();    // left-top of the grids as loaded

    // copy of the initial position configuration of this block
    private InitPositionCfg mInitPositionCfg;

    // paints shared by all blocks
    private static Paint sBitmapGeneratorPaint, sBitmapPaint, sPathPaint;

    public Block() {
        initPaints();
    }

    /**
     * Sets the tile configurations
     * @param tileSize
     * @param xOffset
     * @param yOffset
     * @param xTileCount
     * @param yTileCount
     */
    public void setTileInfo(int tileSize, int xOffset, int yOffset, int xTileCount, int yTileCount) {
        mTileSize = tileSize;
        mXOffset = xOffset;
        mYOffset = yOffset;
        mXTileCount = xTileCount;
        mYTileCount = yTileCount;
    }

    /**
     * Called after constructing a Block instance, to load all required data into this instance
     *
     * @param id identifier of this block
     * @param initPositionCfg
     * @param path outline points of this block, in grid coordinates
     * @param grids coordinates of the grids occupied by this block
     */
    public void loadData(int id, InitPositionCfg initPositionCfg, Coordinate[] path, Coordinate[] grids) {
        if (path == null || grids == null || initPositionCfg == null) {
            Log.e(TAG, "Error, no valid data available!");
            return;
        }

        mId = id;

        // A copy is kept so that changes the caller makes to its config do not reach this block.
        mInitPositionCfg = new InitPositionCfg(initPositionCfg.r, initPositionCfg.c);

        int size = grids.length;
        mGrids = new Coordinate[size];
        for (int i = 0; i < size; i ++)
            mGrids[i] = new Coordinate(grids[i].x, grids[i].y); // deep copy

        // set original position
        mOriginalPosition.setX(Coordinate.findLeft(mGrids));
        mOriginalPosition.setY(Coordinate.findTop(mGrids));

        // deep copy data, cause the caller's data must stay untouched
        size = path.length;
        Coordinate[] tmpPath = new Coordinate[size];
        for (int i = 0; i < size; i ++)
            tmpPath[i] = new Coordinate(path[i].x, path[i].y);
        // The order matters here: mGrids must already be copied, since generateBitmapAndPath
        // shifts them, and setTileInfo must have run, since mTileSize and the offsets size the
        // path and bitmap.
        generateBitmapAndPath(tmpPath);

        mWidthAsGrids = Coordinate.calcWidth(mGrids);
        mHeightAsGrids = Coordinate.calcHeight(mGrids);
    }

    /**
     * Move to a certain grid position specified by params, without checking the borders of the board
     * or other blocks
     * @param xGrid
     * @param yGrid
     */
    public void moveTo(int xGrid, int yGrid) {
        // The delta is taken from mCurrPosition, so moveTo only lands right while the grids, path
        // and bitmap agree with it.
        int xOffset = xGrid - mCurrPosition.x;
        int yOffset = yGrid - mCurrPosition.y;
        offset(xOffset, yOffset);
    }

    /**
     * Offset the grids, path, position and bitmap by params, without checking the borders of the
     * board or other blocks
     *
     * @param dXGrids offset X relative to current coordinate, offset X by pixels will be dXGrids * mTileSize
     * @param dYGrids offset Y relative to current coordinate
     */
    public void offset(int dXGrids, int dYGrids) {
        // set grids
        for (Coordinate c : mGrids) {
            c.x += dXGrids;
            c.y += dYGrids;
        }

        // set position
        mCurrPosition.x += dXGrids;
        mCurrPosition.y += dYGrids;

        // set path
        mPath.offset(dXGrids * mTileSize, dYGrids * mTileSize);

        // set bitmap
        mBitmapLeft += dXGrids * mTileSize;
        mBitmapTop += dYGrids * mTileSize;
    }

    /**
     * Moves the bitmap by pixels, and moves grids, path and position to the nearest grid position
     * unless a grid there is occupied by another block.
     *
     * @param dX translate by x
     * @param dY translate by y
     * @param blocks // peer blocks of this block, used to hit testing, because one block's grid cannot be
     *               occupied by another block's grid
     */
    public void translate(float dX, float dY, ArrayList<Block> blocks) {
        mBitmapLeft += dX;
        mBitmapTop += dY;

        // The target is clamped inside the board by pixelToCoordinate, so a drag past the edge
        // stops at the border.
        Coordinate target = pixelToCoordinate(mBitmapLeft, mBitmapTop);
        if (target.equals(mCurrPosition))
            return;     // no need to drag

        // look for crash
        final int xOffset = target.x - mCurrPosition.x;
        final int yOffset = target.y - mCurrPosition.y;
        int size = blocks.size();
        for (int i = 0; i < size; i ++) {
            Block b = blocks.get(i);
            if (b == this)
                continue;

            Coordinate[] grids = b.getGrids();
            for (Coordinate c : mGrids) {
                for (Coordinate cc : grids) {
                    if (cc.x == (c.x + xOffset) && cc.y == (c.y + yOffset))
                        return;
                }
            }
        }

        // set grids
        for (Coordinate c : mGrids) {
            c.x += xOffset;
            c.y += yOffset;
        }

        // set path
        mPath.offset(xOffset * mTileSize, yOffset * mTileSize);

        // set position
        mCurrPosition.x += xOffset;
        mCurrPosition.y += yOffset;
    }

    /**
     * Aligns the bitmap to the current grid position
     */
    public void snap() {
        mBitmapLeft = mXOffset + mCurrPosition.x * mTileSize;
        mBitmapTop = mYOffset + mCurrPosition.y * mTileSize;
    }

    /**
     * Check if touched on this block
     */
    public boolean touchInside(float x, float y) {
        boolean ret = false;
        final Coordinate[] grids = mGrids;
        final int tileSize = mTileSize;
        for (Coordinate c : grids) {
            // Both edges are inclusive, so a point on a shared edge counts as inside for whichever
            // block is checked first.
            if (x >= (c.x * tileSize + mXOffset) && x <= ((c.x + 1) * tileSize + mXOffset) &&
                    y >= (c.y * tileSize + mYOffset) && y <= ((c.y + 1) * tileSize + mYOffset)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Check if touched on this blocks, allows test tolerance
     */
    public boolean touchInsideToleranced(float x, float y) {
        boolean ret = false;
        final Coordinate[] grids = mGrids;
        final int tileSize = mTileSize;
        // The tolerance is 0.75 of a tile on every side. With a 40px tile, a grid's hit box grows
        // from 40 to 100px.
        float tolerance = tileSize * TOUCH_TOLERANCE_RATE;
        for (Coordinate c : grids) {
            if (x >= (c.x * tileSize + mXOffset - tolerance) && x <= ((c.x + 1) * tileSize + mXOffset + tolerance) &&
                    y >= (c.y * tileSize + mYOffset - tolerance) && y <= ((c.y + 1) * tileSize + mYOffset + tolerance)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Calculate the nearest (the SQUARE OF) relative distance of the testing point to grids of
     * this block.
     *
     * @param x
     * @param y
     * @return
     */
    public float calcNearestRelativeDistance(float x, float y) {
        final Coordinate[] grids = mGrids;
        // Squared distances are compared, which gives the same order without sqrt. A point inside
        // any grid gives 0.
        float result = Float.MAX_VALUE, tmp;
        for (Coordinate c : grids) {
            tmp = calcRelativeDistance(x, y, c);
            if (tmp < result)
                result = tmp;
        }
        return result;
    }

    public int getId() {
        return mId;
    }

    public Coordinate getCurrPosition() {
        return mCurrPosition;
    }

    public Coordinate getOriginalPosition() {
        return mOriginalPosition;
    }

    public Coordinate[] getGrids() {
        return mGrids;
    }

    public InitPositionCfg getInitPositionCfg() {
        return mInitPositionCfg;
    }

    /**
     * Draw the bitmap with alpha = 255, set on the shared static Paint before drawing
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        // The paint is static and drawAsSemiTransparent leaves its alpha at 128, so every opaque
        // draw must set it back first.
        sBitmapPaint.setAlpha(255);
        canvas.drawBitmap(mBitmap, mBitmapLeft, mBitmapTop, sBitmapPaint);
    }

    public void drawAsSemiTransparent(Canvas canvas) {
        sBitmapPaint.setAlpha(128);
        canvas.drawPath(mPath, sPathPaint);
        canvas.drawBitmap(mBitmap, mBitmapLeft, mBitmapTop, sBitmapPaint);
    }

    /**
     * Scale the block around its center and then draw it, restoring the canvas afterwards
     *
     * @param canvas
     * @param scaleRatio scale the block by with-height to each side by scaleRatio
     */
    public void draw(Canvas canvas, float scaleRatio) {
        canvas.save();
        // The pivot is the centre of the block's grid box in pixels, so the scaled block grows
        // evenly around its current spot.
        canvas.scale(scaleRatio, scaleRatio, mWidthAsGrids * mTileSize / 2f + mBitmapLeft, mHeightAsGrids * mTileSize / 2f + mBitmapTop);
        sBitmapPaint.setAlpha(255);
        canvas.drawBitmap(mBitmap, mBitmapLeft, mBitmapTop, sBitmapPaint);
        canvas.restore();
    }

    /**
     * Generate the bitmap and path that stands for this block, one path stands for one block
     * each block is constructed from several grids, all grids are within one same rectangle
     *
     * @param path outline points in grid coordinates; they and the grids are made relative to
     *             the left-top of the smallest rect that contains this path.
     */
    private void generateBitmapAndPath(Coordinate[] path) {
        // calculate the top-left and the bottom-right points
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;
        for (Coordinate c : path) {
            if (left > c.x)
                left = c.x;
            if (right < c.x)
                right = c.x;
            if (top > c.y)
                top = c.y;
            if (bottom < c.y)
                bottom = c.y;
        }
        // These span the outline path, whose corner points run one past the last grid, so they
        // already equal the grid-count width and height. The fields are set later in loadData
        // from the grids.
        final int widthAsGrids = right - left;
        final int heightAsGrids = bottom - top;

        // subtract the coordinates by left, top
        for (Coordinate c : path) {
            c.x -= left;
            c.y -= top;
        }
        // Grids are shifted by the same left/top as the path so both share the block's own origin.
        // After this the block sits at grid (0,0), which is why mCurrPosition is reset.
        for (Coordinate c : mGrids) {
            c.x -= left;
            c.y -= top;
        }
        mCurrPosition.x = 0;
        mCurrPosition.y = 0;

        // make path
        int size = path.length;
        for (int i = 0; i < size; i ++) {
            if (i == 0)
                mPath.moveTo(path[0].x * mTileSize, path[0].y * mTileSize);
            else
                mPath.lineTo(path[i].x * mTileSize, path[i].y * mTileSize);
        }
        mPath.close(); // lineTo last point then lineTo 1st point

        // create bitmaps
        Bitmap baseTileBitmap = SettingsUtil.getInstance().getBaseBitmap();
        // The +1 pixel leaves room for the right and bottom border, which is drawn shifted by
        // 0.5f. Example: 2x3 grids at 40px give a 81x121 bitmap.
        mBitmap = Bitmap.createBitmap(widthAsGrids * mTileSize + 1, heightAsGrids * mTileSize + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        // The tetris theme draws one scaled base tile per grid, while the other theme fills the
        // outline with a repeating shader. Both write into the same bitmap and share the same
        // generator paint.
        if (SettingsUtil.getInstance().isTetrisTheme()) {
            float ratio = (float)mTileSize / baseTileBitmap.getWidth();
            for (Coordinate c : mGrids) {
                int gridX = c.x * mTileSize;
                int gridY = c.y * mTileSize;
                canvas.save();
                canvas.scale(ratio, ratio, gridX, gridY);
                canvas.drawBitmap(baseTileBitmap, gridX, gridY, sBitmapGeneratorPaint);
                canvas.restore();
            }
        }
        else {
            Shader shader = new BitmapShader(baseTileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            sBitmapGeneratorPaint.setStyle(Paint.Style.FILL);
            sBitmapGeneratorPaint.setShader(shader);

            canvas.drawPath(mPath, sBitmapGeneratorPaint);

            // The paint is static and shared, so the shader must be cleared or later border
            // strokes and other blocks would draw with it.
            sBitmapGeneratorPaint.setShader(null); // preserve a non-shaded paint for later use
        }

        // set for paths
        sBitmapGeneratorPaint.setStyle(Paint.Style.STROKE); // draw borders of the path in above canvas
        sBitmapGeneratorPaint.setStrokeWidth(0f); // this could control border size, we wanna borders consume no space, so we
                                                            // use a 0 here and compensate the size below (offset 0.5f)
        sBitmapGeneratorPaint.setColor(SettingsUtil.getInstance().getBlockPathGeneratingColor());

        // draw borders
        mPath.offset(0.5f, 0.5f);
        canvas.drawPath(mPath, sBitmapGeneratorPaint);
        // After this mPath is in board pixels, matching what touchInside and snap assume. offset()
        // and translate() then move it by whole tiles.
        mPath.offset(mXOffset, mYOffset); // so the mPath is drawn on the same coordinate context as the mGrids

        // response to translation
        mBitmapLeft = mXOffset; // so there are no PIXEL offset!
        mBitmapTop = mYOffset;
    }

    private float calcRelativeDistance(float x, float y, Coordinate grid) {
        if (grid == null)
            throw new RuntimeException("Grid is null!");

        float gridLeftInPixel = grid.x * mTileSize + mXOffset;
        float gridRightInPixel = gridLeftInPixel + mTileSize;
        float gridTopInPixel = grid.y * mTileSize + mYOffset;
        float gridBottomInPixel = gridTopInPixel + mTileSize;
        float res = 0f;

        // Distance to the grid rectangle: 0 inside, squared gap on one axis when the other
        // overlaps, else squared distance to the nearest corner.
        if (x >= gridLeftInPixel && x <= gridRightInPixel && y >= gridTopInPixel && y <= gridBottomInPixel) // x/y overlapped
            return res;

        if (x >= gridLeftInPixel && x <= gridRightInPixel) { // x overlapped
            if (y < gridTopInPixel)
                res = (gridTopInPixel - y) * (gridTopInPixel - y); // vertical distance ^ 2
            else if (y > gridBottomInPixel)
                res = (gridBottomInPixel - y) * (gridBottomInPixel - y);

            return res;
        }
        
        if (y >= gridTopInPixel && y <= gridBottomInPixel) { // y overlapped
            if (x < gridLeftInPixel)
                res = (gridLeftInPixel - x) * (gridLeftInPixel - x); // horizontal distance ^ 2
            else if (x > gridRightInPixel)
                res = (gridRightInPixel - x) * (gridRightInPixel - x);

            return res;
        }

        if (x < gridLeftInPixel) {
            if (y < gridTopInPixel)
                res = (gridLeftInPixel - x) * (gridLeftInPixel - x) + (gridTopInPixel - y) * (gridTopInPixel - y);
            else if (y > gridBottomInPixel) // x < gridLeftInPixel && y > gridBottomInPixel
                res = (gridLeftInPixel - x) * (gridLeftInPixel - x) + (gridBottomInPixel - y) * (gridBottomInPixel - y);
        }
        else if (x > gridRightInPixel) {
            if (y < gridTopInPixel)
                res = (gridRightInPixel - x) * (gridRightInPixel - x) + (gridTopInPixel - y) * (gridTopInPixel - y);
            else if (y > gridBottomInPixel) // x > gridRightInPixel && y > gridBottomInPixel
                res = (gridRightInPixel - x) * (gridRightInPixel - x) + (gridBottomInPixel - y) * (gridBottomInPixel - y);
        }

        return res;
    }

    private Coordinate pixelToCoordinate(float x, float y) {
        Coordinate ret = new Coordinate();

        x -= mXOffset;
        y -= mYOffset;
         
        float resultX = x / mTileSize;
        float resultY = y / mTileSize;

        // Negative positions clamp to 0 before rounding, and Math.round picks the nearest grid.
        // Example: 50px past the offset with a 40px tile gives 1.25, which rounds to 1.
        if (resultX < 0f)
            ret.x = 0;
        else
            ret.x = Math.round(resultX);

        if (resultY < 0f)
            ret.y = 0;
        else
            ret.y = Math.round(resultY);

        // This keeps the whole block on the board. Example: 6 tiles across and a block 2 wide
        // allow x up to 4.
        if (ret.x > mXTileCount - mWidthAsGrids)
            ret.x = mXTileCount - mWidthAsGrids;

        if (ret.y > mYTileCount - mHeightAsGrids)
            ret.y = mYTileCount - mHeightAsGrids;

        return ret;
    }

    private void initPaints() {
        // The paints are static and are made only once, by the first Block. Later blocks reuse
        // them, so any state one block sets carries over.
        if (sBitmapGeneratorPaint == null) {
            sBitmapGeneratorPaint = new Paint();
            sBitmapGeneratorPaint.setAntiAlias(true);
            sBitmapGeneratorPaint.setFilterBitmap(true);
        }

        if (sPathPaint == null) {
            sPathPaint = new Paint();
            sPathPaint.setAntiAlias(true);
            sPathPaint.setColor(Color.RED);
            sPathPaint.setStyle(Paint.Style.STROKE);
            sPathPaint.setStrokeWidth(0f);
            float dp = ScreenUtil.getInstance().density();
            // The dash lengths are given in dp and turned into pixels by the screen density, so
            // the dash looks the same on any screen.
            DashPathEffect dashEffect = new DashPathEffect(new float[]{DASH_ON_INTERVAL_BASE * dp, DASH_OFF_INTERVAL_BASE * dp}, 0f);
            sPathPaint.setPathEffect(dashEffect);
        }

        if (sBitmapPaint == null) {
            sBitmapPaint = new Paint();
            sBitmapPaint.setAntiAlias(true);
            sBitmapPaint.setFilterBitmap(true);
            sBitmapPaint.setStyle(Paint.Style.STROKE);
            sBitmapPaint.setStrokeWidth(0f);
        }
    }
}
