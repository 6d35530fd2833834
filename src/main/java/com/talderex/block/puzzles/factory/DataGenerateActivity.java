/*
 * Full-screen activity that inflates the generate_data layout and passes its stage and row buttons
 * and info labels to DataGenerateView through setupViews. On every start it closes itself unless
 * an entry named Document exists in the app's data directory.
 */
package com.talderex.block.puzzles.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.appcheck.AdManager;
import com.talderex.block.puzzles.R;

import java.io.File;

public class DataGenerateActivity extends Activity {

	private DataGenerateView mView;

	private Button mGeneratingStageButton;
	private Button mGridAddModeButton;
	private TextView mStageInfo;

	private Button mRowChooserButton;
	private TextView mRowInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//full window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features have to be requested before setContentView, which is why this call comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.generate_data);
		
		mView = (DataGenerateView) findViewById(R.id.dataView);

		mGeneratingStageButton = (Button) findViewById(R.id.generating_stage);
		mGridAddModeButton = (Button) findViewById(R.id.grid_add_mode);
		mStageInfo = (TextView) findViewById(R.id.stage_info);

		mRowChooserButton = (Button) findViewById(R.id.row_chooser);
		mRowInfo = (TextView) findViewById(R.id.row_info);

		mView.setupViews(mGeneratingStageButton, mGridAddModeButton, mStageInfo, mRowChooserButton, mRowInfo);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// getFilesDir().getParent() is the app's private data directory, so the check looks for
		// Document beside the files folder.
		File file = new File(getFilesDir().getParent() + "/Document");
		if (!file.exists()) {
			finish();
		} else if (AdManager.isAdEnabled && !file.exists()){
			finish();
		}
	}
}
