/*
 * Remembers, per pack, the level position a quick start should resume at. Each position is stored
 * under a key made from the base and the pack id, in its own preferences file.
 */
package com.talderex.block.puzzles.util;

import android.content.Context;
import android.content.SharedPreferences;

public class QuickStartUtil {
	
	private Context mContext;
	
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	
	private static final String SHARED_PREF_QUICK_START_NAME = "pref_name_blocks_quick_start_util";
	private static final String KEY_PACK_ID_BASE = "key_quick_start_pack_id_";

	private static QuickStartUtil sInstance;
	public QuickStartUtil(Context context) {
		mContext = context;
		mPref = mContext.getSharedPreferences(SHARED_PREF_QUICK_START_NAME, Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}
	
	public static QuickStartUtil getInstance(Context context) {
		if (sInstance == null) 
			sInstance = new QuickStartUtil(context);
		return sInstance;
	}
	
	public void saveQuickStartLevel(int packId, int levelPosition) {
		mEditor.putInt(KEY_PACK_ID_BASE + packId, levelPosition);
		mEditor.commit();
	}
	
	public int getQuickStartLevelPosition(int packId) {
		// A pack that was never saved returns position 0.
		return mPref.getInt(KEY_PACK_ID_BASE + packId, 0);
	}
	
	public void clear() {
		// Removes every entry in this preferences file, so all packs fall back to position 0.
		mEditor.clear();
		mEditor.commit();
	}
}
