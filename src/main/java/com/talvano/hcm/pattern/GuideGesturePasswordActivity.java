/*
 * Shows a guide screen with a sample pattern replayed on a LockPatternView, plus a button that
 * moves on to CreateGesturePasswordActivity. The guide only passes its own launch extras along and
 * then finishes itself. Whatever the create screen does with those extras is decided there.
 */
package com.talvano.hcm.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.wav.view.LockPatternView;
import com.talvano.hcm.wav.view.LockPatternView.Cell;
import com.talvano.hcm.wav.view.LockPatternView.DisplayMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 手势密码引导界面: explains the gesture password with a replayed sample and leads to
 * CreateGesturePasswordActivity.
 *
 */
public class GuideGesturePasswordActivity extends BaseActivity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_guide);
		TextView mTextView = findViewById(R.id.titleText);
		TextView btnLeft = findViewById(R.id.leftButton);
		Button mGuideButton = findViewById(R.id.gesturepwd_guide_btn);
		LockPatternView mLockPatternView = findViewById(R.id.gesturepwd_guide_lockview);
		// The title is always the create title here, whatever extras came in.
		mTextView.setText(R.string.gesture_title_create);
		// A sample "Z" shape, replayed cell by cell; the sample view takes no input.
		List<Cell> sample = new ArrayList<Cell>();
		sample.add(Cell.of(0, 0));
		sample.add(Cell.of(0, 1));
		sample.add(Cell.of(0, 2));
		sample.add(Cell.of(1, 1));
		sample.add(Cell.of(2, 0));
		sample.add(Cell.of(2, 1));
		sample.add(Cell.of(2, 2));
		mLockPatternView.setEnabled(false);
		mLockPatternView.setPattern(DisplayMode.Animate, sample);
		btnLeft.setOnClickListener(this);
		mGuideButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gesturepwd_guide_btn:
				Intent intent = new Intent(this, CreateGesturePasswordActivity.class);
				// putExtras(Intent) copies every extra this activity was started with. Flags such
				// as fromSet or isFromSetting therefore reach the create screen, which reads them
				// to choose its title and where it returns.
				intent.putExtras(getIntent());
				startActivity(intent);
				// Finished here, so pressing back on the create screen doesn't land on the guide
				// again.
				finish();
				break;
			case R.id.leftButton:
				// Back leaves the guide without opening the create screen.
				finish();
				break;
		}
	}
}
