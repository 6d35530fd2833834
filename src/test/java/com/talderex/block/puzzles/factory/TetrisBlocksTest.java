/*
 * Checks TetrisBlocks across its 19 type ids: the cells getGrids builds at an offset must be
 * recognised again by checkType in any order, one piece's cells and outline corners are compared
 * point by point, and cell sets that form no piece must give -1.
 */
package com.talderex.block.puzzles.factory;

import static org.junit.Assert.assertEquals;

import com.talderex.block.puzzles.elements.Coordinate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class TetrisBlocksTest {

    @Test
    public void everyTypeIsFoundAgainShuffledAndShifted() {
        // The fixed seed makes the offsets and shuffles the same on every run.
        Random random = new Random(7);
        for (int typeId = 0; typeId < 19; typeId++) {
            ArrayList<Coordinate> grids = new ArrayList<Coordinate>(
                    Arrays.asList(TetrisBlocks.getGrids(typeId, random.nextInt(6), random.nextInt(6))));
            Collections.shuffle(grids, random);
            assertEquals(typeId, TetrisBlocks.checkType(grids));
        }
    }

    @Test
    public void jPieceHasItsCellsAndOutline() {
        // X . .
        // X X X   at column 2, row 3
        assertCoordinates(TetrisBlocks.getGrids(11, 2, 3), 2, 3, 2, 4, 3, 4, 4, 4);
        // The outline lists corner points of the cell edges: the cells span x 2 to 5 and y 3 to 5,
        // so the corners run (2,3), (3,3), (3,4), (5,4), (5,5), (2,5).
        assertCoordinates(TetrisBlocks.getPathGrids(11, 2, 3), 2, 3, 3, 3, 3, 4, 5, 4, 5, 5, 2, 5);
    }

    @Test
    public void cellsThatAreNoPieceGiveMinusOne() {
        // Three cells, four in a row with a gap, four joined only diagonally at (2,2), and five in
        // a row.
        assertEquals(-1, TetrisBlocks.checkType(cells(0, 0, 1, 0, 2, 0)));
        assertEquals(-1, TetrisBlocks.checkType(cells(0, 0, 1, 0, 2, 0, 4, 0)));
        assertEquals(-1, TetrisBlocks.checkType(cells(0, 0, 1, 1, 0, 1, 2, 2)));
        assertEquals(-1, TetrisBlocks.checkType(cells(0, 0, 1, 0, 2, 0, 3, 0, 4, 0)));
    }

    private static ArrayList<Coordinate> cells(int... xy) {
        ArrayList<Coordinate> result = new ArrayList<Coordinate>();
        for (int i = 0; i < xy.length; i += 2) {
            result.add(new Coordinate(xy[i], xy[i + 1]));
        }
        return result;
    }

    private static void assertCoordinates(Coordinate[] actual, int... xy) {
        // Both the count and the order of the points must match.
        assertEquals(xy.length / 2, actual.length);
        for (int i = 0; i < actual.length; i++) {
            assertEquals(xy[2 * i], actual[i].x);
            assertEquals(xy[2 * i + 1], actual[i].y);
        }
    }
}
