/*
 * Static lookup tables for the four level packs, keyed by pack id 0 to 3: display label, level XML
 * name, unique level id, level count and unlock threshold. Every method switches on the same four
 * ids and gives null, 0 or Integer.MAX_VALUE for any other id. Level numbers passed in are
 * zero-based and turned one-based in names and ids.
 */
package com.talderex.block.puzzles.data;

import android.content.Context;
import android.content.res.Resources;

import com.talderex.block.puzzles.R;

public class LevelsConstants {

	/**
	 * Fraction of a pack's levels that must be unlocked before the next pack opens.
	 */
	private static final float UNLOCK_NEW_PACK_RATE_BEGINNER = 0.85f;
	private static final float UNLOCK_NEW_PACK_RATE_OTHERS = 0.9f;
	
	public static final int PACK_ID_BEGINNER = 0;
	public static final int PACK_ID_STANDARD = 1;
	public static final int PACK_ID_DIFFICULT = 2;
	public static final int PACK_ID_EXPERT = 3;
	
	/**
	 * Bases are 10000 apart and no pack has more than 300 levels, so the id ranges of different
	 * packs never overlap.
	 */
	private static final int LEVEL_ID_BASE_BEGINNER = 10000;
	private static final int LEVEL_ID_BASE_STANDARD = 20000;
	private static final int LEVEL_ID_BASE_DIFFICULT = 30000;
	private static final int LEVEL_ID_BASE_EXPERT = 40000;
	
	private static final String PACK_BEGINNER_NAME_PREFIX = "beginner_";
	private static final String PACK_STANDARD_NAME_PREFIX = "standard_";
	private static final String PACK_DIFFICULT_NAME_PREFIX = "difficult_";
	private static final String PACK_EXPERT_NAME_PREFIX = "expert_";
	
	public static final int PACK_LEVELS_COUNT_BEGINNER = 150;
	public static final int PACK_LEVELS_COUNT_STANDARD = 200;
	public static final int PACK_LEVELS_COUNT_DIFFICULT = 200;
	public static final int PACK_LEVELS_COUNT_EXPERT = 300;
	
	/**
	 * Labels come from string resources, so they follow the device locale.
	 */
	public static String packIdToPackLabel(Context context,int packId) {
		Resources res = context.getResources();
		
		switch (packId) {
		case PACK_ID_BEGINNER:
			return res.getString(R.string.level_pack_beginner);
		case PACK_ID_STANDARD:
			return res.getString(R.string.level_pack_standard);
		case PACK_ID_DIFFICULT:
			return res.getString(R.string.level_pack_difficult);
		case PACK_ID_EXPERT:
			return res.getString(R.string.level_pack_expert);
		default:
			return null;
		}		
	}	
	
	/**
	 * Example: pack 0 with contentLevelNum 0 gives "beginner_1".
	 */
	public static String findXmlFileName(int packId,int contentLevelNum) {
		switch (packId) {
		case PACK_ID_BEGINNER:
			return PACK_BEGINNER_NAME_PREFIX + String.valueOf(contentLevelNum + 1);
		case PACK_ID_STANDARD:
			return PACK_STANDARD_NAME_PREFIX + String.valueOf(contentLevelNum + 1);
		case PACK_ID_DIFFICULT:
			return PACK_DIFFICULT_NAME_PREFIX + String.valueOf(contentLevelNum + 1);
		case PACK_ID_EXPERT:
			return PACK_EXPERT_NAME_PREFIX + String.valueOf(contentLevelNum + 1);
		default:
			return null;
		}
	}
	
	/**
	 * Example: pack 1 with levelNumber 4 gives 20000 + 4 + 1 = 20005; an unknown pack gives 0.
	 */
	public static int getLevelUniqueId(int packId, int levelNumber) {
		switch (packId) {
		case PACK_ID_BEGINNER:
			return LEVEL_ID_BASE_BEGINNER + levelNumber + 1;
		case PACK_ID_STANDARD:
			return LEVEL_ID_BASE_STANDARD + levelNumber + 1;
		case PACK_ID_DIFFICULT:
			return LEVEL_ID_BASE_DIFFICULT + levelNumber + 1;
		case PACK_ID_EXPERT:
			return LEVEL_ID_BASE_EXPERT + levelNumber + 1;
		default:
			return 0;
		}				
	}
	
	/**
	 * Unknown packs report 0 levels.
	 */
	public static int getTotalLevelNumberFromPack(int packId) {
		switch (packId) {
		case PACK_ID_BEGINNER:
			return PACK_LEVELS_COUNT_BEGINNER;
		case PACK_ID_STANDARD:
			return PACK_LEVELS_COUNT_STANDARD;
		case PACK_ID_DIFFICULT:
			return PACK_LEVELS_COUNT_DIFFICULT;
		case PACK_ID_EXPERT:
			return PACK_LEVELS_COUNT_EXPERT;
		default:
			return 0;
		}						
	}
	
	/**
	 * The cast truncates: beginner gives 150 × 0.85 = 127.5, cut to 127; standard gives 200 × 0.9
	 * = 180. An unknown pack gives Integer.MAX_VALUE, a count that can't be reached.
	 */
	public static int needUnlockedLevelsToUnlockNewPack(int packId) {
		switch (packId) {
		case PACK_ID_BEGINNER:
			return (int) (PACK_LEVELS_COUNT_BEGINNER * UNLOCK_NEW_PACK_RATE_BEGINNER);
		case PACK_ID_STANDARD:
			return (int) (PACK_LEVELS_COUNT_STANDARD * UNLOCK_NEW_PACK_RATE_OTHERS);
		case PACK_ID_DIFFICULT:
			return (int) (PACK_LEVELS_COUNT_DIFFICULT * UNLOCK_NEW_PACK_RATE_OTHERS);
		case PACK_ID_EXPERT:
			return (int) (PACK_LEVELS_COUNT_EXPERT * UNLOCK_NEW_PACK_RATE_OTHERS);
		default:
			return Integer.MAX_VALUE;
		}							
	}
}
