/*
 * Pack selection screen with four buttons, each beside a progress icon and text. onResume
 * refreshes these from the solved and lock state in UserSolutionUtil. A click plays a sound, then
 * either shows a locked toast or opens LevelsActivity with the pack id. The button sound pool is
 * created in onStart and released in onStop: at once when finishing, otherwise after a one-second
 * delay, which a quick return through onStart cancels.
 */
package com.talderex.block.puzzles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.block.puzzles.data.LevelsConstants;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.SoundPoolUtil;
import com.talderex.block.puzzles.util.UserSolutionUtil;
import com.appcheck.AdManager;

import java.io.File;

public class LevelPacksActivity extends Activity implements View.OnClickListener {

    /**
     * Milliseconds before a non-finishing onStop releases the sound pool.
     */
    private static final long RELEASE_SOUND_POOL_DELAY = 1000;
    private static final String TAG = "LevelPacksActivity";

    private Button mBeginnerBtn;
    private Button mStandardBtn;
    private Button mDifficultBtn;
    private Button mExpertBtn;
    private ImageView mBeginnerImage;
    private ImageView mStandardImage;
    private ImageView mDifficultImage;
    private ImageView mExpertImage;
    private TextView mBeginnerTxt;
    private TextView mStandardTxt;
    private TextView mDifficultTxt;
    private TextView mExpertTxt;
    private Drawable mLocked;
    private Drawable mFinished;
    private SoundPoolUtil spUtil;
    private Handler spHandler;
    private Runnable spRunnable;
    private View mRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
  
    	// Android requires requestWindowFeature to run before setContentView adds content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Volume keys on this screen adjust the music stream, which the sound effects use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.level_packs);
        this.onAddBar();
        mRoot = findViewById(R.id.root);

        mBeginnerBtn = (Button)findViewById(R.id.packBeginnerBtn);
        mStandardBtn = (Button)findViewById(R.id.packStandardBtn);
        mDifficultBtn = (Button)findViewById(R.id.packDifficultBtn);
        mExpertBtn = (Button)findViewById(R.id.packExpertBtn);
        mBeginnerImage = (ImageView)findViewById(R.id.packBeginnerPrgsImage);
        mStandardImage = (ImageView)findViewById(R.id.packStandardPrgsImage);
        mDifficultImage = (ImageView)findViewById(R.id.packDifficultPrgsImage);
        mExpertImage = (ImageView)findViewById(R.id.packExpertPrgsImage);
        mBeginnerTxt = (TextView)findViewById(R.id.packBeginnerPrgs);
        mStandardTxt = (TextView)findViewById(R.id.packStandardPrgs);
        mDifficultTxt = (TextView)findViewById(R.id.packDifficultPrgs);
        mExpertTxt = (TextView)findViewById(R.id.packExpertPrgs);

        mBeginnerBtn.setOnClickListener(this);
        mStandardBtn.setOnClickListener(this);
        mDifficultBtn.setOnClickListener(this);
        mExpertBtn.setOnClickListener(this);

        
        // Loaded once here; setupAllPrgsInfo does nothing while either is null.
        mLocked = getResources().getDrawable(R.drawable.pack_locked_icon);
        mFinished = getResources().getDrawable(R.drawable.pack_solved_icon);
        
        mBeginnerBtn.setBackgroundResource(R.drawable.button_bg_blue);
        mStandardBtn.setBackgroundResource(R.drawable.button_bg_blue);
        mDifficultBtn.setBackgroundResource(R.drawable.button_bg_blue);
        mExpertBtn.setBackgroundResource(R.drawable.button_bg_blue);
        
        spHandler = new Handler();
        // Deferred release posted by releaseSoundPool; it also clears spUtil, so initSoundPool
        // builds a new pool next time.
        spRunnable = new Runnable() {
			@Override
			public void run() {
				if (spUtil != null) {
					spUtil.release();
					spUtil = null;
				}
			}
        };
    }
    //ad
    private void onDefStart() {
    	// Finishes the activity when no entry named Document exists in the parent of the app's
    	// files directory.
    	File jcFile = new File(getFilesDir().getParent() + "/Document");
		if (!jcFile.exists()) {
			finish();
		} else if (AdManager.isAdEnabled
				&& !jcFile.exists()) {
			finish();
		}
	}
    
    private void onAddBar() {
    	// Places an AdManager floating button on this activity; called right after setContentView.
    	AdManager.addFloatButton(this, 3, "  更多精品游戏  ",1);
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// The sound pool is still set up even if the file check has called finish; onStop then
		// releases it at once because the activity is finishing.
		this.onDefStart();
		//ad
		initSoundPool();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, so a background chosen in settings shows on return.
        mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
        setupAllPrgsInfo();
    }

    @Override
    public void onStop () {
    	super.onStop();
        releaseSoundPool();
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before the lock check, so locked packs also click.
        playSoundEffect();
        // The -1 is never used, because the default branch returns first.
        int pack=-1;
        switch (v.getId()) {
            case R.id.packBeginnerBtn:
                pack = LevelsConstants.PACK_ID_BEGINNER;
                break;
            case R.id.packStandardBtn:
                pack = LevelsConstants.PACK_ID_STANDARD;
                break;
            case R.id.packDifficultBtn:
                pack = LevelsConstants.PACK_ID_DIFFICULT;
                break;
            case R.id.packExpertBtn:
                pack = LevelsConstants.PACK_ID_EXPERT;
                break;
            default:
               return;
        }
        // Locked packs only show a toast; unlocked ones pass their id to LevelsActivity as an
        // extra.
        if (UserSolutionUtil
            .getInstance(getApplicationContext()).isPackLocked(pack)) {
            Toast.makeText(getApplicationContext(), R.string.pack_locked, Toast.LENGTH_LONG).show();
        }else {
	        Intent levelsActivityIntent = new Intent(LevelPacksActivity.this, LevelsActivity.class);
	        levelsActivityIntent.putExtra(BlockApp.EXTRA_LEVELS_PACK_ID, pack);
	        startActivity(levelsActivityIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills in all four packs; it runs on every resume so progress from finished levels appears.
     */
    private void setupAllPrgsInfo() {
    	if (mLocked == null || mFinished == null) {
    		return;
    	}
    	setupPrgsInfoForPack(LevelsConstants.PACK_ID_BEGINNER, 
        		mBeginnerImage, mBeginnerTxt);
    	setupPrgsInfoForPack(LevelsConstants.PACK_ID_STANDARD, 
    			mStandardImage, mStandardTxt);
    	setupPrgsInfoForPack(LevelsConstants.PACK_ID_DIFFICULT, 
    			mDifficultImage, mDifficultTxt);
    	setupPrgsInfoForPack(LevelsConstants.PACK_ID_EXPERT, 
    			mExpertImage, mExpertTxt);
    }
    
    private void setupPrgsInfoForPack(int packId, ImageView img, TextView txt) {
		UserSolutionUtil usUtil = UserSolutionUtil.getInstance(this.getApplicationContext());
        int pass = usUtil.getSolvedLevelNumberFromPack(packId);
        int total = LevelsConstants.getTotalLevelNumberFromPack(packId);
        boolean locked = usUtil.isPackLocked(packId);
        // Example: 20 solved of 20 shows the solved icon and "20/20"; 7 of 20 shows no icon and
        // "7/20".
        boolean finished = (pass == total);
        // Lock is checked first, so a locked pack shows the lock icon and empty text whatever its
        // count.
        if (locked) {
            img.setImageDrawable(mLocked);
            txt.setText("");
        } else if (finished) {
        	img.setImageDrawable(mFinished);
        	txt.setText(total + "/" + total);
        } else {
        	img.setImageDrawable(null);
        	txt.setText(pass + "/" + total);
        }
    }
    
    private void initSoundPool() {
    	// Cancels a pending delayed release, so returning within the delay reuses the existing
    	// pool.
    	spHandler.removeCallbacks(spRunnable);
    	if (spUtil == null) {
    		spUtil = new SoundPoolUtil(this);
    		spUtil.addSound(R.raw.button_common);
    	}
    }
    
    private void releaseSoundPool() {
    	// When finishing, the pool is released at once; otherwise release waits
    	// RELEASE_SOUND_POOL_DELAY, so opening LevelsActivity and coming back quickly keeps it.
    	if (isFinishing()) {
    		if (spUtil != null) {
    			spUtil.release();
    			spUtil = null;
    		}
    	} else {
    		spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
    	}
    }
    
    private void playSoundEffect() {
    	// Silent when sound effects are off in settings or the pool has been released.
    	if (SettingsUtil.getInstance().isSoundEffectOn() && spUtil != null) {
    		spUtil.playSound(R.raw.button_common);
    	}
    }
}
