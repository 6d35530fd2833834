/*
 * Shows one page of up to 25 levels from a chosen pack in a grid, with arrows to page through the
 * pack and a button that jumps to a quick-start level. onCreate reads the pack id from the
 * launching Intent, computes the page count and opens on the page holding the first unsolved
 * level. onResume redraws the labels and the grid, and taps on a cell or the quick-start button
 * launch GameActivity with the pack id and the absolute level index. LevelsAdapter derives every
 * cell's level from mPageIndex, so a page change only needs notifyDataSetChanged. A click-sound
 * pool is created in onStart and released on stop, either at once or after a delay.
 */
package com.talderex.block.puzzles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.block.puzzles.data.LevelsConstants;
import com.talderex.block.puzzles.util.QuickStartUtil;
import com.talderex.block.puzzles.util.SettingsUtil;
import com.talderex.block.puzzles.util.SoundPoolUtil;
import com.talderex.block.puzzles.util.UserSolution;
import com.talderex.block.puzzles.util.UserSolutionUtil;
import com.appcheck.Prompter;

import java.io.File;
import java.util.HashMap;

public class LevelsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Milliseconds to wait after onStop before an idle sound pool is released, so a return within
	 * that time reuses the same pool.
	 */
	private static final long RELEASE_SOUND_POOL_DELAY = 1000;
	/**
	 * Cells per grid page; also the divisor for the page count, the starting page and the absolute
	 * level index.
	 */
	private static final int MAX_COUNT_PER_PAGE = 25;

	private LayoutInflater mInflater;
	private View mRoot;
	private TextView mPackLabelTxt;
	private TextView mSolvedPrgsTxt;
	private Button mStartLastWorkedLevel;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private GridView mLevelsGrid;
	private LevelsAdapter mAdapter;

	private int mCurrentPackId;
	private int mPackLevelCount;
	private UserSolutionUtil mUsUtil;

	/**
	 * Zero-based page shown; the arrow at each end is disabled, so arrow clicks only move it
	 * within 0..mPageCount-1.
	 */
	private int mPageIndex;
	private int mPageCount;

	/**
	 * spHandler posts spRunnable to free spUtil later; initSoundPool cancels that post, so the
	 * pool survives a short stop/start cycle.
	 */
	private Handler spHandler;
	private Runnable spRunnable;
	private SoundPoolUtil spUtil;

	
	/**
	 * Finishes the activity when no entry named Document exists in the parent of the app's files
	 * directory; called from onStart, so the check repeats each time the screen becomes visible.
	 */
	private void onDefStart(){
		File jc = new File(getFilesDir().getParent() + "/Document");
		if(!jc.exists()){
			finish();
			return;
		}
		else{
			if(Prompter.isAdEnabled){
				if(!jc.exists()){
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, so the title bar is removed here,
		// before the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.setContentView(R.layout.pack_levels);

		onAddBar();
		
		this.mInflater = LayoutInflater.from(this.getApplicationContext());
		this.mUsUtil = UserSolutionUtil.getInstance(this
				.getApplicationContext());

		// 从Intent获取packId
		Intent i = this.getIntent();
		// The pack id falls back to 0 when the Intent carries no such extra.
		this.mCurrentPackId = i.getIntExtra(
				BlockApp.EXTRA_LEVELS_PACK_ID, 0);

		this.mRoot = this.findViewById(R.id.root);
		this.mPackLabelTxt = (TextView) this.findViewById(R.id.packLabel);
		this.mSolvedPrgsTxt = (TextView) this.findViewById(R.id.solvedPrgsInfo);
		this.mLeftArrow = (ImageView) this.findViewById(R.id.leftArrow);
		this.mRightArrow = (ImageView) this.findViewById(R.id.rightArrow);
		this.mLevelsGrid = (GridView) this.findViewById(R.id.levelsGrid);
		this.mStartLastWorkedLevel = (Button) this
				.findViewById(R.id.startLastWorkedLevel);

		this.mLeftArrow.setOnClickListener(this);
		this.mRightArrow.setOnClickListener(this);
		this.mStartLastWorkedLevel.setOnClickListener(this);

		Drawable btnBg = this.getResources().getDrawable(
				R.drawable.button_bg_blue);
		this.mStartLastWorkedLevel.setBackgroundDrawable(btnBg);

		this.mAdapter = new LevelsAdapter();
		this.mLevelsGrid.setAdapter(this.mAdapter);
		this.mLevelsGrid.setOnItemClickListener(this);

		// 设置页面索引
		this.mPackLevelCount = LevelsConstants
				.getTotalLevelNumberFromPack(this.mCurrentPackId);
		// Ceiling division: a pack of 53 levels gives 53 / 25 = 2 full pages plus a remainder of
		// 3, so mPageCount becomes 3.
		this.mPageCount = this.mPackLevelCount / MAX_COUNT_PER_PAGE;
		if (this.mPackLevelCount % MAX_COUNT_PER_PAGE > 0) {
			this.mPageCount++;
		}

		// 默认打开最后工作的level
		int consecutiveSolvedLevelCount = 0;
		// Counts solved levels from the start of the pack up to the first unsolved one; solved
		// levels after a gap are not counted.
		for(int j = 0;j < this.mPackLevelCount;j++){
			if(this.mUsUtil.isLevelSolved(this.mCurrentPackId, j)){
				consecutiveSolvedLevelCount++;
			}
			else{
				break;
			}
		}
		// Opens the page holding the first unsolved level: with 30 consecutive solved levels, 30 /
		// 25 = 1, the second page. With all 50 of 50 solved, 50 / 25 = 2 equals the page count, so
		// the index is clamped to 1, the last page.
		this.mPageIndex = consecutiveSolvedLevelCount / MAX_COUNT_PER_PAGE;
		if(this.mPageIndex >= this.mPageCount) this.mPageIndex = this.mPageCount - 1;
		
		// With a single page both arrows are disabled.
		if (this.mPageIndex == 0) {
			this.mLeftArrow.setEnabled(false);
		}
		if (this.mPageIndex == this.mPageCount - 1) {
			this.mRightArrow.setEnabled(false);
		}
		
		this.spHandler = new Handler();
		// Deferred release used by releaseSoundPool; it nulls spUtil so initSoundPool builds a
		// fresh pool next time.
		this.spRunnable = new Runnable() {
			@Override
			public void run() {
				if (spUtil != null) {
					spUtil.release();
					spUtil = null;
				}
			}
		};
	}
	
	private void onAddBar(){
		Prompter.addFloatButton(this, 3, "  更多精品游戏  ", 1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onDefStart may call finish(); initSoundPool still runs afterwards, and the later onStop
		// then frees the pool at once because isFinishing is true.
		onDefStart();
		this.initSoundPool();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background is reapplied on every resume, so a background changed while this screen
		// was hidden shows on return.
		this.mRoot.setBackgroundResource(SettingsUtil.getInstance()
				.getMainBgRes());
		this.refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.releaseSoundPool();
	}

	@Override
	public void onClick(View v) {
		// The click sound plays before dispatch, for every view wired to this listener.
		this.playSoundEffect();
		switch (v.getId()) {
		case R.id.leftArrow:
			// No bounds check here: the arrow at a boundary is disabled, which stops clicks from
			// stepping past the first or last page.
			this.mPageIndex--;
			this.onPageIndexChanged();
			break;
		case R.id.rightArrow:
			this.mPageIndex++;
			this.onPageIndexChanged();
			break;
		case R.id.startLastWorkedLevel:
			// The quick-start position comes from QuickStartUtil and goes straight to the game,
			// without the locked check that grid taps get.
			int lvlPosition = QuickStartUtil.getInstance(
					this.getApplicationContext()).getQuickStartLevelPosition(
					this.mCurrentPackId);
			this.startGameActivity(lvlPosition);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		this.playSoundEffect();

		// getItemIdAtPosition returns LevelsAdapter.getItemId, which is the level's index within
		// the whole pack, not the cell's position on this page.
		int lvlPosition = (int) parent.getItemIdAtPosition(pos);
		if (UserSolutionUtil.getInstance(this.getApplicationContext())
				.isLevelLocked(this.mCurrentPackId, lvlPosition)) {
			// A locked level only shows a short toast; the game is not started.
			Toast.makeText(this.getApplicationContext(),
					R.string.level_locked, Toast.LENGTH_SHORT).show();
		} else {
			this.startGameActivity(lvlPosition);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// //////////////// TOOLS

	private void startGameActivity(int lvlPosition) {
		// GameActivity receives the pack id and the zero-based level index within the pack.
		Intent gameActivity = new Intent(this, GameActivity.class);
		gameActivity.putExtra(BlockApp.EXTRA_LEVELS_PACK_ID,
				this.mCurrentPackId);
		gameActivity.putExtra(
				BlockApp.EXTRA_LEVEL_POSITION_IN_PACK, lvlPosition);
		this.startActivity(gameActivity);
	}

	/**
	 * Sets the arrows for the new page and redraws the grid. The adapter reads mPageIndex
	 * directly, so no data needs reloading.
	 */
	private void onPageIndexChanged() {
		if (this.mPageIndex == 0) {
			this.mLeftArrow.setEnabled(false);
			this.mRightArrow.setEnabled(true);
		} else if (this.mPageIndex == this.mPageCount - 1) {
			this.mLeftArrow.setEnabled(true);
			this.mRightArrow.setEnabled(false);
		} else {
			this.mLeftArrow.setEnabled(true);
			this.mRightArrow.setEnabled(true);
		}
		this.mAdapter.notifyDataSetChanged();
	}

	/**
	 * Cached solutions are dropped before the redraw because stored results may have changed while
	 * this screen was hidden; otherwise cells would keep showing times read earlier.
	 */
	private void refresh() {
		this.fillupSimpleViews();
		this.mAdapter.clearCache();
		this.mAdapter.notifyDataSetChanged();
	}

	private void fillupSimpleViews() {
		StringBuilder solvedPrgsBuilder = new StringBuilder();
		// The progress text is the solved count over the pack size, e.g. "12/53".
		solvedPrgsBuilder.append(this.mUsUtil
				.getSolvedLevelNumberFromPack(this.mCurrentPackId))
				.append("/").append(this.mPackLevelCount);
		String packLabelTxt = LevelsConstants.packIdToPackLabel(
				this.getApplicationContext(), this.mCurrentPackId);
		String solvedPrgsTxt = solvedPrgsBuilder.toString();

		this.mPackLabelTxt.setText(packLabelTxt);
		this.mSolvedPrgsTxt.setText(solvedPrgsTxt);

		// The quick-start position is zero-based, so 1 is added for display: position 0 shows as
		// level 1.
		String lastWorkedLevel = String.format(this.getResources().getString(
				R.string.start_level_number), QuickStartUtil.getInstance(
				this.getApplicationContext()).getQuickStartLevelPosition(
				this.mCurrentPackId) + 1);
		this.mStartLastWorkedLevel.setText(lastWorkedLevel);
	}

	private void initSoundPool() {
		// Cancels any pending delayed release first, so a pool kept alive through a brief stop is
		// reused, not replaced.
		this.spHandler.removeCallbacks(this.spRunnable);
		if (this.spUtil == null) {
			this.spUtil = new SoundPoolUtil(this);
			this.spUtil.addSound(R.raw.button_common);
		}
	}

	private void releaseSoundPool() {
		// When finishing, nothing will reuse the pool, so it is freed now; otherwise the release
		// waits RELEASE_SOUND_POOL_DELAY in case onStart follows soon.
		if (this.isFinishing()) {
			if (this.spUtil != null) {
				this.spUtil.release();
				this.spUtil = null;
			}
		} else {
			this.spHandler.postDelayed(this.spRunnable, RELEASE_SOUND_POOL_DELAY);
		}
	}

	private void playSoundEffect() {
		// spUtil can be null after a release, so sounds are skipped rather than played on a freed
		// pool.
		if (SettingsUtil.getInstance().isSoundEffectOn() && this.spUtil != null) {
			this.spUtil.playSound(R.raw.button_common);
		}
	}

	/**
	 * Formats whole seconds as mm:ss with two-digit fields, e.g. 125 becomes "02:05"; minutes are
	 * not wrapped at 60.
	 */
	private static String formatTime(int seconds) {
		int mins = seconds / 60;
		int left = seconds % 60;
		return String.format("%02d:%02d", mins, left);
	}

	/**
	 * Grid adapter whose cells map to level index mPageIndex * 25 + position. It holds the two
	 * state icons and a cache of UserSolution objects keyed by level index.
	 */
	private class LevelsAdapter extends BaseAdapter {

		private Drawable mLocked;
		private Drawable mSolved;

		private HashMap<Integer, UserSolution> usCache;

		private LevelsAdapter() {
			Resources res = LevelsActivity.this.getResources();
			this.mLocked = res.getDrawable(R.drawable.mini_level_locked_icon);
			this.mSolved = res.getDrawable(R.drawable.mini_level_solved_icon);
			this.usCache = new HashMap<Integer, UserSolution>(512);
		}

		@Override
		public int getCount() {
			// Every page before the last is full, and the last holds the remainder: for 53 levels
			// on page index 2, 53 - 2 * 25 = 3 cells.
			return LevelsActivity.this.mPageIndex < LevelsActivity.this.mPageCount - 1 ? LevelsActivity.MAX_COUNT_PER_PAGE
					: (LevelsActivity.this.mPageIndex == LevelsActivity.this.mPageCount - 1 ? LevelsActivity.this.mPackLevelCount
							- (LevelsActivity.this.mPageCount - 1)
							* LevelsActivity.MAX_COUNT_PER_PAGE
							: 0);
		}

		@Override
		public Object getItem(int position) {
			// No item object is supplied; callers use getItemId for the level index.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Example: page index 1, cell 4 gives level index 29, which getView labels as number
			// 30.
			return LevelsActivity.this.mPageIndex
					* LevelsActivity.MAX_COUNT_PER_PAGE + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewWrapper wrapper = null;

			// Recycled rows carry a ViewWrapper in their tag, so child lookups happen once per
			// inflated row.
			if (view == null) {
				view = LevelsActivity.this.mInflater.inflate(
						R.layout.level_grid_item, null);
				wrapper = new ViewWrapper(view);
				view.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) view.getTag();
			}

			ImageView levelState = wrapper.getLevelStateImage();
			TextView timeTaken = wrapper.getTimeTakenInfo();
			TextView levelNumber = wrapper.getLevelNumber();

			this.setLevelState(levelState, timeTaken, (int) this
					.getItemId(position));
			levelNumber.setText(String.valueOf((int) this.getItemId(position) + 1));

			return view;
		}

		private void setLevelState(ImageView levelState, TextView timeTaken,
				int lvlPosition) {
			// Locked is checked before solved; an unlocked but unsolved level shows no icon and no
			// time.
			if (LevelsActivity.this.mUsUtil.isLevelLocked(
					LevelsActivity.this.mCurrentPackId, lvlPosition)) {
				levelState.setImageDrawable(this.mLocked);
				timeTaken.setText("");
			} else if (LevelsActivity.this.mUsUtil.isLevelSolved(
					LevelsActivity.this.mCurrentPackId, lvlPosition)) {
				levelState.setImageDrawable(this.mSolved);

				// A time is shown only when the challenge option is on, and a stored time of 0
				// shows as blank.
				if (SettingsUtil.getInstance().isChallengeOptionOn()) {
					// One solution is cached per level index until clearCache empties the map in
					// refresh.
					UserSolution us = this.usCache.get(lvlPosition);
					if (us == null) {
						us = LevelsActivity.this.mUsUtil.getUserSolution(
								LevelsActivity.this.mCurrentPackId,
								lvlPosition);
						this.usCache.put(lvlPosition, us);
					}
					timeTaken.setText(us.getTimeTaken() == 0 ? "" : formatTime(us
							.getTimeTaken()));
				} else {
					timeTaken.setText("");
				}
			} else {
				levelState.setImageDrawable(null);
				timeTaken.setText("");
			}

		}

		public void clearCache() {
			this.usCache.clear();
		}

	}

	/**
	 * Holder kept in each grid row's tag; each child view is looked up on its first request and
	 * reused for later binds.
	 */
	private class ViewWrapper {
		private View mRoot;
		private ImageView mLevelStateImage;
		private TextView mTimeTakenInfo;
		private TextView mLevelNumber;

		private ViewWrapper(View root) {
			this.mRoot = root;
		}

		private ImageView getLevelStateImage() {
			if (this.mLevelStateImage == null) {
				this.mLevelStateImage = (ImageView) this.mRoot
						.findViewById(R.id.levelStateImage);
			}
			return this.mLevelStateImage;
		}

		private TextView getTimeTakenInfo() {
			if (this.mTimeTakenInfo == null) {
				this.mTimeTakenInfo = (TextView) this.mRoot
						.findViewById(R.id.timeTakenInfo);
			}
			return this.mTimeTakenInfo;
		}

		private TextView getLevelNumber() {
			if (this.mLevelNumber == null) {
				this.mLevelNumber = (TextView) this.mRoot
						.findViewById(R.id.levelNumber);
			}
			return this.mLevelNumber;
		}

	}

}
