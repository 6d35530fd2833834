/*
 * Keeps the game's user settings (background, block theme, sound and challenge option) in one
 * private SharedPreferences file, and serves a per-theme set of decoded base bitmaps in rotation.
 * Callers get the single shared instance from getInstance, and init must run before any other call
 * because it opens the preferences and fills the bitmap list. Readers look each value up in the
 * preferences on every call instead of caching it. Changing the theme through
 * persistBlockThemeSelection commits the new index first, then rebuilds the bitmap list and
 * restarts the rotation. The background index only decides light versus dark, and each resource
 * and colour getter picks one of two values from that.
 */
package com.talderex.block.puzzles.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talderex.block.puzzles.R;

import java.util.ArrayList;

/**
 * We have two major indices in this game:<br> 
 * 1. The index to indicate which background image to use.<br>
 * 2. The index to indicate which base bitmap to use. Each theme has a set of base bitmaps; 
 *    for each bitmap generation request, we cycle among the base bitmaps and use them one by one. Here 
 *    "cycle" means we maintain a counter that is wrapped around by the number of base bitmaps once it 
 *    reaches that number. The counter is reset back to 0 whenever the theme changes.
 */
public class SettingsUtil {
    
    /**
     * Created on the first getInstance call and shared by all callers afterwards; it has no
     * context or preferences until init runs.
     */
    private static SettingsUtil sInstance;
    
    /**
     * Half-opaque white (alpha 128 of 255), returned as the map colour on a dark background;
     * COLOR_DARK is the matching half-opaque black for a light one.
     */
    private static final int COLOR_LIGHT = Color.argb(128, 255, 255, 255);
    
    private static final int COLOR_DARK = Color.argb(128, 0, 0, 0);
    
    private static final int MAX_BASE_BITMAP_NUM = 12;
    
    private static final String SHARED_PREF_SETTINGS_NAME = "shared_pref_name_blocks_settings";

    private static final String KEY_BG_SELECTION = "settings_blocks_background_selection";

    private static final String KEY_SOUND_SELECTION = "settings_blocks_sound_selection";
    
    private static final String KEY_BLOCKS_THEME_SELECTION = "settings_blocks_theme_selection";
    
    private static final String KEY_CHALLENGE_OPTION_ON = "settings_blocks_challenge_option_on";

    private Context mContext;
    
    // Support multiple themes. Each theme has 10 pre-made base bitmaps.
    private ArrayList<Bitmap> mBaseBitmaps;
    
    // index to indicate which base bitmap to use.
    private int mBaseBitmapIndex;
    
    private SharedPreferences mPref;

    /**
     * Reused for every write; each put is followed by commit, which writes synchronously, so the
     * value is stored before the persist method returns.
     */
    private SharedPreferences.Editor mEditor;
    
    public static SettingsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsUtil();
        }
        return sInstance;
    }
    
    private SettingsUtil() {
        
    }

    /**
     * Need to call this method before using it.
     */
    public void init(Context context) {
        mContext = context;
        mPref = context.getSharedPreferences(SHARED_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        mBaseBitmaps = new ArrayList<Bitmap>(MAX_BASE_BITMAP_NUM);
        // Runs last because it reads the stored theme through mPref and the size of mBaseBitmaps,
        // both set just above; with no stored theme the default index 0 loads the first Tetris
        // set.
        onBlockThemeChanged();
    }
    
    public void persistBgSelection(int preferredBgIndex) {
        // Skips the write when the stored index already matches, so picking the same background
        // again costs no commit.
        if (getBgSelection() != preferredBgIndex) {
            mEditor.putInt(KEY_BG_SELECTION, preferredBgIndex);
            mEditor.commit();
        }
    }
    
    public boolean isDarkBg() {
        // Index 0, also the default when nothing is stored, means the light background; any other
        // value counts as dark.
        return getBgSelection() != 0;
    }

    private int getBgSelection() {
        return mPref.getInt(KEY_BG_SELECTION, 0);
    }

    public void persistBlockThemeSelection(int preferredBlockThemeIndex) {
        int oldSelection = getBlockThemeSelection();
        if (oldSelection != preferredBlockThemeIndex) {
            mEditor.putInt(KEY_BLOCKS_THEME_SELECTION, preferredBlockThemeIndex);
            mEditor.commit();
            // Must follow the commit, because onBlockThemeChanged reads the theme back from the
            // preferences rather than taking it as an argument; bitmaps reload only when the index
            // really changes.
            onBlockThemeChanged();
        }
    }
    
    public boolean isTetrisTheme() {
        int theme = getBlockThemeSelection(); 
        // True for stored indices 0 and 1, and for 0 when nothing is stored; false for any other
        // value.
        return theme == 0 || theme == 1;
    }
    
    public Bitmap getBaseBitmap() {
        int size = mBaseBitmaps.size();
        // Throws if called before init has loaded a theme; every loader adds ten bitmaps, so after
        // init the list is not empty.
        if (size == 0) {
            throw new RuntimeException("Error, base bitmaps are not ready!");
        }
        
        // make sure mBaseBitmapIndex is valid.
        if (mBaseBitmapIndex < 0) {
            mBaseBitmapIndex = 0;
        }
        if (mBaseBitmapIndex >= size) {
            // Wraps the rotation: with ten bitmaps an index of 10 becomes 0.
            mBaseBitmapIndex %= size;
        }
        
        Bitmap b = mBaseBitmaps.get(mBaseBitmapIndex);
        // Advances after reading, so with ten bitmaps consecutive calls return elements 0 through
        // 9 and then 0 again.
        mBaseBitmapIndex++;
        return b;
    }

    private int getBlockThemeSelection() {
        return mPref.getInt(KEY_BLOCKS_THEME_SELECTION, 0);
    }

    private void onBlockThemeChanged() {
        // recycle all bitmap
        int size = mBaseBitmaps.size();
        if (size != 0) {
            for (int i = 0; i < size; i ++) {
                // Frees the old theme's pixel memory; any bitmap returned earlier by getBaseBitmap
                // is one of these objects and must not be drawn after a theme change.
                mBaseBitmaps.get(i).recycle();
            }
            mBaseBitmaps.clear();
        }
        
        // make new bitmaps for the new theme.
        int selection = getBlockThemeSelection();
        switch (selection) {
        case 0:
            makeBaseBitmapsForTetrisTheme(0);
            break;
            
        case 1:
            makeBaseBitmapsForTetrisTheme(1);
            break;
            
        case 2:
            makeBaseBitmapsForOnePieceTheme();
            break;
        
        // Any stored index other than 0, 1 or 2 falls back to the first Tetris set.
        default:
            makeBaseBitmapsForTetrisTheme(0);
            break;
        }
        // Restarts the rotation so the new theme's first bitmap is returned next.
        mBaseBitmapIndex = 0;
    }
    
    /**
     * Make a collection of base bitmaps for Tetris game.
     */
    private void makeBaseBitmapsForTetrisTheme(int themeNumber) {
        mBaseBitmaps.clear();
        Resources res = mContext.getResources();
        
        // Theme number 0 loads the first resource set; any other value, not only 1, loads the
        // second.
        if (themeNumber == 0) {
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_1));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_2));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_3));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_4));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_5));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_6));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_7));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_8));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_9));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme_base_10));
        } else {
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_1));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_2));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_3));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_4));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_5));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_6));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_7));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_8));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_9));
            mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.tetris_theme2_base_10));            
        }
    }
    
    /**
     * Make a collection of base bitmaps for OnePiece game.
     * 
     */
    private void makeBaseBitmapsForOnePieceTheme() {
        mBaseBitmaps.clear();
        Resources res = mContext.getResources();

        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_1));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_2));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_3));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_4));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_5));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_6));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_7));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_8));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_9));
        mBaseBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.onepiece_theme_base_10));
    }
    
    public void persistSoundEffect(boolean soundOn) {
        // Written without comparing to the stored value, unlike the background and theme setters,
        // so every call commits.
        mEditor.putBoolean(KEY_SOUND_SELECTION, soundOn);
        mEditor.commit();
    }
    
    public boolean isSoundEffectOn() {
        // Sound is on when nothing has been stored yet.
        return mPref.getBoolean(KEY_SOUND_SELECTION, true);
    }
    
    public void persistChallengeOption(boolean isChallengeOptionOn) {
        mEditor.putBoolean(KEY_CHALLENGE_OPTION_ON, isChallengeOptionOn);
        mEditor.commit();
    }
    
    /**
     * Whether the selection at the challenge option is on or not. 
     */
    public boolean isChallengeOptionOn() {
        // Defaults to true when the option has never been stored.
        return mPref.getBoolean(KEY_CHALLENGE_OPTION_ON, true);
    }
    
    public int getMainBgRes() {
        boolean dark = isDarkBg();
        // This getter and the ones below branch on isDarkBg, which reads the preference on each
        // call, so they follow a new background choice at once.
        return dark ? R.drawable.main_bg_2 : R.drawable.main_bg;
    }
    
    public int getGameLogoRes() {
        boolean dark = isDarkBg();
        return dark ? R.drawable.game_logo_2 : R.drawable.game_logo;
    }
    
    public int getTextColorAgainstBg() {
        boolean dark = isDarkBg();
        return dark ? Color.WHITE : Color.BLACK;
    }
    
    public int getMapColorAgainstBg(){
        boolean dark = isDarkBg();
        return dark ? COLOR_LIGHT : COLOR_DARK;
    }
    
    public int getBlockPathGeneratingColor() {
        boolean dark = isDarkBg();
        return dark ? Color.WHITE : Color.BLACK;
    }
    
    public int getHintButtonRes() {
        boolean dark = isDarkBg();
        return dark ? R.drawable.hint_button_2 : R.drawable.hint_button;
    }
}
