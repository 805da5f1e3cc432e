/*
 * Lets the user set an unlock pattern by drawing it twice on a LockPatternView. The listener's
 * onPatternDetected runs a two-step state kept in mChosenPattern: null asks for a first drawing,
 * non-null means the next drawing is compared with it. A first drawing that is too short, or a
 * second one that differs, goes through showError, which marks the pattern wrong and schedules
 * mClearPatternRunnable. A match goes to saveChosenPattern, which stores the pattern and finishes.
 * The reset label returns the screen to the first step through resetChosenPattern.
 */
package com.talvano.hcm.pattern;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.activity.MoreActivity;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.talvano.hcm.wav.view.LockPatternView;
import com.talvano.hcm.wav.view.LockPatternView.Cell;
import com.talvano.hcm.wav.view.LockPatternView.DisplayMode;
import com.talvano.hcm.wav.view.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 创建手势密码界面: the pattern is drawn twice; when both match it is saved and isLock.isSet is set.
 *
 */
public class CreateGesturePasswordActivity extends BaseActivity implements OnClickListener {
	/** A pattern must join at least this many cells. */
	private static final int MIN_CELLS = 4;
	/**
	 * Milliseconds before a wrong pattern is cleared. An accepted first drawing is cleared after
	 * half of this, 500 ms.
	 */
	private static final long CLEAR_DELAY = 1000;

	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private TextView mResetTextView;
	private TextView mTextView;
	private TextView btnLeft;
	private Animation mShakeAnim;
	/** The first drawing; null while it is being asked for. */
	private List<Cell> mChosenPattern = null;

	/**
	 * Posted with a delay on the pattern view. It is removed whenever a drawing starts, a pattern
	 * is cleared, the step is reset or the activity is destroyed, so a pending clear can't wipe a
	 * drawing the user has just begun.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected OnPatternListener mChooseNewLockPatternListener = new OnPatternListener() {

		public void onPatternStart() {
			// Cancels any queued clear before the new stroke gets going.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeadTextView.setTextColor(Color.BLACK);
			// The headline follows the step: the draw prompt while no first pattern is kept, the
			// confirm prompt after.
			mHeadTextView.setText(mChosenPattern == null ? R.string.gesture_create_draw : R.string.gesture_create_confirm);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<Cell> pattern) {
		}

		public void onPatternDetected(List<Cell> pattern) {
			// A null pattern changes nothing.
			if (pattern == null) {
				return;
			}
			if (mChosenPattern == null) {
				// Example: a first drawing of 3 cells shows the too-short message and leaves
				// mChosenPattern null, so the next drawing again counts as a first one.
				if (pattern.size() < MIN_CELLS) {
					showError(R.string.gesture_create_too_short);
					return;
				}
				// Copied into a new list, so the kept pattern doesn't share the list object the
				// view passed in.
				mChosenPattern = new ArrayList<Cell>(pattern);
				mHeadTextView.setTextColor(Color.BLACK);
				mHeadTextView.setText(R.string.gesture_create_confirm);
				mResetTextView.setVisibility(View.VISIBLE);
				mLockPatternView.postDelayed(mClearPatternRunnable, CLEAR_DELAY / 2);
			} else if (mChosenPattern.equals(pattern)) {
				saveChosenPattern();
			} else {
				// On a mismatch the first drawing is kept, so the user can try the confirmation
				// again or use reset.
				showError(R.string.gesture_create_mismatch);
			}
		}
	};

	/** Shows the pattern in red with a shaking hint, then clears it for another try. */
	private void showError(int messageId) {
		mLockPatternView.setDisplayMode(DisplayMode.Wrong);
		mHeadTextView.setText(messageId);
		mHeadTextView.setTextColor(Color.RED);
		mHeadTextView.startAnimation(mShakeAnim);
		// Clears after a full CLEAR_DELAY, so the red pattern stays visible for that second.
		mLockPatternView.postDelayed(mClearPatternRunnable, CLEAR_DELAY);
	}

	private void saveChosenPattern() {
		HCMMainApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
		SharedPreferencesUtils.getInstance(this, "isLock", 11);
		SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
		editor.putBoolean("isSet", true);
		// commit writes synchronously, so the flag is stored before the activity finishes below.
		editor.commit();
		Toast.makeText(this, R.string.gesture_create_success, Toast.LENGTH_SHORT).show();
		// From the settings (fromSet), or from the unlock screen opened there (isFromSetting): back to the
		// settings screen, which finished itself when it opened this one, as the unlock screen does.
		Intent intent = getIntent();
		if (intent.getBooleanExtra("fromSet", false) || intent.getBooleanExtra("isFromSetting", false)) {
			startActivity(new Intent(this, MoreActivity.class));
		}
		// Finishes in every case. Without either extra, the activity beneath this one in the stack
		// is shown again.
		finish();
	}

	/** Drops the first drawing and asks for a new one. */
	private void resetChosenPattern() {
		mChosenPattern = null;
		// Cancels a queued clear first, then clears the view at once.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.clearPattern();
		mHeadTextView.setTextColor(Color.BLACK);
		mHeadTextView.setText(R.string.gesture_create_draw);
		// INVISIBLE keeps the label's space in the layout, so the screen doesn't shift when the
		// label reappears after a first drawing.
		mResetTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_create);
		mTextView = findViewById(R.id.titleText);
		btnLeft = findViewById(R.id.leftButton);
		mHeadTextView = findViewById(R.id.gesturepwd_create_text);
		mResetTextView = findViewById(R.id.gesturepwd_create_reset);
		mLockPatternView = findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		// Coming from the unlock screen ("isFromSetting") the old pattern is being replaced.
		boolean isFromSetting = getIntent().getBooleanExtra("isFromSetting", false);
		mTextView.setText(isFromSetting ? R.string.gesture_title_change : R.string.gesture_title_create);
		btnLeft.setOnClickListener(this);
		mResetTextView.setOnClickListener(this);
		// Starts in the first-drawing state: mChosenPattern null, the draw prompt shown, the reset
		// label hidden.
		resetChosenPattern();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a clear still queued on the view, so it can't run after the screen is gone.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gesturepwd_create_reset:
				resetChosenPattern();
				break;
			case R.id.leftButton:
				// The back button leaves without saving anything.
				finish();
				break;
		}
	}
}
