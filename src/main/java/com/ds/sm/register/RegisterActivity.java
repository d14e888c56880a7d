/*
 * Drives a four-page registration wizard in a ViewFlipper: sex, height, weight, birthday.
 * mCurrentStepIndex picks the page, and initStep builds the step for it on first use, binds it to
 * the matching flipper child and sets the header title and button text. Next and Back move the
 * index and the flipper together, and each step calls next() through onNextActionListener when it
 * is ready to advance. On the first page, Next skips straight to MTabActivity, and Back opens a
 * dialog whose second option also leaves for MTabActivity.
 */
package com.ds.sm.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ds.covestro.R;
import com.ds.sm.AppContext;
import com.ds.sm.BaseActivity;
import com.ds.sm.MTabActivity;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.view.HeaderLayout;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		RegisterStep.onNextActionListener, CardDialog.SelectItemListener {
	private ViewFlipper mVfFlipper;
	private RegisterStep mCurrentStep;
	public SexStep mSexStep;
	private HeightStep mHeightStep;
	private WeightStep mWeightStep;
	public BirthdayStep mBirthdayStep;
	private HeaderLayout mHeaderLayout;
	/**
	 * 1-based: page n is flipper child n-1.
	 */
	private int mCurrentStepIndex = 1;
	private ImageView mBtnPrevious;
	private Button mBtnNext;
	private CardDialog cardDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Order matters. initStep uses the header, flipper and button found in initViews, and
		// initEvents registers on the step that initStep returns.
		initViews();
		mCurrentStep = initStep();
		initEvents();

		initBackDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.reg_header);

		mVfFlipper = (ViewFlipper) findViewById(R.id.reg_vf_viewflipper);
		mVfFlipper.setDisplayedChild(0);

		mBtnPrevious = (ImageView) findViewById(R.id.header_iv_back);
		mBtnNext = (Button) findViewById(R.id.reg_btn_next);

	}

	@Override
	protected void initEvents() {
		mCurrentStep.setOnNextActionListener(this);

		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
	}

	/**
	 * 实体返回按钮监听
	 * 
	 */
	@Override
	public void onBackPressed() {

		// The first page has no earlier page, so Back offers to give up instead.
		if (mCurrentStepIndex <= 1) {
			cardDialog.show();
		} else {
			doPrevious();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_iv_back:

			if (mCurrentStepIndex <= 1) {
				cardDialog.show();
			} else {
				doPrevious();
			}

			break;
		case R.id.reg_btn_next:

			// Page 1 shows the skip text, so Next leaves registration there; pages 2 to 4 go
			// through doNext.
			if (mCurrentStepIndex < 5) {
				if (mCurrentStepIndex != 4) {

					if (mCurrentStepIndex == 1) {
						startActivity(new Intent(this, MTabActivity.class));
						finish();
					} else {
						doNext();
					}

				} else {
					doNext();
				}
			} else {
				if (mCurrentStep.validate()) {
					mCurrentStep.doNext();
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void next() {

		// The index, step and flipper page must move together. The listener is moved to the new
		// step because the current step is what calls next().
		mCurrentStepIndex++;

		mCurrentStep = initStep();
		mCurrentStep.setOnNextActionListener(this);

		mVfFlipper.setInAnimation(this, R.anim.push_left_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_left_out);
		mVfFlipper.showNext();
	}

	private RegisterStep initStep() {
		RegisterStep step = null;
		switch (mCurrentStepIndex) {
		case 1:
			// Each step is created once and reused, so it keeps its state when the user goes back
			// and forth.
			if (mSexStep == null){
				mSexStep = new SexStep(this, mVfFlipper.getChildAt(0));				
			}

			mHeaderLayout.setTitleText(getString(R.string.Your_gender));
			mBtnNext.setText(R.string.Temporarily_to_skip);

			step = mSexStep;
			break;
		case 2:
			if (mHeightStep == null)
				mHeightStep = new HeightStep(this, mVfFlipper.getChildAt(1));

			mHeaderLayout
					.setTitleText(getString(R.string.Your_height), 1);
			mBtnNext.setText(R.string.reg_continue);

			step = mHeightStep;
			break;
		case 3:
			if (mWeightStep == null)
				mWeightStep = new WeightStep(this, mVfFlipper.getChildAt(2));

			mHeaderLayout
					.setTitleText(getString(R.string.Your_weight), 1);
			mBtnNext.setText(R.string.reg_continue);

			step = mWeightStep;
			break;
		case 4:
			if (mBirthdayStep == null)
				mBirthdayStep = new BirthdayStep(this,
						mVfFlipper.getChildAt(3));

			mHeaderLayout
					.setTitleText(getString(R.string.Your_birth), 1);
			mBtnNext.setText(R.string.reg_continue);

			step = mBirthdayStep;
			break;
		}
		// Any index outside 1 to 4 returns null.
		return step;
	}

	private void doPrevious() {

		mCurrentStepIndex--;

		mCurrentStep = initStep();
		mCurrentStep.setOnNextActionListener(this);

		mVfFlipper.setInAnimation(this, R.anim.push_right_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_right_out);
		mVfFlipper.showPrevious();
	}

	private void doNext() {
		if (mCurrentStep.validate()) {
			// A step that reports a change runs its own doNext, which decides whether to call
			// next(); otherwise the wizard advances directly.
			if (mCurrentStep.isChange()) {
				mCurrentStep.doNext();
			} else {
				next();
			}
		}
	}

	private void initBackDialog() {
		cardDialog = new CardDialog(this, 6,
				getString(R.string.give_up));
		cardDialog.setListener(this);
	}

	protected int getScreenWidth() {
		return mScreenWidth;
	}

	/**
	 * 使用同一个application对象
	 */
	protected AppContext getBaseApplication() {
		return mApplication;
	}

	@Override
	public void OnSelectListener(int position) {
		// Position 1 closes the dialog and stays; position 2 leaves registration for MTabActivity.
		switch (position) {
		case 1:
			cardDialog.cancel();
			break;
		case 2:
			cardDialog.dismiss();
			startActivity(new Intent(RegisterActivity.this, MTabActivity.class));
			finish();
			break;
		}
	}

}
