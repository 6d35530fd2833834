/*
 * Singleton that caches the display metrics of the context given to init and reports their
 * density. init must run before density, since dm is unset until then.
 */
package com.talderex.block.puzzles.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
	private static final String TAG = "ScreenUtil";
	private static ScreenUtil instance;
	private Context context;

	private DisplayMetrics dm;

	private ScreenUtil() {
		
	}

	public static ScreenUtil getInstance() {
		if (instance == null) {
			instance = new ScreenUtil();
		}

		return instance;
	}

	public void init(Context context) {
		this.context = context;
		dm = context.getResources().getDisplayMetrics();
	}

	public float density() {
		return dm.density;
	}
}
