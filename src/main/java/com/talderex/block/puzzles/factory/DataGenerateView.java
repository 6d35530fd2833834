/*
 * Lets a user author one puzzle level on a tile grid through a fixed sequence of stages, each
 * advanced by an external button. The user paints the map's cells, then taps its corner points,
 * then defines blocks one at a time: first a block's cells, then its corner path, which is
 * generated for shapes that TetrisBlocks.checkType recognizes. After that the user drags blocks
 * into place and assigns each one a row and column; the final click logs the level as XML-like
 * text plus coordinate lists, then resets. Touches go through actionDown, actionMove and actionUp,
 * which branch on mGeneratingStage, and onDraw reads the same lists. setupViews must run before
 * any touch or click, and onSizeChanged must run before drawing. The four per-block lists share
 * one order, and their last entry is the block being edited or last touched.
 */
package com.talderex.block.puzzles.factory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.block.puzzles.R;
import com.talderex.block.puzzles.elements.Coordinate;
import com.talderex.block.puzzles.elements.InitPositionCfg;

import java.util.ArrayList;
import java.util.HashMap;

public class DataGenerateView extends View {

    private static final String TAG = "DataGenerateView";

    /**
     * Messages for rejected actions. The blocks-exceeded, column and too-many-rows texts become
     * RuntimeException messages; the rest are shown as toasts.
     */
    private static final String ERROR_NO_GRIDS_FOR_BLOCK = "No grids selected for block.";
    private static final String ERROR_BLOCK_PATH_NOT_COMPLETED = "Block path not completed.";
    private static final String ERROR_BLOCKS_EXCEEDED = "Error, block grids > map grids";
    private static final String ERROR_CURR_ROW_INDEX_NOT_MARKED = "Error, current row index not marked as position";
    private static final String ERROR_COLUMN_EXCEEDED = "Error, column index > map column count";
    private static final String ERROR_TOO_MANY_ROWS = "Error, too many rows!!";

    private static final String GRID_NOT_WITHIN_MAP = "Grid is not within map.";
    private static final String GRID_WITHIN_OTHER_BLOCK = "Grid is within other block.";

    /**
     * Short toast hints for the move and position-marking stages.
     */
    private static final String TIP_INVALID_BLOCK_AREA = "No block touched.";
    private static final String TIP_SOME_BLOCK_NOT_MARKED_POSITION = "Some blocks not marked with position";
    private static final String TIP_BLOCK_INIT_POS_MARKED = "Block position already marked.";
    private static final String TIP_MARK_ALL_BLOCKS_WITH_ROWS = "Now, mark all blocks with rows";
    private static final String TIP_MOVE_BLOCKS = "Now, move all blocks to nice positions";

    private static final String GRID_SIZE = "Grid size: ";
    private static final String PATH_PT_SIZE = "Path pt size: ";

    private static final String ROW_NOT_READY_TEXT = "Not ready";
    private static final String ROW_0_TEXT = "Row 0 choosing blocks";
    private static final String ROW_1_TEXT = "Row 1 choosing blocks";
    private static final String ROW_2_TEXT = "Row 2 choosing blocks";
    private static final String ROW_3_TEXT = "Row 3 choosing blocks";
    private static final String ROW_4_TEXT = "Row 4 choosing blocks";

    /**
     * Each label names the stage that the next click of the stage button will finish.
     */
    private static final String STAGE_GEN_MAP_PATH_TEXT = "Click to finish:  generating map path";
    private static final String STAGE_GEN_MAP_GRIDS_TEXT = "Click to finish: generating map grids";
    private static final String STAGE_GEN_BLOCKS_PATHS_TEXT = "Click to finish: generating current block path";
    private static final String STAGE_GEN_BLOCKS_GRIDS_TEXT = "Click to finish: generating current block grids";
    private static final String STAGE_MOVE_ALL_BLOCKS_TEXT = "Click to finish: moving all blocks";
    private static final String STAGE_GEN_INIT_POSITION_TEXT = "Click to finish: initializing all positions";

    /**
     * In ALWAYS mode, down, move and up events all add touched cells, so a drag paints a stroke.
     * In CHANGE mode only touch-up acts, and it toggles the tapped cell in or out.
     */
    private static final int GRID_ADD_MODE_ALWAYS = 0;
    private static final int GRID_ADD_MODE_CHANGE = 1;
    private static final String GRID_ADD_MODE_ALWAYS_TEXT = "Always add grid";
    private static final String GRID_ADD_MODE_CHANGE_TEXT = "Change grid selection";

    /**
     * Stage values are consecutive because the stage button's handler steps between them with ++
     * and --. Reordering them would break those transitions.
     */
    private static final int STAGE_GEN_MAP_GRIDS = 0;
    private static final int STAGE_GEN_MAP_PATH = 1;
    private static final int STAGE_GEN_BLOCKS_GRIDS = 2;
    private static final int STAGE_GEN_BLOCKS_PATHS = 3;
    private static final int STAGE_MOVE_ALL_BLOCKS = 4;
    private static final int STAGE_GEN_INIT_POSITION = 5;

    /**
     * The rows a block can be assigned to. The row chooser walks through them in order and stops
     * after row 4.
     */
    private static final int ROW_INDEX_0 = 0;
    private static final int ROW_INDEX_1 = 1;
    private static final int ROW_INDEX_2 = 2;
    private static final int ROW_INDEX_3 = 3;
    private static final int ROW_INDEX_4 = 4;

    /**
     * The check in actionUp runs before a column is assigned and rejects only indexes above this
     * value, so columns 0 through 5 can be given within one row.
     */
    private static final int MAX_COLUMN_COUNT = 5;

    private Paint mBgPaint;
    private Paint mMapGridsPaint;
    private Paint mMapPathPaint;
    private Paint mBlockGridsPaint;
    private Paint mBlockPathPaint;

    /**
     * Needed for toasts and for reading the column count resource.
     */
    private Context mContext;
    private int mGeneratingStage;
    private int mGridAddMode;

    private Button mGeneratingStageButton;
    private Button mGridAddModeButton;
    private TextView mStageInfo;
    private TextView mRowInfo;
    private Button mRowChooserButton;
    /**
     * Current row (0 to 4) and the column the next marked block in that row will get. Both are
     * restarted by reset, and the column is also restarted by the row chooser.
     */
    private int mCurrRowIndex;
    private int mCurrColumnIndex;

    /**
     * mTileSize, mYTileCount and both offsets are derived in onSizeChanged. Only mXTileCount comes
     * from resources.
     */
    private int mTileSize;
    private int mXTileCount;
    private int mYTileCount;
    private int mXOffset;
    private int mYOffset;
    /**
     * Map cells are tile indexes. Map path points are grid corners, which can reach mXTileCount or
     * mYTileCount.
     */
    private ArrayList<Coordinate> mMapGrids;
    private ArrayList<Coordinate> mMapPath;
    /**
     * One cell list and one path list per block, kept at the same index. The last entry is the
     * block being edited, dragged or most recently marked.
     */
    private ArrayList<ArrayList<Coordinate>> mBlocksGrids;
    private ArrayList<ArrayList<Coordinate>> mBlocksPaths;

    /**
     * Row and column per block, keyed by the block's cell list. Lookups use ArrayList equals and
     * hashCode, which depend on the elements. Cells stop moving once the marking stage begins, so
     * the keys stay stable.
     */
    private HashMap<ArrayList<Coordinate>, InitPositionCfg> mBlocksInitPositions;
    /**
     * Last touch pixel during a drag. The deltas accumulate the pixel offset of the dragged block
     * until touch-up snaps it to whole tiles.
     */
    private float mLastX;
    private float mLastY;
    private float mDeltaX;
    private float mDeltaY;

    /**
     * Deep copies of every block's cells and path, taken once all map cells are covered and before
     * any dragging, so they keep the solved layout. printData writes shapes from these copies.
     */
    private ArrayList<ArrayList<Coordinate>> mBlocksHintPaths;
    private ArrayList<ArrayList<Coordinate>> mBlocksHintGrids;

    /**
     * All three constructors call init, so paints, lists and mXTileCount are ready whichever
     * constructor is used.
     */
    public DataGenerateView(Context context) {
        super(context);
        init(context);
    }

    public DataGenerateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataGenerateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Stores the controls and attaches their click listeners. reset runs last because it writes
     * text into every one of these controls.
     */
    public void setupViews(Button generatingStageButton, Button gridAddButton,
                           TextView stageInfo, Button rowChooserButton,
                           TextView rowInfo) {
        setGeneratingStageButton(generatingStageButton);
        setGridAddModeButton(gridAddButton);
        setStageInfoView(stageInfo);
        setRowInfo(rowInfo);
        setRowChooserButton(rowChooserButton);
        reset();
    }

    /**
     * Fits whole square tiles across the width and as many as fit down the height, centred by the
     * offsets. Example: w=1080, h=1700 and 9 columns give tile 120, 14 rows, xOffset 0 and yOffset
     * (1700-1680)/2=10. A width smaller than the column count gives tile size 0, and the height
     * division then throws.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTileSize = w / mXTileCount;
        mYTileCount = h / mTileSize;

        mXOffset = (w - mTileSize * mXTileCount) / 2;
        mYOffset = (h - mTileSize * mYTileCount) / 2;
    }

    /**
     * A false return from the handlers on ACTION_DOWN tells Android this view does not want the
     * rest of the gesture. Other actions, such as cancel, are accepted and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!actionDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!actionMove(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!actionUp(event)) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Layer order is grid lines, map cells, then map corners (only while they are being placed),
     * then blocks. The last block's path points are drawn on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawMapGrids(canvas);
        if (mGeneratingStage == STAGE_GEN_MAP_PATH) {
            drawMapCorners(canvas);
        }
        drawBlocksGrids(canvas);
        drawBlockCorners(canvas);
    }

    /**
     * Logs the map cells and the map path as two Java array initializers of Coordinate constructor
     * calls, comma-separated with no trailing comma. Example: cells (0,0) and (1,0) give {new
     * Coordinate(0, 0), new Coordinate(1, 0)}.
     */
    private void printMapCoordinates() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int i;
        for (i = 0; i < mMapGrids.size(); i++) {
            sb.append("new Coordinate(");
            sb.append(mMapGrids.get(i).x);
            sb.append(", ");
            sb.append(mMapGrids.get(i).y);
            if (i != mMapGrids.size() - 1) {
                sb.append("), ");
            } else {
                sb.append(")");
            }

        }
        sb.append("}");

        sb.append("\n{");
        for (i = 0; i < mMapPath.size(); i++) {
            sb.append("new Coordinate(");
            sb.append(mMapPath.get(i).x);
            sb.append(", ");
            sb.append(mMapPath.get(i).y);
            if (i != mMapPath.size() - 1) {
                sb.append("), ");
            } else {
                sb.append(")");
            }
        }
        sb.append("}");

        Log.i(TAG, sb.toString());
    }

    /**
     * Builds one level element holding the map cells, then one entry per block in current list
     * order with id i+1. Unrecognized shapes get a full block element with path and cells. Shapes
     * that checkType identifies get a compact tblock element with typeId and top-left origin. Each
     * block's row and column are read from mBlocksInitPositions, so every block must already be
     * marked; the stage handler checks this before calling.
     */
    private void printData() {
        StringBuilder sb = new StringBuilder();
        sb.append("<level blockNum=\"");
        int blockNum = mBlocksGrids.size();
        sb.append(blockNum);
        sb.append("\">");

        sb.append("<map>");
        sb.append("<grid ptNum=\"");
        int mapGridPtNum = mMapGrids.size();
        sb.append(mapGridPtNum);
        sb.append("\">");
        int i;
        for (i = 0; i < mapGridPtNum; i++) {
            int x = mMapGrids.get(i).x;
            int y = mMapGrids.get(i).y;
            sb.append("<pt x=\"");
            sb.append(x);
            sb.append("\" y=\"");
            sb.append(y);
            sb.append("\"/>");
        }
        sb.append("</grid>");
        sb.append("</map>");

        for (i = 0; i < mBlocksGrids.size(); i++) {
            ArrayList<Coordinate> grids = mBlocksGrids.get(i);
            // The hint copies at index i belong to the same block as grids, because every
            // reordering moves all four lists by the same index.
            ArrayList<Coordinate> pathCopy = mBlocksHintPaths.get(i);
            ArrayList<Coordinate> gridsCopy = mBlocksHintGrids.get(i);
            int typeId = TetrisBlocks.checkType(mBlocksHintGrids.get(i));
            if (typeId == -1) {
                sb.append("<block id=\"");
                sb.append(i + 1);
                sb.append("\" r=\"");
                sb.append(mBlocksInitPositions.get(grids).r);
                sb.append("\" c=\"");
                sb.append(mBlocksInitPositions.get(grids).c);
                sb.append("\">");

                sb.append("<path ptNum=\"");
                int pathSize = pathCopy.size();
                sb.append(pathSize);
                sb.append("\">");
                int j;
                for (j = 0; j < pathSize; j++) {
                    int x = pathCopy.get(j).x;
                    int y = pathCopy.get(j).y;
                    sb.append("<pt x=\"");
                    sb.append(x);
                    sb.append("\" y=\"");
                    sb.append(y);
                    sb.append("\"/>");
                }
                sb.append("</path>");

                sb.append("<grid ptNum=\"");
                int gridsSize = gridsCopy.size();
                sb.append(gridsSize);
                sb.append("\">");
                for (j = 0; j < gridsSize; j++) {
                    int x = gridsCopy.get(j).x;
                    int y = gridsCopy.get(j).y;
                    sb.append("<pt x=\"");
                    sb.append(x);
                    sb.append("\" y=\"");
                    sb.append(y);
                    sb.append("\"/>");
                }
                sb.append("</grid>");

                sb.append("</block>");
            } else {
                sb.append("<tblock id=\"");
                sb.append(i + 1);
                sb.append("\" r=\"");
                sb.append(mBlocksInitPositions.get(grids).r);
                sb.append("\" c=\"");
                sb.append(mBlocksInitPositions.get(grids).c);

                sb.append("\" typeId=\"");
                sb.append(typeId);

                // The origin is the minimum x and minimum y over the snapshot cells. Example:
                // cells (3,5), (4,5), (4,6) give ox=3 and oy=5.
                sb.append("\" ox=\"");
                sb.append(findLeft(gridsCopy));

                sb.append("\" oy=\"");
                sb.append(findTop(gridsCopy));
                sb.append("\"></tblock>");
            }
        }
        sb.append("</level>");
        Log.e(TAG, sb.toString());
    }

    /**
     * Only allocates drawing and data state. Nothing here touches the controls, so it is safe
     * inside the constructors, before setupViews.
     */
    private void init(Context context) {
        mContext = context;
        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(Color.BLACK);

        mMapGridsPaint = new Paint();
        mMapGridsPaint.setStyle(Paint.Style.FILL);
        mMapGridsPaint.setColor(Color.BLUE);
        // Alpha is set after setColor because setColor also replaces the alpha channel.
        mMapGridsPaint.setAlpha(128);

        mMapPathPaint = new Paint();
        mMapPathPaint.setStyle(Paint.Style.FILL);
        mMapPathPaint.setAlpha(128);
        mMapPathPaint.setColor(Color.MAGENTA);
        mMapPathPaint.setStrokeWidth(10);

        mBlockGridsPaint = new Paint();
        mBlockGridsPaint.setStyle(Paint.Style.FILL);
        mBlockGridsPaint.setColor(Color.GREEN);
        mBlockGridsPaint.setAlpha(128);

        mBlockPathPaint = new Paint();
        mBlockPathPaint.setStyle(Paint.Style.FILL);
        mBlockPathPaint.setColor(Color.MAGENTA);
        mBlockPathPaint.setStrokeWidth(10);

        mMapGrids = new ArrayList<Coordinate>();
        mMapPath = new ArrayList<Coordinate>();
        mBlocksGrids = new ArrayList<ArrayList<Coordinate>>();
        mBlocksPaths = new ArrayList<ArrayList<Coordinate>>();
        mBlocksInitPositions = new HashMap<ArrayList<Coordinate>, InitPositionCfg>();

        mBlocksHintGrids = new ArrayList<ArrayList<Coordinate>>();
        mBlocksHintPaths = new ArrayList<ArrayList<Coordinate>>();

        // The column count is fixed by this resource, while the row count depends on the view's
        // height.
        mXTileCount = mContext.getResources().getInteger(R.integer.xTileCount);
    }

    /**
     * Returns to the first stage with no map, no blocks and no marks, and the row chooser
     * disabled. Called from setupViews and again after a level has been logged.
     */
    private void reset() {
        mMapGrids.clear();
        mMapPath.clear();
        mBlocksGrids.clear();
        mBlocksPaths.clear();
        mBlocksInitPositions.clear();
        mBlocksHintPaths.clear();
        mBlocksHintGrids.clear();

        mLastX = 0;
        mLastY = 0;

        mGeneratingStage = STAGE_GEN_MAP_GRIDS;
        mGeneratingStageButton.setText(STAGE_GEN_MAP_GRIDS_TEXT);
        mStageInfo.setText("-");

        mRowChooserButton.setText(ROW_NOT_READY_TEXT);
        mRowChooserButton.setEnabled(false);
        mRowInfo.setText("-");

        mGridAddModeButton.setText(GRID_ADD_MODE_ALWAYS_TEXT);
        mGridAddMode = GRID_ADD_MODE_ALWAYS;

        mCurrRowIndex = ROW_INDEX_0;
        mCurrColumnIndex = 0;
    }

    /**
     * Click handler for the stage button. From map cells it moves to map corners. From map corners
     * it moves to block cells and opens the first empty block. From block cells it moves to the
     * block path, but only if the block has cells. From the block path it either moves on to
     * dragging, once every map cell belongs to a block, or returns to block cells with a new empty
     * block. Dragging leads to marking; from marking, once every block is marked, the handler logs
     * the level and resets.
     */
    private void setGeneratingStageButton(Button generatingStageButton) {
        mGeneratingStageButton = generatingStageButton;
        mGeneratingStageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_MAP_PATH_TEXT);
                    mStageInfo.setText("-");
                } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_BLOCKS_GRIDS_TEXT);
                    mStageInfo.setText("-");

                    // The first block's lists are created here, so the touch handlers always find
                    // a last block to edit in the next stages.
                    ArrayList<Coordinate> firstGrids = new ArrayList<Coordinate>();
                    mBlocksGrids.add(firstGrids);

                    ArrayList<Coordinate> firstPath = new ArrayList<Coordinate>();
                    mBlocksPaths.add(firstPath);
                } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
                    // An empty block would add nothing to the coverage count and could not be
                    // hit-tested later, so it is refused.
                    if (mBlocksGrids.get(mBlocksGrids.size() - 1).size() == 0) {
                        Toast.makeText(mContext, ERROR_NO_GRIDS_FOR_BLOCK, Toast.LENGTH_LONG).show();
                        return;
                    }
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_BLOCKS_PATHS_TEXT);
                    mStageInfo.setText("-");
                } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
                    // A path with fewer than two points counts as unfinished. For a recognized
                    // shape, any tapped points are cleared and replaced by
                    // TetrisBlocks.getPathGrids, anchored at the block's leftmost column and top
                    // row. Unrecognized shapes must have their path tapped in by hand.
                    int lastBlockPathLength = mBlocksPaths.get(mBlocksPaths.size() - 1).size();
                    if (lastBlockPathLength < 2) {
                        int type = TetrisBlocks.checkType(mBlocksGrids.get(mBlocksGrids.size() - 1));
                        if (type == -1) {
                            Toast.makeText(mContext, ERROR_BLOCK_PATH_NOT_COMPLETED, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            mBlocksPaths.get(mBlocksPaths.size() - 1).clear();
                            int top = findTop(mBlocksGrids.get(mBlocksGrids.size() - 1));
                            int left = findLeft(mBlocksGrids.get(mBlocksGrids.size() - 1));
                            Coordinate[] toAdd = TetrisBlocks.getPathGrids(type, left, top);
                            for (int i = 0; i < toAdd.length; i++) {
                                mBlocksPaths.get(mBlocksPaths.size() - 1).add(toAdd[i]);
                            }
                        }
                    }
                    // Check block grids if exceeded map grids count
                    int count = 0;
                    // Sums cells across all blocks, including the current one. The touch handlers
                    // add only cells inside the map and outside earlier blocks, so an equal count
                    // means the map is fully covered. Example: a 20-cell map with blocks of 4, 4
                    // and 4 cells counts 12, so the handler opens a fourth block.
                    for (int i = 0; i < mBlocksGrids.size(); i++) {
                        count += mBlocksGrids.get(i).size();
                    }
                    if (count == mMapGrids.size()) {
                        mGeneratingStage++;
                        mGeneratingStageButton.setText(STAGE_MOVE_ALL_BLOCKS_TEXT);
                        mStageInfo.setText("-");

                        // New Coordinate objects are made so that moving blocks in the next stage
                        // changes only the working lists, never these snapshots.
                        for (int i = 0; i < mBlocksGrids.size(); i++) {
                            ArrayList<Coordinate> tmp = new ArrayList<Coordinate>();
                            for (int j = 0; j < mBlocksGrids.get(i).size(); j++) {
                                tmp.add(new Coordinate(mBlocksGrids.get(i).get(j).x, mBlocksGrids.get(i).get(j).y));
                            }
                            mBlocksHintGrids.add(tmp);
                        }

                        for (int i = 0; i < mBlocksPaths.size(); i++) {
                            ArrayList<Coordinate> tmp = new ArrayList<Coordinate>();
                            for (int j = 0; j < mBlocksPaths.get(i).size(); j++) {
                                tmp.add(new Coordinate(mBlocksPaths.get(i).get(j).x, mBlocksPaths.get(i).get(j).y));
                            }
                            mBlocksHintPaths.add(tmp);
                        }

                        Toast.makeText(mContext, TIP_MOVE_BLOCKS, Toast.LENGTH_SHORT).show();
                    } else if (count > mMapGrids.size()) {
                        throw new RuntimeException(ERROR_BLOCKS_EXCEEDED);
                    } else {
                        // Stepping back rather than forward starts the next block. Its empty lists
                        // become the new last entries that the touch handlers edit.
                        mGeneratingStage--;
                        mGeneratingStageButton.setText(STAGE_GEN_BLOCKS_GRIDS_TEXT);
                        mStageInfo.setText("-");

                        ArrayList<Coordinate> grids = new ArrayList<Coordinate>();
                        mBlocksGrids.add(grids);

                        ArrayList<Coordinate> path = new ArrayList<Coordinate>();
                        mBlocksPaths.add(path);
                    }
                } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
                    mGeneratingStage++;
                    mGeneratingStageButton.setText(STAGE_GEN_INIT_POSITION_TEXT);
                    mStageInfo.setText("-");
                    // The row chooser is usable only during marking. It starts at row 0 with
                    // column 0, as set by reset.
                    mRowChooserButton.setEnabled(true);
                    mRowChooserButton.setText(ROW_0_TEXT);

                    Toast.makeText(mContext, TIP_MARK_ALL_BLOCKS_WITH_ROWS, Toast.LENGTH_LONG).show();
                } else if (mGeneratingStage == STAGE_GEN_INIT_POSITION) {
                    // Each marked block adds exactly one map entry, and there is one path list per
                    // block, so equal sizes mean every block has a position.
                    int posSize = mBlocksInitPositions.size();
                    int pathSize = mBlocksPaths.size();
                    if (posSize != pathSize) {
                        Toast.makeText(mContext, TIP_SOME_BLOCK_NOT_MARKED_POSITION, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Print data
                    printData();
                    printMapCoordinates();
                    reset();
                }
                // Redraws after every click, since the stage decides which layers and colours
                // appear.
                invalidate();
            }
        });
    }

    /**
     * Switches between stroke-painting and tap-to-toggle cell editing. The switch applies in the
     * map-cell and block-cell stages.
     */
    private void setGridAddModeButton(Button gridAddButton) {
        mGridAddModeButton = gridAddButton;
        mGridAddModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                    mGridAddMode = GRID_ADD_MODE_CHANGE;
                    mGridAddModeButton.setText(GRID_ADD_MODE_CHANGE_TEXT);
                } else {
                    mGridAddMode = GRID_ADD_MODE_ALWAYS;
                    mGridAddModeButton.setText(GRID_ADD_MODE_ALWAYS_TEXT);
                }
            }
        });
    }

    private void setStageInfoView(TextView stageInfo) {
        mStageInfo = stageInfo;
    }

    /**
     * Advances to the next row only once at least one block has been marked in the current one,
     * then restarts the column at 0. The button disables itself on entering row 4, so it cannot
     * step beyond the last row.
     */
    private void setRowChooserButton(Button rowChooser) {
        mRowChooserButton = rowChooser;
        mRowChooserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check current row index has one block at least.
                boolean isAtLeastOneBlockMarkedThisRow = false;
                // Blocks with no mark yet return null and are skipped. The loop stops at the first
                // mark found in the current row.
                for (ArrayList<Coordinate> grids : mBlocksGrids) {
                    if (mBlocksInitPositions.get(grids) == null) {
                        continue;
                    }
                    InitPositionCfg ip = mBlocksInitPositions.get(grids);
                    if (ip.r == mCurrRowIndex) {
                        isAtLeastOneBlockMarkedThisRow = true;
                        break;
                    }
                }
                if (!isAtLeastOneBlockMarkedThisRow) {
                    Toast.makeText(mContext, ERROR_CURR_ROW_INDEX_NOT_MARKED, Toast.LENGTH_LONG).show();
                    return;
                }

                // Start new row
                mCurrColumnIndex = 0;
                mRowInfo.setText("-");
                if (mCurrRowIndex == ROW_INDEX_0) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_1_TEXT);
                } else if (mCurrRowIndex == ROW_INDEX_1) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_2_TEXT);
                } else if (mCurrRowIndex == ROW_INDEX_2) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_3_TEXT);
                } else if (mCurrRowIndex == ROW_INDEX_3) {
                    mCurrRowIndex++;
                    mRowChooserButton.setText(ROW_4_TEXT);
                    mRowChooserButton.setEnabled(false);
                } else {
                    throw new RuntimeException(ERROR_TOO_MANY_ROWS);
                }
            }
        });
    }

    private void setRowInfo(TextView rowInfo) {
        mRowInfo = rowInfo;
    }

    /**
     * On touch-down, the cell stages add the touched cell in ALWAYS mode, and the path stages wait
     * for touch-up. The dragging stage picks the touched block and moves its entries to the end of
     * all four lists, so it is drawn on top with the drag offset and becomes the target of
     * actionUp. Returning false when no block is hit ends the gesture.
     */
    private boolean actionDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                Coordinate c = pixelToGrid(x, y);
                // contain stops the same cell from being added twice while a drag passes over it.
                Coordinate existedC = contain(mMapGrids, c);
                if (existedC == null) {
                    mMapGrids.add(c);
                }
                mStageInfo.setText(GRID_SIZE + mMapGrids.size());
            }
        } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                Coordinate c = pixelToGrid(x, y);
                // A cell is accepted only if it is inside the map and not in any earlier block,
                // which keeps blocks disjoint and within the map. Cells in the last block, the
                // current one, are added once.
                Coordinate existedC = contain(mMapGrids, c);
                if (existedC == null) { // Grid not in map.
                    return true;
                }
                if (mBlocksGrids.size() > 1) {
                    for (int i = 0; i < mBlocksGrids.size() - 1; i++) {
                        existedC = contain(mBlocksGrids.get(i), c);
                        if (existedC != null) { // Grid in other block.
                            return true;
                        }
                    }
                }
                existedC = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), c);
                if (existedC == null) { // Grid not in current block.
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(c);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            }
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
        } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
            // Touch a block
            ArrayList<Coordinate> grids = touchWhichBlock(x, y);
            if (grids == null) {
                return false;
            }

            // The index is read before removal because the path and hint lists are reordered by
            // the same index. Example: with three blocks, touching block 0 turns every list into
            // the order 1, 2, 0.
            int index = mBlocksGrids.indexOf(grids);
            // Move selected block onto top
            // Grids
            mBlocksGrids.remove(grids);
            mBlocksGrids.add(grids);
            // Path
            ArrayList<Coordinate> path = mBlocksPaths.get(index);
            mBlocksPaths.remove(path);
            mBlocksPaths.add(path);
            // Path copy
            ArrayList<Coordinate> pathCopy = mBlocksHintPaths.get(index);
            mBlocksHintPaths.remove(pathCopy);
            mBlocksHintPaths.add(pathCopy);
            // Grids copy
            ArrayList<Coordinate> gridsCopy = mBlocksHintGrids.get(index);
            mBlocksHintGrids.remove(gridsCopy);
            mBlocksHintGrids.add(gridsCopy);

            // Sets the baseline for the first move event of this drag.
            mLastX = x;
            mLastY = y;
        }
        invalidate();
        return true;
    }

    /**
     * Continues a stroke: in ALWAYS mode the cell stages add each cell the finger passes. In the
     * dragging stage it adds the finger's movement to the block's pixel offset.
     */
    private boolean actionMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                Coordinate c = pixelToGrid(x, y);
                Coordinate existedC = contain(mMapGrids, c);
                if (existedC == null) {
                    mMapGrids.add(c);
                }
                mStageInfo.setText(GRID_SIZE + mMapGrids.size());
            }
        } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                Coordinate c = pixelToGrid(x, y);
                Coordinate existedC = contain(mMapGrids, c);
                if (existedC == null) { // Grid not in map.
                    return true;
                }
                if (mBlocksGrids.size() > 1) {
                    for (int i = 0; i < mBlocksGrids.size() - 1; i++) {
                        existedC = contain(mBlocksGrids.get(i), c);
                        if (existedC != null) { // Grid in other block.
                            return true;
                        }
                    }
                }
                existedC = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), c);
                if (existedC == null) { // Grid not in current block.
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(c);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            }
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
        } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
            // The accumulated offset is applied only when drawing the last block, until actionUp
            // turns it into whole tiles.
            mDeltaX += x - mLastX;
            mDeltaY += y - mLastY;
            mLastX = x;
            mLastY = y;
        }

        invalidate();
        return true;
    }

    private boolean actionUp(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (mGeneratingStage == STAGE_GEN_MAP_GRIDS) {
            // In ALWAYS mode, touch-up only adds, matching down and move. CHANGE mode toggles, so
            // touch-up is the only event that can remove a map cell.
            Coordinate c = pixelToGrid(x, y);
            Coordinate existedC = contain(mMapGrids, c);

            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                if (existedC == null) {
                    mMapGrids.add(c);
                }
            } else { // Change mode
                if (existedC == null) {
                    mMapGrids.add(c);
                } else {
                    mMapGrids.remove(existedC);
                }
            }
            // Unlike the other stages, this status shows the bare count without the grid-size
            // prefix.
            mStageInfo.setText(String.valueOf(mMapGrids.size()));
        } else if (mGeneratingStage == STAGE_GEN_MAP_PATH) {
            // Map path points are corners found by rounding. Tapping an existing corner removes
            // it, so mistakes can be undone.
            Coordinate c = pixelToCoordinate(x, y);
            Coordinate existedC = contain(mMapPath, c);
            if (existedC == null) {
                mMapPath.add(c);
            } else {
                mMapPath.remove(existedC);
            }
            mStageInfo.setText(PATH_PT_SIZE + String.valueOf(mMapPath.size()));
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_GRIDS) {
            if (mGridAddMode == GRID_ADD_MODE_ALWAYS) {
                Coordinate c = pixelToGrid(x, y);
                Coordinate existedC = contain(mMapGrids, c);
                if (existedC == null) { // Grid not in map.
                    return true;
                }
                if (mBlocksGrids.size() > 1) {
                    for (int i = 0; i < mBlocksGrids.size() - 1; i++) {
                        existedC = contain(mBlocksGrids.get(i), c);
                        if (existedC != null) { // Grid in other block.
                            return true;
                        }
                    }
                }
                existedC = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), c);
                if (existedC == null) { // Grid not in current block.
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(c);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            } else {
                // CHANGE mode explains rejected taps with a toast and toggles the tapped cell in
                // or out of the current block.
                Coordinate c = pixelToGrid(x, y);
                Coordinate existedC = contain(mMapGrids, c);
                if (existedC == null) { // Grid not in map.
                    Toast.makeText(mContext, GRID_NOT_WITHIN_MAP, Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (mBlocksGrids.size() > 1) {
                    for (int i = 0; i < mBlocksGrids.size() - 1; i++) {
                        existedC = contain(mBlocksGrids.get(i), c);
                        if (existedC != null) { // Grid in other block.
                            Toast.makeText(mContext, GRID_WITHIN_OTHER_BLOCK, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                }
                existedC = contain(mBlocksGrids.get(mBlocksGrids.size() - 1), c);
                if (existedC == null) { // Grid not in current block.
                    mBlocksGrids.get(mBlocksGrids.size() - 1).add(c);
                } else {
                    mBlocksGrids.get(mBlocksGrids.size() - 1).remove(existedC);
                }
                mStageInfo.setText(GRID_SIZE + mBlocksGrids.get(mBlocksGrids.size() - 1).size());
            }
        } else if (mGeneratingStage == STAGE_GEN_BLOCKS_PATHS) {
            // Builds the current block's path by toggling corner points. The stage button may
            // replace these points if the shape is recognized.
            Coordinate c = pixelToCoordinate(x, y);
            Coordinate existedC = contain(mBlocksPaths.get(mBlocksPaths.size() - 1), c);
            if (existedC == null) {
                mBlocksPaths.get(mBlocksPaths.size() - 1).add(c);
            } else {
                mBlocksPaths.get(mBlocksPaths.size() - 1).remove(existedC);
            }
            mStageInfo.setText(PATH_PT_SIZE + mBlocksPaths.get(mBlocksPaths.size() - 1).size());
        } else if (mGeneratingStage == STAGE_MOVE_ALL_BLOCKS) {
            // Snaps the drag to whole tiles. Example: tile 120, deltaX 170 gives 1.42, rounded to
            // 1; deltaY -190 gives -1.58, rounded to -2.
            int xGrids = Math.round(mDeltaX / mTileSize);
            int yGrids = Math.round(mDeltaY / mTileSize);

            // Moves the last block, the one chosen on touch-down, in place. The hint snapshots
            // keep the original positions.
            for (Coordinate c : mBlocksGrids.get(mBlocksGrids.size() - 1)) {
                c.x += xGrids;
                c.y += yGrids;
            }

            for (Coordinate c : mBlocksPaths.get(mBlocksPaths.size() - 1)) {
                c.x += xGrids;
                c.y += yGrids;
            }

            // Clears the offset so the block is drawn at its new cells with no leftover pixels.
            mDeltaX = 0;
            mDeltaY = 0;
        } else if (mGeneratingStage == STAGE_GEN_INIT_POSITION) {
            // Touch a block but not marked.
            ArrayList<Coordinate> grids = touchWhichBlock(x, y);
            // Returning false from ACTION_UP does not undo anything. No position is assigned and
            // no redraw is requested.
            if (grids == null) {
                Toast.makeText(mContext, TIP_INVALID_BLOCK_AREA, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Each block gets exactly one position, so the number of marks can match the number of
            // blocks.
            if (mBlocksInitPositions.containsKey(grids)) {
                Toast.makeText(mContext, TIP_BLOCK_INIT_POS_MARKED, Toast.LENGTH_SHORT).show();
                return false;
            }

            // Same reordering as in the dragging stage, so the marked block ends up last and its
            // path points are drawn.
            int index = mBlocksGrids.indexOf(grids);
            // Move selected block onto top
            // Grids
            mBlocksGrids.remove(grids);
            mBlocksGrids.add(grids);
            // Path
            ArrayList<Coordinate> path = mBlocksPaths.get(index);
            mBlocksPaths.remove(path);
            mBlocksPaths.add(path);
            // Path copy
            ArrayList<Coordinate> pathCopy = mBlocksHintPaths.get(index);
            mBlocksHintPaths.remove(pathCopy);
            mBlocksHintPaths.add(pathCopy);
            // Grids copy
            ArrayList<Coordinate> gridsCopy = mBlocksHintGrids.get(index);
            mBlocksHintGrids.remove(gridsCopy);
            mBlocksHintGrids.add(gridsCopy);

            if (mCurrColumnIndex > MAX_COLUMN_COUNT) {
                throw new RuntimeException(ERROR_COLUMN_EXCEEDED);
            }
            // The post-increment stores the current column and then advances it, so the text shows
            // the value minus one. Example: the first block marked in row 1 gets (1, 0), shows
            // "row=1,column=0", and leaves the counter at 1.
            if (mCurrRowIndex == ROW_INDEX_0) {
                mBlocksInitPositions.put(grids, new InitPositionCfg(0, mCurrColumnIndex++));
                mRowInfo.setText("row=0,column=" + String.valueOf(mCurrColumnIndex - 1));
            } else if (mCurrRowIndex == ROW_INDEX_1) {
                mBlocksInitPositions.put(grids, new InitPositionCfg(1, mCurrColumnIndex++));
                mRowInfo.setText("row=1,column=" + String.valueOf(mCurrColumnIndex - 1));
            } else if (mCurrRowIndex == ROW_INDEX_2) {
                mBlocksInitPositions.put(grids, new InitPositionCfg(2, mCurrColumnIndex++));
                mRowInfo.setText("row=2,column=" + String.valueOf(mCurrColumnIndex - 1));
            } else if (mCurrRowIndex == ROW_INDEX_3) {
                mBlocksInitPositions.put(grids, new InitPositionCfg(3, mCurrColumnIndex++));
                mRowInfo.setText("row=3,column=" + String.valueOf(mCurrColumnIndex - 1));
            } else if (mCurrRowIndex == ROW_INDEX_4) {
                mBlocksInitPositions.put(grids, new InitPositionCfg(4, mCurrColumnIndex++));
                mRowInfo.setText("row=4,column=" + String.valueOf(mCurrColumnIndex - 1));
            }
        }
        invalidate();
        return true;
    }

    /**
     * Maps a pixel to the cell that contains it by flooring. For example, with a 100 px tile and
     * no offset, x=260 is cell 2. Negative values clamp to 0, larger ones to the last cell.
     */
    private Coordinate pixelToGrid(float x, float y) {
        Coordinate c = new Coordinate();

        float tmpX = x - mXOffset;
        float tmpY = y - mYOffset;
        float resultX = tmpX / mTileSize;
        float resultY = tmpY / mTileSize;

        if (resultX < 0) {
            c.x = 0;
        } else {
            c.x = (int) Math.floor(resultX);
        }
        if (resultY < 0) {
            c.y = 0;
        } else {
            c.y = (int) Math.floor(resultY);
        }
        if (c.x > mXTileCount - 1) {
            c.x = mXTileCount - 1;
        }
        if (c.y > mYTileCount - 1) {
            c.y = mYTileCount - 1;
        }

        return c;
    }

    /**
     * Maps a pixel to the nearest grid corner by rounding, so x=260 with a 100 px tile gives
     * corner 3. Corners run from 0 to mXTileCount inclusive, so the clamp allows mXTileCount.
     */
    private Coordinate pixelToCoordinate(float x, float y) {
        Coordinate c = new Coordinate();

        float tmpX = x - mXOffset;
        float tmpY = y - mYOffset;
        float resultX = tmpX / mTileSize;
        float resultY = tmpY / mTileSize;

        if (resultX < 0) {
            c.x = 0;
        } else {
            c.x = Math.round(resultX);
        }
        if (resultY < 0) {
            c.y = 0;
        } else {
            c.y = Math.round(resultY);
        }
        if (c.x > mXTileCount) {
            c.x = mXTileCount;
        }
        if (c.y > mYTileCount) {
            c.y = mYTileCount;
        }

        return c;
    }

    /**
     * Returns the stored element equal to c under Coordinate.equals, not c itself, so callers can
     * remove that exact element. Returns null for null arguments or when there is no match.
     */
    private Coordinate contain(ArrayList<Coordinate> coordinates, Coordinate c) {
        if (coordinates == null || c == null) {
            return null;
        }
        Coordinate coordinate = null;
        for (Coordinate coor : coordinates) {
            if (coor.equals(c)) {
                coordinate = coor;
                break;
            }
        }
        return coordinate;
    }

    /**
     * Hit-tests against cells at their stored positions, ignoring any drag offset. Intervals are
     * half-open, so a pixel on a shared edge belongs to the right or lower cell. The first
     * matching block in list order wins.
     */
    private ArrayList<Coordinate> touchWhichBlock(float x, float y) {
        for (ArrayList<Coordinate> grids : mBlocksGrids) {
            for (Coordinate c : grids) {
                if (x >= (mXOffset + c.x * mTileSize) && x < (mXOffset + (c.x + 1) * mTileSize)
                        && y >= (mYOffset + c.y * mTileSize) && y < (mYOffset + (c.y + 1) * mTileSize)) {
                    return grids;
                }
            }
        }
        return null;
    }

    /**
     * Returns the smallest x. An empty array gives Integer.MAX_VALUE, while the list overload
     * returns 0 for an empty list.
     */
    private static int findLeft(Coordinate[] grids) {
        if (grids == null) {
            return 0;
        }
        int left = Integer.MAX_VALUE;
        for (Coordinate c : grids) {
            if (left > c.x) {
                left = c.x;
            }
        }
        return left;
    }

    private static int findLeft(ArrayList<Coordinate> grids) {
        if (grids == null || grids.size() == 0) {
            return 0;
        }
        int left = Integer.MAX_VALUE;
        for (Coordinate c : grids) {
            if (left > c.x) {
                left = c.x;
            }
        }
        return left;
    }

    /**
     * Returns the smallest y. An empty array gives Integer.MAX_VALUE, while the list overload
     * returns 0 for an empty list.
     */
    private static int findTop(Coordinate[] grids) {
        if (grids == null) {
            return 0;
        }
        int top = Integer.MAX_VALUE;
        for (Coordinate c : grids) {
            if (top > c.y) {
                top = c.y;
            }
        }
        return top;
    }

    private static int findTop(ArrayList<Coordinate> grids) {
        if (grids == null || grids.size() == 0) {
            return 0;
        }
        int top = Integer.MAX_VALUE;
        for (Coordinate c : grids) {
            if (top > c.y) {
                top = c.y;
            }
        }
        return top;
    }

    /**
     * Draws mYTileCount+1 horizontal and mXTileCount+1 vertical lines, outlining every cell. Then
     * it draws a red line half a tile above the bottom edge. Example: tile 120, 14 rows and
     * yOffset 10 put the red line at 10+1680-60=1630.
     */
    private void drawBg(Canvas canvas) {
        int xEnd = mXOffset + mXTileCount * mTileSize;
        int yEnd = mYOffset + mYTileCount * mTileSize;

        // The color is set back to black on every draw because the same paint is turned red at the
        // end.
        mBgPaint.setColor(Color.BLACK);
        for (int i = 0; i < mYTileCount + 1; i++) {
            canvas.drawLine(mXOffset, mYOffset + mTileSize * i, xEnd, mYOffset + mTileSize * i, mBgPaint);
        }
        for (int i = 0; i < mXTileCount + 1; i++) {
            canvas.drawLine(mXOffset + mTileSize * i, mYOffset, mXOffset + mTileSize * i, yEnd, mBgPaint);
        }

        mBgPaint.setColor(Color.RED);
        canvas.drawLine(mXOffset, mYOffset + mYTileCount * mTileSize - mTileSize / 2, xEnd,
                mYOffset + mYTileCount * mTileSize - mTileSize / 2, mBgPaint);
    }

    private void drawMapGrids(Canvas canvas) {
        for (Coordinate c : mMapGrids) {
            canvas.drawRect(mXOffset + c.x * mTileSize, mYOffset + c.y * mTileSize,
                    mXOffset + (c.x + 1) * mTileSize, mYOffset + (c.y + 1) * mTileSize, mMapGridsPaint);
        }
    }

    /**
     * Each corner is drawn as a dot at the top-left pixel of cell (x, y). The paint's stroke width
     * of 10 sets the dot size.
     */
    private void drawMapCorners(Canvas canvas) {
        for (Coordinate c : mMapPath) {
            canvas.drawPoint(mXOffset + c.x * mTileSize, mYOffset + c.y * mTileSize, mMapPathPaint);
        }
    }

    /**
     * Earlier blocks get colours shading from green toward red by index, and the last block is
     * translucent black, shifted by the live drag offset. Example: with 3 blocks, step is 85, so
     * block 0 is rgb(85,170,0), block 1 is rgb(170,85,0), and block 2 is black at alpha 144. Alpha
     * is set after setColor because setColor also replaces alpha.
     */
    private void drawBlocksGrids(Canvas canvas) {
        int size = mBlocksGrids.size();
        for (int i = 0; i < size; i++) {
            ArrayList<Coordinate> tmp = mBlocksGrids.get(i);
            if (i < size - 1) {
                int step = 255 / size;
                mBlockGridsPaint.setColor(Color.rgb((i + 1) * step, (size - i - 1) * step, 0));
                mBlockGridsPaint.setAlpha(175);
            } else if (i == size - 1) {
                mBlockGridsPaint.setColor(Color.BLACK);
                mBlockGridsPaint.setAlpha(144);
            }
            for (Coordinate c : tmp) {
                if (i == size - 1) {
                    canvas.drawRect(mXOffset + mDeltaX + c.x * mTileSize,
                            mYOffset + mDeltaY + c.y * mTileSize,
                            mXOffset + mDeltaX + (c.x + 1) * mTileSize,
                            mYOffset + mDeltaY + (c.y + 1) * mTileSize, mBlockGridsPaint);
                } else {
                    canvas.drawRect(mXOffset + c.x * mTileSize, mYOffset + c.y * mTileSize,
                            mXOffset + (c.x + 1) * mTileSize, mYOffset + (c.y + 1) * mTileSize, mBlockGridsPaint);
                }
            }
        }
    }

    /**
     * Shows only the last block's path points, without the drag offset. With no blocks yet, it
     * draws nothing.
     */
    private void drawBlockCorners(Canvas canvas) {
        int size = mBlocksPaths.size();
        if (size == 0) {
            return;
        }
        ArrayList<Coordinate> last = mBlocksPaths.get(size - 1);
        for (Coordinate c : last) {
            canvas.drawPoint(mXOffset + c.x * mTileSize, mYOffset + c.y * mTileSize, mBlockPathPaint);
        }
    }
}
