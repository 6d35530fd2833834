/*
 * Holds one parsed level: the map's grid points plus parallel per-block arrays (path, grid, id,
 * start position) that share an index, so entry i of each describes the same block. Setters keep
 * the passed array references and getters return them unchanged, so callers share the same arrays
 * with this object.
 */
package com.talderex.block.puzzles.data;

import com.talderex.block.puzzles.elements.Coordinate;
import com.talderex.block.puzzles.elements.InitPositionCfg;

public class LevelData {
	
	private Coordinate[] mMapGrid;
	/**
	 * Indexed first by block, then by point.
	 */
	private Coordinate[][] mBlockPaths;
	private Coordinate[][] mBlockGrids;
	private int[] mBlockIds;
	private InitPositionCfg[] mBlocksInitPositionCfgs;

	public Coordinate[] getMapGrid() {
		return mMapGrid;
	}
	public void setMapGrid(Coordinate[] mapGrid) {
		this.mMapGrid = mapGrid;
	}
	public Coordinate[][] getBlockPaths() {
		return mBlockPaths;
	}
	public void setBlockPaths(Coordinate[][] blockPaths) {
		this.mBlockPaths = blockPaths;
	}
	public Coordinate[][] getBlockGrids() {
		return mBlockGrids;
	}
	public void setBlockGrids(Coordinate[][] blockGrids) {
		this.mBlockGrids = blockGrids;
	}
	public int[] getBlockIds() {
		return mBlockIds;
	}
	public void setBlockIds(int[] blockIds) {
		this.mBlockIds = blockIds;
	}
	
	public void setBlocksInitPositionCfgs(InitPositionCfg[] initPositionCfgs) {
		this.mBlocksInitPositionCfgs = initPositionCfgs;
		
	}
	public InitPositionCfg[] getBlocksInitPositionCfgs() {
		return this.mBlocksInitPositionCfgs;
	}
}
