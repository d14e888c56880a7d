/*
 * Compound title bar that inflates the common_headerbar layout into itself. It keeps references to
 * the bar's back and more images and its title and subheading texts. Callers set the title and
 * pick which of those show through an integer code. The constructors run init before any setter
 * can be called, because the setters use the cached views.
 */
package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ds.covestro.R;

public class HeaderLayout extends LinearLayout {

	private LayoutInflater mInflater;
	private View mHeader;
	public ImageView mIvBack, mIvMore;
	private HandyTextView mTvTitle;
	public HandyTextView mTvsubheading;

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mInflater = LayoutInflater.from(context);
		// Inflated against this layout, so the bar keeps the size its XML gives it.
		mHeader = mInflater.inflate(R.layout.common_headerbar, this, false);
		addView(mHeader);
		initViews();
	}

	/**
	 * Each lookup searches only the inflated bar, so an id missing from that layout leaves its
	 * field null.
	 */
	public void initViews() {
		mIvBack = (ImageView) findViewByHeaderId(R.id.header_iv_back);
		mIvMore = (ImageView) findViewByHeaderId(R.id.header_iv_more);
		mTvTitle = (HandyTextView) findViewByHeaderId(R.id.header_tv_title);
		mTvsubheading = (HandyTextView) findViewByHeaderId(R.id.header_tv_subheading);
		
	}

	public View findViewByHeaderId(int id) {
		return mHeader.findViewById(id);
	}

	public void setTitleText(String text) {
		mTvTitle.setText(text);
	}

	/**
	 * Codes: 1 shows back and leaves the subheading alone; 4 shows both with the share text; 5
	 * hides back and shows the share text. 6 and 7 both show both with empty text. Any other value
	 * shows both and keeps the current subheading text.
	 */
	public void setTitleText(String text, int img) {
		setTitleText(text);
		if (img == 1) {
			mIvBack.setVisibility(View.VISIBLE);
		} else if (img == 4) {
			mIvBack.setVisibility(View.VISIBLE);
			mTvsubheading.setVisibility(View.VISIBLE);
			mTvsubheading.setText(R.string.share);
		} else if (img == 5) {
			mIvBack.setVisibility(View.GONE);
			mTvsubheading.setVisibility(View.VISIBLE);
			mTvsubheading.setText(R.string.share);
		} else if (img == 6) {
			mIvBack.setVisibility(View.VISIBLE);
			mTvsubheading.setVisibility(View.VISIBLE);
			mTvsubheading.setText("");
		}else if (img == 7) {
			mIvBack.setVisibility(View.VISIBLE);
			mTvsubheading.setVisibility(View.VISIBLE);
			mTvsubheading.setText("");
		} else {
			mIvBack.setVisibility(View.VISIBLE);
			mTvsubheading.setVisibility(View.VISIBLE);
		}
	}

	public interface OnLeftImageClickListener {
		void onClick();
	}

	public interface OnRightImageClickListener {
		void onClick();
	}
}
