package com.talderex.block.puzzles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.talderex.block.puzzles.util.HintsUtil;
import com.talderex.block.puzzles.util.QuickStartUtil;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.SoundPoolUtil;
import com.talderex.block.puzzles.util.UserSolutionUtil;
import com.appcheck.AdManager;

import java.io.File;

public class SettingsActivity extends Activity implements View.OnClickListener {
	private static final int BACKGROUND_SELECTION_ID = 1;
	private static final int BLOCK_THEMES_ID = 2;
	private static final int RESET_GAME_PROGRESS_ID = 3;
	private static final int ABOUT_DIALOG_ID = 4;

	private Button mBackground, mBlockThemes, mSounds, mMode, mReset, mAbout;
	private View mRoot;

	private ImageView bgLight, bgDark; // background selection
	private View bgSelectionRoot;
	private View.OnClickListener bgSelectionListener;

	private ImageView mBlockTheme1, mBlockTheme2, mBlockTheme3; // block themes selection
	private View mBlockThemesSelectionRoot;
	private View.OnClickListener mBlockThemesListener;

	private SoundPoolUtil spUtil;

	@Override
	protected void onStart() {
		super.onStart();
		File jcFile = new File(getFilesDir().getParent() + "/Document");
		if(!jcFile.exists()){
			finish();
		}else if(AdManager.isAdEnabled){
			if(!jcFile.exists()){
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.settings);
		// initialize layout resources
		initViews();

		// initialize background selection
		bgSelectionRoot = LayoutInflater.from(SettingsActivity.this).inflate(
				R.layout.bg_selection, null);
		bgLight = (ImageView) bgSelectionRoot.findViewById(R.id.bg_light);
		bgDark = (ImageView) bgSelectionRoot.findViewById(R.id.bg_dark);
		
		// initialize block themes' selection
		mBlockThemesSelectionRoot = LayoutInflater.from(SettingsActivity.this).inflate(
				R.layout.block_theme_selection, null);
		mBlockTheme1 = (ImageView) mBlockThemesSelectionRoot.findViewById(R.id.block_theme_1);
		mBlockTheme2 = (ImageView) mBlockThemesSelectionRoot.findViewById(R.id.block_theme_2);
		mBlockTheme3 = (ImageView) mBlockThemesSelectionRoot.findViewById(R.id.block_theme_3);

		bgSelectionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSoundEffect(R.raw.button_function);
				switch (v.getId()) {
				case R.id.bg_light:
					if (!SettingsUtil.getInstance().isDarkBg()) {
						dismissDialog(BACKGROUND_SELECTION_ID);
						break;
					}
					SettingsUtil.getInstance().persistBgSelection(0);
					onBgChanged();
					dismissDialog(BACKGROUND_SELECTION_ID);
					break;
				case R.id.bg_dark:
					if (SettingsUtil.getInstance().isDarkBg()) {
						dismissDialog(BACKGROUND_SELECTION_ID);
						break;
					}
					SettingsUtil.getInstance().persistBgSelection(1);
					onBgChanged();
					dismissDialog(BACKGROUND_SELECTION_ID);
					break;
				default:
					break;
				}
			}
		};
		bgLight.setOnClickListener(bgSelectionListener);
		bgDark.setOnClickListener(bgSelectionListener);
		
		mBlockThemesListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSoundEffect(R.raw.button_function);
				switch (v.getId()) {
				case R.id.block_theme_1:
					SettingsUtil.getInstance().persistBlockThemeSelection(0);
					dismissDialog(BLOCK_THEMES_ID);
					break;
				case R.id.block_theme_2:
					SettingsUtil.getInstance().persistBlockThemeSelection(1);
					dismissDialog(BLOCK_THEMES_ID);
					break;
				case R.id.block_theme_3:
					SettingsUtil.getInstance().persistBlockThemeSelection(2);
					dismissDialog(BLOCK_THEMES_ID);
					break;
				default:
					dismissDialog(BLOCK_THEMES_ID);
					break;
				}
			}
		};
		mBlockTheme1.setOnClickListener(mBlockThemesListener);
		mBlockTheme2.setOnClickListener(mBlockThemesListener);
		mBlockTheme3.setOnClickListener(mBlockThemesListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
		mBackground.setBackgroundResource(R.drawable.button_bg_blue);
		mBlockThemes.setBackgroundResource(R.drawable.button_bg_blue);
		mSounds.setBackgroundResource(R.drawable.button_bg_blue);
		mMode.setBackgroundResource(R.drawable.button_bg_blue);
		mReset.setBackgroundResource(R.drawable.button_bg_blue);
		mAbout.setBackgroundResource(R.drawable.button_bg_blue);

		spUtil = new SoundPoolUtil(this);
		spUtil.addSound(R.raw.button_function);
		spUtil.addSound(R.raw.button_common);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (spUtil != null) {
			spUtil.release();
			spUtil = null;
		}
	}

	private void initViews() {
		mRoot = findViewById(R.id.root);

		mBackground = (Button) findViewById(R.id.background);
		mBlockThemes = (Button) findViewById(R.id.block_themes);
		mSounds = (Button) findViewById(R.id.sounds);
		mMode = (Button) findViewById(R.id.mode);
		mReset = (Button) findViewById(R.id.resetGame);
		mAbout = (Button) findViewById(R.id.about);

		mBackground.setOnClickListener(this);
		mBlockThemes.setOnClickListener(this);
		mSounds.setOnClickListener(this);
		mMode.setOnClickListener(this);
		mReset.setOnClickListener(this);
		mAbout.setOnClickListener(this);

		setSoundsButtonText();
		setModeButtonText();
	}

	private void setSoundsButtonText() {
		if (SettingsUtil.getInstance().isSoundEffectOn()) {
			mSounds.setText(R.string.sounds_on);
		} else {
			mSounds.setText(R.string.sounds_off);
		}
	}

	private void setModeButtonText() {
		if (SettingsUtil.getInstance().isChallengeOptionOn()) {
			mMode.setText(R.string.timer_on);
		} else {
			mMode.setText(R.string.timer_off);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case BACKGROUND_SELECTION_ID:
			AlertDialog.Builder bgBuilder = new AlertDialog.Builder(this);
			bgBuilder.setIcon(R.drawable.dialog_icon);
			bgBuilder.setTitle(R.string.background);
			bgBuilder.setView(bgSelectionRoot);
			dialog = bgBuilder.create();
			break;
		case BLOCK_THEMES_ID:
			AlertDialog.Builder piecesBuilder = new AlertDialog.Builder(this);
			piecesBuilder.setIcon(R.drawable.dialog_icon);
			piecesBuilder.setTitle(R.string.block_themes);
			piecesBuilder.setView(mBlockThemesSelectionRoot);
			dialog = piecesBuilder.create();
			break;
		case RESET_GAME_PROGRESS_ID:
			AlertDialog.Builder resetBuilder = new AlertDialog.Builder(this);
			resetBuilder.setIcon(R.drawable.dialog_icon);
			resetBuilder.setTitle(R.string.reset_progress);
			resetBuilder.setMessage(R.string.reset_progress_warning);
			resetBuilder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playSoundEffect(R.raw.button_common);
							resetProgress();
						}
					});
			resetBuilder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playSoundEffect(R.raw.button_common);
						}
					});
			dialog = resetBuilder.create();
			break;
		case ABOUT_DIALOG_ID:
			AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
			aboutBuilder.setIcon(R.drawable.dialog_icon);
			aboutBuilder.setTitle(R.string.app_name);
			aboutBuilder.setMessage(R.string.about_msg);
			aboutBuilder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playSoundEffect(R.raw.button_common);
						}
					});
			dialog = aboutBuilder.create();
			break;
		}
		return dialog;
	}

	private void onBgChanged() {
		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
	}

	@Override
	public void onClick(View v) {
		playSoundEffect(R.raw.button_common);
		switch (v.getId()) {
		case R.id.background:
			showDialog(BACKGROUND_SELECTION_ID);
			break;
		case R.id.block_themes:
			showDialog(BLOCK_THEMES_ID);
			break;
		case R.id.sounds:
			boolean soundsOn = SettingsUtil.getInstance().isSoundEffectOn();
			SettingsUtil.getInstance().persistSoundEffect(!soundsOn);
			setSoundsButtonText();
			break;
		case R.id.mode:
			boolean isChallenge = SettingsUtil.getInstance().isChallengeOptionOn();
			SettingsUtil.getInstance().persistChallengeOption(!isChallenge);
			setModeButtonText();
			break;
		case R.id.resetGame:
			showDialog(RESET_GAME_PROGRESS_ID);
			break;
		case R.id.about:
			showDialog(ABOUT_DIALOG_ID);
			break;
		default:
			break;
		}
	}

	private void resetProgress() {
		HintsUtil.getInstance(getApplicationContext()).clear();
		QuickStartUtil.getInstance(getApplicationContext()).clear();
		UserSolutionUtil.getInstance(getApplicationContext()).clearAndInit();
	}

	private void playSoundEffect(int rawId) {
		if (SettingsUtil.getInstance().isSoundEffectOn() && spUtil != null) {
			spUtil.playSound(rawId);
		}
	}
}
