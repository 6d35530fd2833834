package com.talderex.block.puzzles;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.data.LevelDataPullParser;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.SoundPoolUtil;
import com.appcheck.AdManager;

import java.io.File;

public class TutorialActivity extends Activity implements View.OnClickListener,
		TutorialView.OnFinishWatchingListener {
	private View mRoot;
	private TutorialView mTutorialView;
	private Button mWatchAgainBtn, mBackBtn;
	private TextView mTip, mWarning; // Tutorial tip and warning

	private LevelData mTutorialData;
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

		setContentView(R.layout.tutorial);
		mTutorialData = LevelDataPullParser.parseXmlLevelsData(getApplicationContext(),
				R.xml.tutorial);
		initLayoutResources();
		mTutorialView.setOnFinishWatchingListener(this);
		mTutorialView.startWatching(mTutorialData);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRoot.setBackgroundResource(SettingsUtil.getInstance().getMainBgRes());
		spUtil = new SoundPoolUtil(this);
		spUtil.addSound(R.raw.button_function);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (spUtil != null) {
			spUtil.release();
			spUtil = null;
		}
	}

	@Override
	protected void onDestroy() {
		mTutorialView.notifyDestroyed();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		playSoundEffect();
		switch (v.getId()) {
		case R.id.watchAgainBtn:
			mWatchAgainBtn.setEnabled(false);
			mTutorialView.watchAgain();
			break;
		case R.id.tutorialBackBtn:
			finish();
			break;
		default:
			break;
		}
	}

	private void initLayoutResources() {
		mRoot = findViewById(R.id.root);
		mTutorialView = (TutorialView) findViewById(R.id.tutorialView);
		mWatchAgainBtn = (Button) findViewById(R.id.watchAgainBtn);
		mBackBtn = (Button) findViewById(R.id.tutorialBackBtn);
		mTip = (TextView) findViewById(R.id.tutorialTip);
		mWarning = (TextView) findViewById(R.id.tutorialWarning);
		mWatchAgainBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mWatchAgainBtn.setEnabled(false);
		mTip.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
		mWarning.setTextColor(SettingsUtil.getInstance().getTextColorAgainstBg());
	}

	private void playSoundEffect() {
		if (SettingsUtil.getInstance().isSoundEffectOn() && spUtil != null) {
			spUtil.playSound(R.raw.button_function);
		}
	}

	/**
	 * Called by TutorialView when finish current animation.
	 */
	@Override
	public void onFinishWatching() {
		mWatchAgainBtn.setEnabled(true);
	}
}
