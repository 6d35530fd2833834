/*
 * Main menu: buttons open the level packs, tutorial and settings screens, send a share text
 * through a chooser, or open a store link for one of two promoted apps. onCreate increments two
 * persisted play counters and uses one of them to choose which app the promo button shows.
 * onResume applies theme resources and may open one managed dialog, either a rating request or a
 * promotion. Each dialog is flagged in storage when shown, so its check skips it afterwards. The
 * click-sound pool follows the same cycle as the levels screen: created in onStart, then released
 * on onStop at once or after a delay.
 */
package com.talderex.block.puzzles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talderex.block.puzzles.util.PromptAppUtil;
import com.talderex.block.puzzles.util.RateNotifUtil;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.SoundPoolUtil;
import com.appcheck.Prompter;
import com.stats.analytics.StatsAgent;

public class MainMenuActivity extends Activity implements View.OnClickListener {
	
	private View mRoot;
	private ImageView mGameLogo;
	private Button mStart;
	private Button mTutorials;
	private Button mSettings;
	private Button mShare;
	private Button mPromptApp;
	private ImageView mPromptAppIndicator;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int RATE_MARKET_ID = 1;
	private static final int PROMPT_JEWELS_POP_ID = 2;

	private static final String MARKET_SEARCH_BLOCKS_APP = "market://details?id=com.talderex.block.puzzles";
	private static final String MARKET_SEARCH_JEWELS_POP_APP = "";
	private static final String MARKET_SEARCH_TANGRAM_HD_APP = "";

	private static final long RELEASE_SOUND_POOL_DELAY = 1000;

	private Handler spHandler;
	private Runnable spRunnable;
	private SoundPoolUtil spUtil;

	/**
	 * True selects the first promoted app for the button text, its image and its link; set once in
	 * onCreate from the play counter.
	 */
	private boolean mIsButtonPromptJewelsPop;

	@Override
	protected void onPause() {
		super.onPause();
		StatsAgent.onPause(this);
	}
	
	private void setupPromoBar(){
		Prompter.showAd(this, 38, 5, "  更多精品游戏  ", 1, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back still reaches super.onKeyDown after the Prompter call, so the default back handling
		// also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Prompter.showRecommendBox(this, null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.setContentView(R.layout.main_menu);
		
		StatsAgent.onError(this);
		setupPromoBar();

		this.mRoot = this.findViewById(R.id.root);
		this.mGameLogo = (ImageView) this.findViewById(R.id.gameLogo);
		this.mStart = (Button) this.findViewById(R.id.start);
		this.mTutorials = (Button) this.findViewById(R.id.tutorial);
		this.mSettings = (Button) this.findViewById(R.id.settings);
		this.mShare = (Button) this.findViewById(R.id.share);
		this.mPromptApp = (Button) this.findViewById(R.id.prompt_app);
		this.mPromptAppIndicator = (ImageView) this
				.findViewById(R.id.prompt_app_indicator);

		this.mStart.setOnClickListener(this);
		this.mSettings.setOnClickListener(this);
		this.mTutorials.setOnClickListener(this);
		this.mShare.setOnClickListener(this);
		this.mPromptApp.setOnClickListener(this);

		this.spHandler = new Handler();
		this.spRunnable = new Runnable() {
			@Override
			public void run() {
				if (spUtil != null) {
					spUtil.release();
					spUtil = null;
				}
			}
		};

		// The counter is increased before it is read, so the value read next already includes this
		// launch.
		PromptAppUtil.getInstance(this.getApplicationContext())
				.increaseGamePlayCountForPrompt();

		int count = PromptAppUtil.getInstance(this)
				.getGamePlayCountForPrompt();
		// Counts 1 to 3 and every odd count select the first app, while even counts from 4 up
		// select the second: 4 gives the second, 5 the first, 6 the second.
		if (count > 3
				&& count % 2 != 1) {
			this.mIsButtonPromptJewelsPop = false;
		} else {
			this.mIsButtonPromptJewelsPop = true;
		}

		// The rating counter stops advancing once the rating dialog has been flagged as shown.
		if (!RateNotifUtil.getInstance(this.getApplicationContext())
				.isRateNotified()) {
			RateNotifUtil.getInstance(this.getApplicationContext())
					.increaseGamePlayCount();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.initSoundPool();
	}

	@Override
	protected void onResume() {
		// Theme resources are reapplied on each resume, so a setting changed elsewhere is visible
		// on return.
		this.mRoot.setBackgroundResource(SettingsUtil.getInstance()
				.getMainBgRes());

		this.mGameLogo.setImageResource(SettingsUtil.getInstance()
				.getGameLogoRes());

		this.mStart.setBackgroundResource(R.drawable.button_bg_blue);
		this.mSettings.setBackgroundResource(R.drawable.button_bg_blue);
		this.mTutorials.setBackgroundResource(R.drawable.button_bg_blue);
		this.mShare.setBackgroundResource(R.drawable.button_bg_blue);
		this.mPromptApp.setBackgroundResource(R.drawable.button_bg_blue);

		super.onResume();
		StatsAgent.onResume(this);
		
		// The button text and the indicator image follow the choice made in onCreate.
		if (this.mIsButtonPromptJewelsPop) {
			this.mPromptApp.setText(R.string.jewels_pop_short_name);
			Drawable jewelsPopDrawable = this.getResources().getDrawable(
					R.drawable.prompt_jewels_pop);
			this.mPromptAppIndicator.setImageDrawable(jewelsPopDrawable);
		} else {
			this.mPromptApp.setText(R.string.tangram_hd);
			Drawable tangramHdDrawable = this.getResources().getDrawable(
					R.drawable.prompt_tangram_hd);
			this.mPromptAppIndicator.setImageDrawable(tangramHdDrawable);
		}

		// The rating dialog takes precedence, and the promotion is considered only when the rating
		// dialog is not shown in this pass. Each is flagged in storage, so isRateNotified or
		// isAppPrompted skips it on later resumes.
		if (!RateNotifUtil.getInstance(this.getApplicationContext())
				.isRateNotified()
				&& RateNotifUtil.getInstance(this.getApplicationContext())
						.isShowRateDialog()) {
			// showDialog builds a dialog through onCreateDialog only the first time for an id and
			// reuses it afterwards.
			this.showDialog(RATE_MARKET_ID);
			RateNotifUtil.getInstance(this.getApplicationContext())
					.persistRateNotified();
		} else if (!PromptAppUtil.getInstance(this).isAppPrompted()
				&& PromptAppUtil.getInstance(this).isShowPromptDialog()) {
			PromptAppUtil.getInstance(this).persistAppPrompted();
			this.showDialog(PROMPT_JEWELS_POP_ID);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		this.releaseSoundPool();
	}

	@Override
	public void onClick(View v) {
		// The click sound plays before dispatch, for every button wired to this listener.
		this.playSoundEffect();

		switch (v.getId()) {
		case R.id.start:
			Intent toStart = new Intent();
			toStart.setClass(MainMenuActivity.this, LevelPacksActivity.class);
			startActivity(toStart);
			break;
		case R.id.tutorial:
			Intent tutorial = new Intent();
			tutorial.setClass(MainMenuActivity.this, TutorialActivity.class);
			startActivity(tutorial);
			break;
		case R.id.settings:
			Intent toSettings = new Intent();
			toSettings.setClass(MainMenuActivity.this, SettingsActivity.class);
			startActivity(toSettings);
			break;
		case R.id.share:
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share_extra_subject));
            share.putExtra(Intent.EXTRA_TEXT, "我在玩一款很好玩的游戏，推荐您下载下来玩，免费下载地址：http://www.wandoujia.com/apps/com.talderex.block.puzzles");
            // A chooser lets the user pick the target app each time instead of using a stored
            // default.
            this.startActivity(Intent.createChooser(share, this.getString(R.string.share_apps_chooser_title)));
			break;
		case R.id.prompt_app:
			// Starting an ACTION_VIEW intent throws when no app handles the URI; the catch shows a
			// toast instead of crashing.
			try {
				if (this.mIsButtonPromptJewelsPop) {
					Intent toJewelsPop = new Intent(Intent.ACTION_VIEW, Uri
							.parse(MARKET_SEARCH_JEWELS_POP_APP));
					this.startActivity(toJewelsPop);
				} else {
					Intent toTangramHD = new Intent(Intent.ACTION_VIEW, Uri
							.parse(MARKET_SEARCH_TANGRAM_HD_APP));
					this.startActivity(toTangramHD);
				}
			} catch (Exception ex) {
				Toast.makeText(this.getApplicationContext(),
						R.string.launch_market_fail, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids fall through and return null, so no dialog is created.
		switch (id) {
		case RATE_MARKET_ID:
			return createMarketDialog(R.string.app_name, R.string.rate_market_msg,
					MARKET_SEARCH_BLOCKS_APP);
		case PROMPT_JEWELS_POP_ID:
			return createMarketDialog(R.string.jewels_pop, R.string.jewels_pop_prompt_msg,
					MARKET_SEARCH_JEWELS_POP_APP);
		}
		return null;
	}

	/**
	 * Builds an OK/Cancel dialog in which OK opens marketUri with ACTION_VIEW, with a toast if
	 * that fails, and Cancel only dismisses.
	 */
	private Dialog createMarketDialog(int titleId, int messageId, final String marketUri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(),
									R.string.launch_market_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	private void initSoundPool() {
		// Cancels any pending delayed release, so a pool kept alive through a brief stop is
		// reused, not rebuilt.
		this.spHandler.removeCallbacks(spRunnable);
		if (spUtil == null) {
			spUtil = new SoundPoolUtil(this);
			spUtil.addSound(R.raw.button_common);
		}
	}

	private void releaseSoundPool() {
		// When finishing, the pool is freed at once; otherwise the release is deferred by
		// RELEASE_SOUND_POOL_DELAY so a quick onStart can keep it.
		if (this.isFinishing()) {
			if (spUtil != null) {
				spUtil.release();
				spUtil = null;
			}
		} else {
			spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
		}
	}

	private void playSoundEffect() {
		// spUtil can be null after a release, so sounds are skipped then.
		if (SettingsUtil.getInstance().isSoundEffectOn() && spUtil != null) {
			spUtil.playSound(R.raw.button_common);
		}
	}

}
