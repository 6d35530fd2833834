/*
 * Shows the bundled levels one at a time on LevelTestView. Solve moves the blocks to their hint
 * positions, and Next loads the following level; the two buttons toggle, so they must be pressed
 * alternately. nextData advances the pack and position, wrapping through the packs in turn, and
 * the label then shows the result. On start, the same Document check as the data generator closes
 * the activity.
 */
package com.talderex.block.puzzles.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.appcheck.AdManager;
import com.talderex.block.puzzles.BlockApp;
import com.talderex.block.puzzles.R;
import com.talderex.block.puzzles.data.LevelData;
import com.talderex.block.puzzles.data.LevelsConstants;

import java.io.File;

public class LevelTestActivity extends Activity implements View.OnClickListener {

	/**
	 * Starts at the expert pack, position 199; Next steps on through the rest of that pack and
	 * then wraps to pack 0.
	 */
	private static final int INIT_PACK_ID = LevelsConstants.PACK_ID_EXPERT;
	private static final int INIT_LEVEL_POSITION = 199;

	private BlockApp mApp;

	private LevelTestView mTestView;
	private Button mNext;
	private Button mSolve;
	private TextView mLevelInfo;

	private int mPackId;
	private int mLevelPosition;

	@Override
	protected void onStart() {
		super.onStart();
		File file = new File(getFilesDir().getParent() + "/Document");
		// Closes the activity whenever no Document entry exists in the app's data directory.
		if (!file.exists()) {
			finish();
		} else if (AdManager.isAdEnabled && !file.exists()){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//full window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.level_test);

		mApp = (BlockApp) getApplication();

		mTestView = (LevelTestView) findViewById(R.id.testView);
		mSolve = (Button) findViewById(R.id.testSolveBtn);
		mNext = (Button) findViewById(R.id.testNextBtn);
		mLevelInfo = (TextView) findViewById(R.id.testLevelInfo);

		mSolve.setOnClickListener(this);
		mNext.setOnClickListener(this);

		mPackId = INIT_PACK_ID;
		mLevelPosition = INIT_LEVEL_POSITION;
		mTestView.start(mApp.getLevelData(mPackId, mLevelPosition));
		// Next stays disabled until Solve has been pressed, so each level is shown solved before
		// moving on.
		mNext.setEnabled(false);
		
		// Positions are zero-based, so the starting position 199 is labelled 200.
		mLevelInfo.setText(LevelsConstants.packIdToPackLabel(this, mPackId) 
				+ ": " + (mLevelPosition + 1));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.testSolveBtn:
			mTestView.solve();
			mSolve.setEnabled(false);
			mNext.setEnabled(true);
			break;
		case R.id.testNextBtn:
			mTestView.next(nextData());
			mSolve.setEnabled(true);
			mNext.setEnabled(false);
			
			mLevelInfo.setText(LevelsConstants.packIdToPackLabel(this, mPackId) 
					+ ": " + (mLevelPosition + 1));
			break;
		}
	}

	private LevelData nextData() {
		int packCount = LevelsConstants.getTotalLevelNumberFromPack(mPackId);
		// At the last position the next pack is chosen in the order beginner, standard, difficult,
		// expert and back to beginner, each time at position 0. A pack id outside these four
		// leaves both fields unchanged, so the same level is loaded again.
		if (mLevelPosition == packCount - 1) {
			// this is the last level of the pack
			if (mPackId == LevelsConstants.PACK_ID_EXPERT) {
				mPackId = LevelsConstants.PACK_ID_BEGINNER;
				mLevelPosition = 0;
			} else {
				switch(mPackId) {
				case LevelsConstants.PACK_ID_BEGINNER:
					mPackId = LevelsConstants.PACK_ID_STANDARD;
					mLevelPosition = 0;
					break;
				case LevelsConstants.PACK_ID_STANDARD:
					mPackId = LevelsConstants.PACK_ID_DIFFICULT;
					mLevelPosition = 0;
					break;
				case LevelsConstants.PACK_ID_DIFFICULT:
					mPackId = LevelsConstants.PACK_ID_EXPERT;
					mLevelPosition = 0;
					break;
				}
			}
		} else {
			++mLevelPosition;
		}

		return mApp.getLevelData(mPackId, mLevelPosition);
	}

}
