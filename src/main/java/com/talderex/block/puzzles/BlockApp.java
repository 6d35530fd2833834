/*
 * Sets up the shared utility singletons once when the process starts and serves parsed level data
 * to screens through a small in-memory cache keyed by each level's unique id. Screens reach it by
 * casting getApplication() and calling getLevelData with a pack id and a position inside that
 * pack.
 */
package com.talderex.block.puzzles;

import android.app.Application;
import android.content.Context;

import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.data.LevelDataPullParser;
import com.talderex.block.puzzles.data.LevelsConstants;
import com.talderex.block.puzzles.util.HintsUtil;
import com.talderex.block.puzzles.util.ResUtil;
import com.talderex.block.puzzles.util.ScreenUtil;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.UserSolutionUtil;

import java.util.HashMap;

/**
 * Application class
 *
 */
public class BlockApp extends Application {

    public static final boolean DEBUG = BuildConfig.DEBUG & false;

    private static final String TAG = "BlockApp";

    public static final String EXTRA_LEVELS_PACK_ID = "blocks_levels_pack_id";

    public static final String EXTRA_LEVEL_POSITION_IN_PACK = "blocks_position_in_pack_levels";

    private static final int MAX_CACHE_SIZE = 128;

    /**
     * Maps the id from LevelsConstants.getLevelUniqueId to the parsed level, so each pack and
     * position pair has one entry.
     */
    private HashMap<Integer, LevelData> levelsDataCache;

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();

        // init utils classes
        ScreenUtil.getInstance().init(context);
        SettingsUtil.getInstance().init(context);
        UserSolutionUtil.getInstance(context);
        HintsUtil.getInstance(getApplicationContext()); // init

        levelsDataCache = new HashMap<Integer, LevelData>(256);
    }

    public LevelData getLevelData(int packId, int levelPosition) {
        // Emptying the whole map once it holds 128 entries, before any insert, means it never
        // grows past 128: at 127 entries a miss adds the 128th, and the next call clears it first.
        if (levelsDataCache.size() >= MAX_CACHE_SIZE){
            levelsDataCache.clear(); // simply clear
        }

        // Note: cache mechanism is very simple, simply clear the whole the cache when
        // the cache size reaches the upper limit, so that the cost is very low.
        LevelData levelData = null;
        int key = LevelsConstants.getLevelUniqueId(packId, levelPosition);
        if (levelsDataCache.containsKey(key)) {
            levelData = levelsDataCache.get(key);
        } else {
            // On a miss the XML resource name for the pack and position is turned into a resource
            // id and parsed, and the result is stored whatever it is, so a repeat call returns
            // that same stored value without parsing again.
            int xmlResId = ResUtil.getXmlResId(LevelsConstants.findXmlFileName(packId, levelPosition));
            levelData = LevelDataPullParser.parseXmlLevelsData(getApplicationContext(), xmlResId);
            levelsDataCache.put(key, levelData);
        }

        return levelData;
    }

    // Called only for emulators
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
