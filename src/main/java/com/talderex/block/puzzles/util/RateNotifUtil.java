/*
 * Keeps two counters, game starts and finished levels, plus a flag for whether the rate prompt was
 * shown, in its own preferences file. isShowRateDialog asks for the prompt while the flag is unset
 * and either counter has reached its threshold. persistRateNotified turns it off permanently.
 */
package com.talderex.block.puzzles.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RateNotifUtil {
	private static final String SHARED_PREF_NAME = "blocks_rate_market_notify_pref";
	
	private static final String KEY_START_GAME_COUNT = "blocks_key_start_game_count";
	private static final String KEY_LEVEL_FINISHED_COUNT = "blocks_key_level_finish_count";
	private static final String KEY_ALREADY_NOTIFIED = "blocks_key_rate_notified_already";
	
	private static RateNotifUtil instance;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private RateNotifUtil(Context context) {
		pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	public static RateNotifUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RateNotifUtil(context);
		}
		
		return instance;
	}
	
	public void persistRateNotified() {
		editor.putBoolean(KEY_ALREADY_NOTIFIED, true);
		editor.commit();
	}
	
	public boolean isRateNotified() {
		return pref.getBoolean(KEY_ALREADY_NOTIFIED, false);
	}
	
	public void increaseGamePlayCount() {
		// Each counter is read, increased by one and written back with commit, which writes to
		// disk before returning.
		int count = pref.getInt(KEY_START_GAME_COUNT, 0);
		
		++count;
		editor.putInt(KEY_START_GAME_COUNT, count);
		editor.commit();		
	}
	
	public void increaseFinishedLevelCount() {
		int count = pref.getInt(KEY_LEVEL_FINISHED_COUNT, 0);
		
		++count;
		editor.putInt(KEY_LEVEL_FINISHED_COUNT, count);
		editor.commit();
	}
	
	public boolean isShowRateDialog() {
		boolean shouldShow = false;
		if (!isRateNotified()) {
			int count = pref.getInt(KEY_START_GAME_COUNT, 0);
			int finished = pref.getInt(KEY_LEVEL_FINISHED_COUNT, 0);
			// Either condition suffices: 10 starts with no finished levels, or 60 finished levels
			// after 3 starts, both show the dialog.
			if (count >= 10)
			{
				shouldShow = true;
			} else {
				if (finished >= 60)
				{
					shouldShow = true;
				}
			}
		}
		
		return shouldShow;
	}
}
