/*
 * Turns an Android XML level resource into a LevelData in one forward pass of pull-parser events.
 * The level tag sizes every per-block array from blockNum, so it must come before any block. Each
 * block or tblock fills the slot at parsingIndex; path and grid tags allocate a point array of
 * ptNum entries, and pt tags fill it at pointIndex. End tags advance or reset those two counters,
 * and the end of level copies everything into the result.
 */
package com.talderex.block.puzzles.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import com.talderex.block.puzzles.elements.Coordinate;
import com.talderex.block.puzzles.elements.InitPositionCfg;
import com.talderex.block.puzzles.factory.TetrisBlocks;

public class LevelDataPullParser {
	
	private static final String LEVEL = "level";
	
	private static final String MAP = "map";
	private static final String BLOCK = "block";
	private static final String TETRIS_BLOCK = "tblock";
	
	private static final String PATH = "path";
	private static final String GRID = "grid";
	private static final String POINT = "pt";
	
	private static final String ATTR_BLOCK_NUM = "blockNum";
	private static final String ATTR_INIT_ROW = "r";
	private static final String ATTR_INIT_COLUMN = "c";
	private static final String ATTR_TYPE_ID = "typeId";
	private static final String ATTR_BLOCK_ID = "id";
	private static final String ATTR_OFFSET_X = "ox";
	private static final String ATTR_OFFSET_Y = "oy";
	private static final String ATTR_POINT_NUM = "ptNum";
	private static final String ATTR_X = "x";
	private static final String ATTR_Y = "y";
	
	/**
	 * Which array the next pt tag writes into; set by the latest path or grid start tag.
	 */
	private static final int IN_MAP_GRID = 0;
	private static final int IN_BLOCK_PATH = 1;
	private static final int IN_BLOCK_GRID = 2;	
	
	public static LevelData parseXmlLevelsData(Context context, int xmlResId) {
		LevelData levelData = null;
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(xmlResId);
			
			Coordinate[] mapCoordinates = null;
			int[] blockIds = null;
			Coordinate[][] blockPaths = null;
			Coordinate[][] blockGrids = null;
			InitPositionCfg[] blocksInitPositionCfg = null;
			
			// parsingIndex is the current block slot, shared by block, tblock, path and grid;
			// pointIndex is the slot inside the current path or grid array.
			int parsingIndex = 0;
			int pointIndex = 0;
			int parsingState =0;
			// Separates a grid nested in map (the level's board) from a grid nested in a block
			// (that block's shape).
			boolean inMap = false;
			
			int eventType;
			while( (eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// Name is only compared inside the start-tag and end-tag branches.
				String name = parser.getName();
				if(eventType == XmlPullParser.START_DOCUMENT) {
					levelData = new LevelData();
				} else if(eventType == XmlPullParser.START_TAG) {

					
					if(name.equals(LEVEL)) {
						// With the default of 0 the arrays are empty, so the first block tag
						// throws ArrayIndexOutOfBoundsException, which the catch below logs.
						int blockNum = parser.getAttributeIntValue(null, ATTR_BLOCK_NUM, 0);
						blockIds = new int[blockNum];
						blocksInitPositionCfg = new InitPositionCfg[blockNum];
						blockGrids = new Coordinate[blockNum][];
						blockPaths = new Coordinate[blockNum][];
					} else if(name.equals(MAP)) {
						inMap = true;
						
					} else if(name.equals(BLOCK)) {
						inMap = false;
						
						int id = parser.getAttributeIntValue(null, ATTR_BLOCK_ID, 0);
						int initRow = parser.getAttributeIntValue(null, ATTR_INIT_ROW, 0);
						int initColumn = parser.getAttributeIntValue(null, ATTR_INIT_COLUMN, 0);
						// Fills slot parsingIndex; its path and grid arrays come from the nested
						// path and grid tags that follow.
						blockIds[parsingIndex] = id;
						InitPositionCfg cfg = new InitPositionCfg(initRow, initColumn);
						blocksInitPositionCfg[parsingIndex] = cfg;

					} else if(name.equals(TETRIS_BLOCK)) {
						int id = parser.getAttributeIntValue(null, ATTR_BLOCK_ID, 0);
						int initRow = parser.getAttributeIntValue(null, ATTR_INIT_ROW, 0);
						int initColumn = parser.getAttributeIntValue(null, ATTR_INIT_COLUMN, 0);
						
						int typeId = parser.getAttributeIntValue(null, ATTR_TYPE_ID, 0);
						int offsetX = parser.getAttributeIntValue(null, ATTR_OFFSET_X, 0);
						int offsetY = parser.getAttributeIntValue(null, ATTR_OFFSET_Y, 0);
						
						blockIds[parsingIndex] = id;
						InitPositionCfg cfg = new InitPositionCfg(initRow, initColumn);
						blocksInitPositionCfg[parsingIndex] = cfg;

						// A tblock carries no nested path or grid tags; both arrays are built by
						// TetrisBlocks from typeId and the ox/oy attributes.
						Coordinate[] blockGrid = TetrisBlocks.getGrids(typeId,offsetX,offsetY);
						Coordinate[] blockPath = TetrisBlocks.getPathGrids(typeId,offsetX,offsetY);
						blockGrids[parsingIndex] = blockGrid;
						blockPaths[parsingIndex] = blockPath;
					} else if(name.equals(PATH)) {
						int ptNum = parser.getAttributeIntValue(null, ATTR_POINT_NUM, 0);
						
						parsingState = IN_BLOCK_PATH;
						// Exactly ptNum slots: extra pt tags overflow into the catch, and missing
						// ones leave null entries.
						blockPaths[parsingIndex] = new Coordinate[ptNum];
						
					} else if(name.equals(GRID)) {
						int ptNum = parser.getAttributeIntValue(null, ATTR_POINT_NUM, 0);

						if(inMap) {
							parsingState = IN_MAP_GRID;
							mapCoordinates = new Coordinate[ptNum];
						} else {
							parsingState = IN_BLOCK_GRID;
							blockGrids[parsingIndex] = new Coordinate[ptNum];
						}
					} else if(name.equals(POINT)) {
						int x = parser.getAttributeIntValue(null, ATTR_X, 0);
						int y = parser.getAttributeIntValue(null, ATTR_Y, 0);
						
						Coordinate point = new Coordinate(x,y);
						
						// parsingState starts at 0, which equals IN_MAP_GRID, so a pt before any
						// path or grid writes to mapCoordinates.
						if(parsingState == IN_MAP_GRID) {
							mapCoordinates[pointIndex] = point;
						} else if(parsingState == IN_BLOCK_PATH) {
							blockPaths[parsingIndex][pointIndex] = point;
						} else if(parsingState == IN_BLOCK_GRID) {
							blockGrids[parsingIndex][pointIndex] = point;
						}
					}
				} else if(eventType == XmlPullParser.END_TAG){
					
					if(name.equals(POINT)) {
						// Points fill their array in document order: under a grid with ptNum 3,
						// the three pt tags land at indexes 0, 1 and 2.
						pointIndex++;
					} else if(name.equals(GRID)) {
						// Reset so the next path or grid starts writing at index 0.
						pointIndex = 0;
					} else if(name.equals(PATH)) {
						pointIndex = 0;
					} else if(name.equals(BLOCK)) {
						// Incremented only after the block closes, so its nested path and grid use
						// the same slot as its id and start position.
						parsingIndex++;
					} else if(name.equals(TETRIS_BLOCK)) {
						parsingIndex++;
					} else if(name.equals(MAP)) {
					} else if(name.equals(LEVEL)) {
						// Fields are set only here, so a parse that fails before the level closes
						// returns a LevelData whose fields are still null.
						levelData.setMapGrid(mapCoordinates);
						levelData.setBlockPaths(blockPaths);
						levelData.setBlockGrids(blockGrids);
						levelData.setBlockIds(blockIds);
						levelData.setBlocksInitPositionCfgs(blocksInitPositionCfg);
						
						parsingIndex = 0;
					}
				}
			}
		} catch (Exception e) {
			// The error is logged and swallowed; callers get a partly filled or null result
			// instead of an exception.
			Log.e("LevelDataPullParser","Error parsing raw levels data!");
		} finally {
			if (parser != null) {
				// Runs on every path, including after an error, so the resource parser is always
				// released.
				parser.close();
			}
		}
		
		return levelData;
	}


}
