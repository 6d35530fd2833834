package com.talderex.block.puzzles.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderex.block.puzzles.data.LevelsConstants;

/**
 * A helper class to save and get user solution. Shared preferences is used to persist the data.
 */
public class UserSolutionUtil {

    private static final String SHARED_PREF_NAME_SOLUTION = "blocks_solution_pref_name";

    private static final String SHARED_PREF_NAME_LOCK_STATE = "blocks_lock_state_pref_name";

    private static final String KEY_SOLUTION_LEVEL_BASE = "blocks_solution_lvl_base_";

    private static final String KEY_LEVEL_LOCK_STATE_ID_BASE = "blocks_key_lvl_lock_state_id_";

    private static final String KEY_LOCK_STATE_INITIALIZE = "blocks_key_lock_state_init";

    private static final int STATE_LOCKED = 0;

    private static final int STATE_UNLOCKED = 1;

    private static final int INIT_UNLOCKED_COUNT_PER_PACK = 5;

    private static UserSolutionUtil sInstance;

    private Context mContext;

    private SharedPreferences mSolutionPref;

    private SharedPreferences.Editor mSolutionEditor;
    
    private SharedPreferences mLockStatePref;

    private SharedPreferences.Editor mLockStateEditor;

    public static UserSolutionUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserSolutionUtil(context);
        }
        return sInstance;
    }

    private UserSolutionUtil(Context context) {
        mContext = context;
        mSolutionPref = mContext.getSharedPreferences(SHARED_PREF_NAME_SOLUTION, Context.MODE_PRIVATE);
        mSolutionEditor = mSolutionPref.edit();

        mLockStatePref = mContext.getSharedPreferences(SHARED_PREF_NAME_LOCK_STATE, Context.MODE_PRIVATE);
        mLockStateEditor = mLockStatePref.edit();

        // The flag marks first launch, so pack 0 is unlocked exactly once rather than on every
        // start.
        boolean initialized = mLockStatePref.getBoolean(KEY_LOCK_STATE_INITIALIZE, false);
        if (!initialized) {
            // Runs before the flag is committed; if the process stops in between, the next start
            // just unlocks again, which changes nothing.
            unlockPack(LevelsConstants.PACK_ID_BEGINNER);
            mLockStateEditor.putBoolean(KEY_LOCK_STATE_INITIALIZE, true);
            mLockStateEditor.commit();
        } 
    }

    /**
     * Save a user solution to shared preference. 
     * @param userSolution The user solution to be saved.
     */
    public void saveUserSolution(int packId, int levelPosition, UserSolution userSolution) {
        if (userSolution != null) {
            // Keys are built from the level's unique id, so each level holds only its latest saved
            // solution.
            mSolutionEditor.putString(KEY_SOLUTION_LEVEL_BASE + LevelsConstants.getLevelUniqueId(packId, levelPosition),
                    userSolution.flatten());
            mSolutionEditor.commit();
        }
    }

    /**
     * @param packId id of the pack that the level belongs to.
     * @param levelPosition The position of the level.
     * @return UserSolution object of the provided level-id.
     */
    public UserSolution getUserSolution(int packId, int levelPosition) {
        String saved = mSolutionPref.getString(KEY_SOLUTION_LEVEL_BASE + LevelsConstants.getLevelUniqueId(packId, levelPosition),
                null);
        if (saved != null) {
            return UserSolution.unflatten(saved);
        } else {
            return null;
        }
    }

    /**
     * Whether a level has been solved or not.
     * 
     * @param packId id of the pack that the level belongs to.
     * @param levelPosition The position of the level.
     * @return Whether the level with provided id has already been solved by user.
     */
    public boolean isLevelSolved(int packId, int levelPosition) {
        String saved = mSolutionPref.getString(KEY_SOLUTION_LEVEL_BASE + LevelsConstants.getLevelUniqueId(packId, levelPosition),
                null);
        // A level counts as solved only when a solution string exists; saving a solution with no
        // blocks stores null and leaves it unsolved.
        return saved != null;
    }
    
    public int getSolvedLevelNumberFromPack(int packId) {
        int result = 0;
        int levelCount = LevelsConstants.getTotalLevelNumberFromPack(packId);
        for (int i = 0; i < levelCount; i++) {
            if (isLevelSolved(packId, i)) {
                result++;
            }
        }
        return result;
    }

    public boolean isLevelLocked(int packId, int levelPosition) {
        int uniqueId = LevelsConstants.getLevelUniqueId(packId, levelPosition);
        // Levels with no stored state are locked by default.
        int state = mLockStatePref.getInt(KEY_LEVEL_LOCK_STATE_ID_BASE + uniqueId, STATE_LOCKED);
        return state == STATE_LOCKED;
    }

    public void unlockLevel(int packId, int levelPosition) {
        int uniqueId = LevelsConstants.getLevelUniqueId(packId, levelPosition);
        int state = mLockStatePref.getInt(KEY_LEVEL_LOCK_STATE_ID_BASE + uniqueId, STATE_LOCKED);
        if (state != STATE_UNLOCKED) {
            mLockStateEditor.putInt(KEY_LEVEL_LOCK_STATE_ID_BASE + uniqueId, STATE_UNLOCKED);
            mLockStateEditor.commit();
        }
    }

    public boolean isPackLocked(int id) {
        // A pack counts as unlocked once its first level is unlocked.
        return isLevelLocked(id, 0);
    }

    public void unlockPack(int id) {
        // Unlocks only the first 5 levels of a pack, and only if the first is still locked, so
        // already-unlocked levels are not rewritten.
        if (isPackLocked(id)) {
            for (int i = 0; i < INIT_UNLOCKED_COUNT_PER_PACK; i++) {
                int uniqueId = LevelsConstants.getLevelUniqueId(id, i);
                mLockStateEditor.putInt(KEY_LEVEL_LOCK_STATE_ID_BASE + uniqueId, STATE_UNLOCKED);
            }
            mLockStateEditor.commit();
        }
    }
    
    /**
     * clear all existing data and re-init pack lock state.
     */
    public void clearAndInit() {
        // Both stores are wiped, including the init flag, so the lines after must restore pack 0
        // and the flag.
        mSolutionEditor.clear();
        mSolutionEditor.commit();
        
        mLockStateEditor.clear();
        mLockStateEditor.commit();
        
        unlockPack(LevelsConstants.PACK_ID_BEGINNER);
        mLockStateEditor.putBoolean(KEY_LOCK_STATE_INITIALIZE, true);
        mLockStateEditor.commit();
    }
}
