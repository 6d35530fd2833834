/*
 * Checks, under Robolectric, that every level in packs 0 to 3 and the tutorial level form a
 * consistent puzzle. The blocks must tile the map exactly with no overlap, the map must be one
 * connected piece within 9 by 8, and the blocks' starting rows must fit. One test loads levels
 * through the app and the other parses the tutorial XML directly, and both hand each level to
 * checkLevel, which prefixes the level name to every failure message.
 */
package com.talderex.block.puzzles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talderex.block.puzzles.BlockApp;
import com.talderex.block.puzzles.R;
import com.talderex.block.puzzles.elements.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	@Test
	public void everyLevelCoversItsMapAndFitsTheBoard() {
		BlockApp app = (BlockApp) RuntimeEnvironment.getApplication();
		// The pack count of four is fixed here, while each pack's level count comes from
		// LevelsConstants.
		for (int packId = 0; packId < 4; packId++) {
			int count = LevelsConstants.getTotalLevelNumberFromPack(packId);
			for (int position = 0; position < count; position++) {
				checkLevel(packId + "/" + position, app.getLevelData(packId, position));
			}
		}
	}

	@Test
	public void tutorialHasPlainBlocksWithPathsAndGrids() {
		LevelData tutorial = LevelDataPullParser.parseXmlLevelsData(RuntimeEnvironment.getApplication(),
				R.xml.tutorial);
		assertNotNull(tutorial);
		for (int i = 0; i < tutorial.getBlockIds().length; i++) {
			// Each tutorial block needs a path of at least four coordinates and a non-null first
			// grid cell, on top of the common checks.
			assertTrue(tutorial.getBlockPaths()[i].length >= 4);
			assertNotNull(tutorial.getBlockGrids()[i][0]);
		}
		checkLevel("tutorial", tutorial);
	}

	private static void checkLevel(String name, LevelData level) {
		assertNotNull(name, level);
		Coordinate[] map = level.getMapGrid();
		int n = level.getBlockIds().length;
		// Ids, grids and paths are parallel arrays indexed by block, so all three must have the
		// same non-zero length.
		assertTrue(name, n > 0 && level.getBlockGrids().length == n && level.getBlockPaths().length == n);
		assertTrue(name + " map within 9x8", Coordinate.calcWidth(map) <= 9 && Coordinate.calcHeight(map) <= 8);

		HashSet<String> mapCells = new HashSet<String>();
		for (Coordinate c : map) {
			// Cells are keyed as "x,y" strings, so HashSet.add returns false on a repeated cell,
			// and a negative coordinate also fails.
			assertTrue(name + " map cell twice", c.x >= 0 && c.y >= 0 && mapCells.add(c.x + "," + c.y));
		}
		HashSet<String> covered = new HashSet<String>();
		int totalHeight = 0;
		int rows = 0;
		for (int i = 0; i < n; i++) {
			// Block ids must run 1, 2, 3 … in array order.
			assertEquals(name, i + 1, level.getBlockIds()[i]);
			for (Coordinate c : level.getBlockGrids()[i]) {
				assertTrue(name + " blocks overlap", covered.add(c.x + "," + c.y));
			}
			// The row count is the highest starting row plus one: rows 0 and 2 give 3, and the row
			// checks below then fail on the empty row 1.
			rows = Math.max(rows, level.getBlocksInitPositionCfgs()[i].r + 1);
		}
		// Set equality means every map cell is covered and no block cell lies outside the map.
		assertEquals(name + " map is the union of the blocks", mapCells, covered);
		assertTrue(name + " rows", rows <= 5);
		for (int r = 0; r < rows; r++) {
			ArrayList<Integer> columns = new ArrayList<Integer>();
			int width = 0;
			int height = 0;
			for (int i = 0; i < n; i++) {
				if (level.getBlocksInitPositionCfgs()[i].r == r) {
					columns.add(level.getBlocksInitPositionCfgs()[i].c);
					width += Coordinate.calcWidth(level.getBlockGrids()[i]);
					height = Math.max(height, Coordinate.calcHeight(level.getBlockGrids()[i]));
				}
			}
			assertTrue(name + " row " + r, columns.size() >= 1 && columns.size() <= 5 && width <= 7);
			for (int c = 0; c < columns.size(); c++) {
				// The columns of a row must be exactly 0 to size-1: {0, 2} fails on 1, and so does
				// the duplicate {0, 0}.
				assertTrue(name + " columns of row " + r, columns.contains(c));
			}
			// Each row is as tall as its tallest block, and these heights are summed over all
			// rows.
			totalHeight += height;
		}
		assertTrue(name + " rows height", totalHeight <= 8);

		// connected: flood the map from its first cell
		HashSet<String> reached = new HashSet<String>();
		ArrayList<Coordinate> todo = new ArrayList<Coordinate>();
		// Depth-first flood fill from map[0], using the list as a stack and stepping to the four
		// edge neighbours that are map cells.
		todo.add(map[0]);
		reached.add(map[0].x + "," + map[0].y);
		while (!todo.isEmpty()) {
			Coordinate c = todo.remove(todo.size() - 1);
			int[] next = {c.x + 1, c.y, c.x - 1, c.y, c.x, c.y + 1, c.x, c.y - 1};
			for (int k = 0; k < next.length; k += 2) {
				String key = next[k] + "," + next[k + 1];
				if (mapCells.contains(key) && reached.add(key)) {
					todo.add(new Coordinate(next[k], next[k + 1]));
				}
			}
		}
		// Equal sizes mean every map cell was reached from the first one.
		assertEquals(name + " connected", mapCells.size(), reached.size());
	}
}
