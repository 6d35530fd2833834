/*
 * Persists a play counter and a flag for whether a prompt has been shown, in its own preferences
 * file. The dialog is due once the counter passes 1 while the flag is still unset; after
 * persistAppPrompted it is never due again.
 */
package com.talderex.block.puzzles.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PromptAppUtil {

	private static final String SHARED_PREF_NAME = "prompt_other_apps_pref_blocks";
	private static PromptAppUtil sInstance;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private static final String KEY_PLAY_GAME_COUNT = "key_play_game_count_for_prompt_blocks";
	private static final String KEY_ALREADY_PROMPT = "key_already_prompted_blocks";

	private PromptAppUtil(Context context) {
		pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public static PromptAppUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PromptAppUtil(context);
		}
		return sInstance;
	}

	public void increaseGamePlayCountForPrompt() {
		int count = pref.getInt(KEY_PLAY_GAME_COUNT, 0);
		++count;
		// Resetting to 1000 keeps the counter from overflowing while leaving it above the
		// threshold of 1.
		if (count >= 100000000) {
			count = 1000;
		}
		editor.putInt(KEY_PLAY_GAME_COUNT, count);
		editor.commit();
	}

	public int getGamePlayCountForPrompt() {
		return pref.getInt(KEY_PLAY_GAME_COUNT, 0);
	}

	public boolean isAppPrompted() {
		return pref.getBoolean(KEY_ALREADY_PROMPT, false);
	}

	public void persistAppPrompted() {
		editor.putBoolean(KEY_ALREADY_PROMPT, true);
		editor.commit();
	}

	public boolean isShowPromptDialog() {
		boolean shouldShow = false;
		if (!isAppPrompted()) {
			int count = pref.getInt(KEY_PLAY_GAME_COUNT, 0);
			// Needs a count of 2 or more, so the earliest point is after the second increase.
			shouldShow = count > 1;
		}

		return shouldShow;
	}

}
