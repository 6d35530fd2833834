package com.talderex.block.puzzles.factory;

import com.talderex.block.puzzles.elements.Coordinate;

import java.util.ArrayList;

/**
 * The 19 fixed orientations of the tetrominoes, typeIds 0..18: I (0-1), O (2), T (3-6), S (7-8),
 * Z (9-10), J (11-14) and L (15-18). Each shape is kept relative to the top-left of its bounding
 * box; levels name a shape by its typeId and that top-left cell (ox, oy).
 */
public class TetrisBlocks {

    /**
     * Cells of each type as x, y pairs (x = column, y = row).
     */
    private static final int[][] GRIDS = {
            {0, 0, 1, 0, 2, 0, 3, 0},
            {0, 0, 0, 1, 0, 2, 0, 3},
            {0, 0, 1, 0, 0, 1, 1, 1},
            {0, 0, 1, 0, 2, 0, 1, 1},
            {1, 0, 0, 1, 1, 1, 2, 1},
            {0, 0, 0, 1, 1, 1, 0, 2},
            {1, 0, 0, 1, 1, 1, 1, 2},
            {1, 0, 2, 0, 0, 1, 1, 1},
            {0, 0, 0, 1, 1, 1, 1, 2},
            {0, 0, 1, 0, 1, 1, 2, 1},
            {1, 0, 0, 1, 1, 1, 0, 2},
            {0, 0, 0, 1, 1, 1, 2, 1},
            {0, 0, 1, 0, 0, 1, 0, 2},
            {0, 0, 1, 0, 2, 0, 2, 1},
            {1, 0, 1, 1, 0, 2, 1, 2},
            {2, 0, 0, 1, 1, 1, 2, 1},
            {0, 0, 0, 1, 0, 2, 1, 2},
            {0, 0, 1, 0, 2, 0, 0, 1},
            {0, 0, 1, 0, 1, 1, 1, 2}
    };

    /**
     * Outline corners of each type as x, y pairs in corner coordinates, clockwise; the path is
     * closed from the last corner back to the first.
     */
    private static final int[][] PATHS = {
            {0, 0, 4, 0, 4, 1, 0, 1},
            {0, 0, 1, 0, 1, 4, 0, 4},
            {0, 0, 2, 0, 2, 2, 0, 2},
            {0, 0, 3, 0, 3, 1, 2, 1, 2, 2, 1, 2, 1, 1, 0, 1},
            {1, 0, 2, 0, 2, 1, 3, 1, 3, 2, 0, 2, 0, 1, 1, 1},
            {0, 0, 1, 0, 1, 1, 2, 1, 2, 2, 1, 2, 1, 3, 0, 3},
            {1, 0, 2, 0, 2, 3, 1, 3, 1, 2, 0, 2, 0, 1, 1, 1},
            {1, 0, 3, 0, 3, 1, 2, 1, 2, 2, 0, 2, 0, 1, 1, 1},
            {0, 0, 1, 0, 1, 1, 2, 1, 2, 3, 1, 3, 1, 2, 0, 2},
            {0, 0, 2, 0, 2, 1, 3, 1, 3, 2, 1, 2, 1, 1, 0, 1},
            {1, 0, 2, 0, 2, 2, 1, 2, 1, 3, 0, 3, 0, 1, 1, 1},
            {0, 0, 1, 0, 1, 1, 3, 1, 3, 2, 0, 2},
            {0, 0, 2, 0, 2, 1, 1, 1, 1, 3, 0, 3},
            {0, 0, 3, 0, 3, 2, 2, 2, 2, 1, 0, 1},
            {1, 0, 2, 0, 2, 3, 0, 3, 0, 2, 1, 2},
            {2, 0, 3, 0, 3, 2, 0, 2, 0, 1, 2, 1},
            {0, 0, 1, 0, 1, 2, 2, 2, 2, 3, 0, 3},
            {0, 0, 3, 0, 3, 1, 1, 1, 1, 2, 0, 2},
            {0, 0, 2, 0, 2, 3, 1, 3, 1, 1, 0, 1}
    };

    /**
     * Returns the four cells of typeId moved by (ox, oy), as new Coordinates on every call. A
     * typeId outside 0..18 throws ArrayIndexOutOfBoundsException.
     */
    public static Coordinate[] getGrids(int typeId, int ox, int oy) {
        return toCoordinates(GRIDS[typeId], ox, oy);
    }

    public static Coordinate[] getPathGrids(int typeId, int ox, int oy) {
        return toCoordinates(PATHS[typeId], ox, oy);
    }

    /**
     * Returns the typeId of the tetromino the cells form, wherever they lie and in any order, or
     * -1 when they form none.
     */
    public static int checkType(ArrayList<Coordinate> grids) {
        if (grids == null || grids.size() != 4) {
            return -1;
        }
        // Moving the cells to the bounding box's top-left makes the same shape match wherever it
        // lies.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        for (Coordinate c : grids) {
            left = Math.min(left, c.x);
            top = Math.min(top, c.y);
        }
        int mask = 0;
        for (Coordinate c : grids) {
            int x = c.x - left;
            int y = c.y - top;
            // A cell more than 3 from the left or top cannot belong to a tetromino and would not
            // fit in the 4x4 mask.
            if (x > 3 || y > 3) {
                return -1;
            }
            // Cell (x, y) sets bit y * 4 + x. For example, the O cells (0,0), (1,0), (0,1) and
            // (1,1) set bits 0, 1, 4 and 5, giving 0x33. Order does not matter, and a repeated
            // cell sets only one bit, so it matches no four-cell type.
            mask |= 1 << (y * 4 + x);
        }
        for (int typeId = 0; typeId < GRIDS.length; typeId++) {
            // Each type's mask is rebuilt on every call the same way. GRIDS is already top-left
            // aligned, so equal masks mean the same shape and orientation.
            int typeMask = 0;
            for (int i = 0; i < GRIDS[typeId].length; i += 2) {
                typeMask |= 1 << (GRIDS[typeId][i + 1] * 4 + GRIDS[typeId][i]);
            }
            // The first type whose mask equals the cells' mask is returned.
            if (mask == typeMask) {
                return typeId;
            }
        }
        return -1;
    }

    /**
     * pairs holds x and y alternately; the integer division drops an odd trailing value.
     */
    private static Coordinate[] toCoordinates(int[] pairs, int ox, int oy) {
        Coordinate[] result = new Coordinate[pairs.length / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Coordinate(pairs[2 * i] + ox, pairs[2 * i + 1] + oy);
        }
        return result;
    }
}
