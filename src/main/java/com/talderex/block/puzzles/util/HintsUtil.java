package com.talderex.block.puzzles.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderex.block.puzzles.data.LevelsConstants;

/**
 * Hint system utility
 */

public class HintsUtil {

	private static final String SHARED_PREF_HINTS_UTIL_NAME 
		= "pref_name_blocks_hints_util";

	private static final String KEY_TOTAL_HINTS_AVAILABLE 
		= "hints_total_available_count";
	private static final String KEY_UNIQUE_LEVEL_ID_BASE 
		= "hints_unqiue_lvl_id_";
	
	// new user would get free 100 hints chance
	private static final int ORIGINAL_HINTS_TOTAL_AVAILABLE = 100;

	// overall solved-level counts across all level packs at which one hint is earned
	private static final int[] ADD_HINT_SOLVED_LEVEL_POINT = {
		3,9,18,28,36,46,55,70,
		83,98,110,118,128,143,154,165,175,189,199,207,222,
		236,247,259,274,283,291,304,312,325,336,346,356,369,379,391,403,411,420,430,442,
		456,470,478,492,503,516,528,542,551,562,571,579,589,602,610,625,638,652,664,674,684,
		696,706,715,725,734,743,752,760,770,778,790,798,812,822,835,846,855,868,883,894,905,
		914,925,939,950,964,978,993,1003,1012,1027,1042,1054,1065,1077,1088,1103,1113,1127,
		1139,1153,1167,1178,1186,1198,1212,1223,1231,1240,1254,1267,1279,1290,1300,1309,1324,
		1334,1344,1355,1366,1381,1389,1401,1411,1419,1433,1448,1463,1472,1482,1495
	 };

	private static HintsUtil sInstance;

	private Context mContext;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	private HintsUtil(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences(
				SHARED_PREF_HINTS_UTIL_NAME, Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}

	public static HintsUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HintsUtil(context);
		}
		return sInstance;
	}

	/**
	 * Whether the overall number of the given level across all packs is one
	 * of the points that earn the user one extra hint.
	 */
	public boolean isReachEarnHintPoint(int packId, int levelPosition) {
		// Each pack's positions are turned into one running level number by adding the level
		// counts of the packs before it (0, 150, 350 and 550); an unknown pack id leaves the count
		// at 0, which matches no point.
		boolean reached = false;
		int count = 0;
		switch (packId) {
		case LevelsConstants.PACK_ID_BEGINNER:
			count = levelPosition + 1;
			break;
		case LevelsConstants.PACK_ID_STANDARD:
			count = levelPosition + LevelsConstants.PACK_LEVELS_COUNT_BEGINNER + 1;
			break;
		case LevelsConstants.PACK_ID_DIFFICULT:
			count = levelPosition + LevelsConstants.PACK_LEVELS_COUNT_BEGINNER
					+ LevelsConstants.PACK_LEVELS_COUNT_STANDARD + 1;
			break;
		case LevelsConstants.PACK_ID_EXPERT:
			count = levelPosition + LevelsConstants.PACK_LEVELS_COUNT_BEGINNER
					+ LevelsConstants.PACK_LEVELS_COUNT_STANDARD
					+ LevelsConstants.PACK_LEVELS_COUNT_DIFFICULT + 1;
			break;
		}

		// The points are in ascending order, but this scans every one rather than stopping early.
		for (int i = 0, length = ADD_HINT_SOLVED_LEVEL_POINT.length; i < length; ++i) {
			if (count == ADD_HINT_SOLVED_LEVEL_POINT[i]) {
				reached = true;
				break;
			}
		}

		return reached;
	}

	/**
	 * increase total available hint chance count
	 */
	public void increaseTotalAvailableHints() {
		// Writes the default of 100 plus one the first time, since an unset count reads as 100.
		mEditor.putInt(KEY_TOTAL_HINTS_AVAILABLE, getTotalAvailableHintsCount() + 1);
		mEditor.commit();
	}

	/**
	 * decrease total available hint chance count
	 */
	public void decreaseTotalAvailableHints() {
		// Never lets the stored count go below zero.
		if (getTotalAvailableHintsCount() > 0) {
			mEditor.putInt(KEY_TOTAL_HINTS_AVAILABLE, getTotalAvailableHintsCount() - 1);
			mEditor.commit();
		}
	}

	/**
	 * get total available hint chance count
	 */
	public int getTotalAvailableHintsCount() {
		return mPref.getInt(KEY_TOTAL_HINTS_AVAILABLE, ORIGINAL_HINTS_TOTAL_AVAILABLE);
	}

	public void saveHintsUsedForLevel(int packId, int levelPosition, int hintsUsedForLevel) {
		int uniqueId = LevelsConstants.getLevelUniqueId(packId, levelPosition);
		mEditor.putInt(KEY_UNIQUE_LEVEL_ID_BASE + uniqueId, hintsUsedForLevel);
		mEditor.commit();
	}

	/**
	 * if the level has not been touched, it returns 0;
	 */
	public int getHintsUsedForLevel(int packId, int levelPosition, int levelBlockCount) {
		int uniqueId = LevelsConstants.getLevelUniqueId(packId, levelPosition);
		// A stored value above the level's current maximum is capped, so the hints left are never
		// negative.
		int hintsUsedForLevel = mPref.getInt(KEY_UNIQUE_LEVEL_ID_BASE + uniqueId, 0);
		int maxHintsForLevel = getMaxHintNumberForLevel(levelBlockCount);

		if (hintsUsedForLevel > maxHintsForLevel) {
			hintsUsedForLevel = maxHintsForLevel;
		}

		return hintsUsedForLevel;
	}

	public int getHintsLeftForLevel(int packId, int levelPosition, int levelBlockCount) {
		return getMaxHintNumberForLevel(levelBlockCount)
				- getHintsUsedForLevel(packId, levelPosition, levelBlockCount);
	}

	/**
	 * Returns the ids of blocks revealed by each hint, in the order they are used; the array
	 * length always equals getMaxHintNumberForLevel. A negative block count returns null.
	 */
	public static int[] getHintBlockIds(int levelBlockCount) {
		int[] blockIds = null;
		if (levelBlockCount < 0) {
			blockIds = null;
		} else {
			int hintIdCount = getMaxHintNumberForLevel(levelBlockCount);
			blockIds = new int[hintIdCount];

			// For 0 to 3 blocks each block is a hint, using ids 1 up to the count; 0 blocks give
			// an empty array.
			if (levelBlockCount <= 3) {
				for (int i = 0; i < hintIdCount; ++i) {
					blockIds[i] = (i + 1);
				}
			} else if (levelBlockCount == 4) {
				blockIds[0] = 3;
				blockIds[1] = 1;
				blockIds[2] = 4;
			} else if (levelBlockCount == 5) {
				blockIds[0] = 5;
				blockIds[1] = 2;
				blockIds[2] = 4;
			} else if (levelBlockCount == 6) {
				blockIds[0] = 5;
				blockIds[1] = 1;
				blockIds[2] = 3;
			} else if (levelBlockCount == 7) {
				blockIds[0] = 4;
				blockIds[1] = 2;
				blockIds[2] = 7;
			} else if (levelBlockCount == 8) {
				blockIds[0] = 5;
				blockIds[1] = 2;
				blockIds[2] = 7;
				blockIds[3] = 3;
			} else if (levelBlockCount == 9) {
				blockIds[0] = 4;
				blockIds[1] = 9;
				blockIds[2] = 7;
				blockIds[3] = 5;
			} else if (levelBlockCount >= 10) {
				blockIds[0] = 4;
				blockIds[1] = 10;
				blockIds[2] = 6;
				blockIds[3] = 2;
				blockIds[4] = 8;
			}
		}

		return blockIds;
	}

	/**
	 * Just for reset
	 */
	public void clear() {
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * Maximum number of hints a level with the given block count allows.
	 */
	private static int getMaxHintNumberForLevel(int levelBlockCount) {
		// 0 to 3 blocks allow that many hints, 4 to 7 allow 3, 8 to 9 allow 4, and 10 or more
		// allow 5. A negative count is returned unchanged.
		int count = 0;

		if (levelBlockCount <= 3) {
			count = levelBlockCount;
		} else if (levelBlockCount <= 7) {
			count = 3;
		} else if (levelBlockCount <= 9) {
			count = 4;
		} else if (levelBlockCount >= 10) {
			count = 5;
		}

		return count;
	}

}
