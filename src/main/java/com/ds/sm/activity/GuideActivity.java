/*
 * Runs a swipeable pager of intro pages, one per entry of TITLES, each filled from TITLES and
 * TEXTS at its position. A single button changes its label to the start text when the last page is
 * selected. Tapping it moves to the next page, and on the last page it opens LoginActivity and
 * closes this screen.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.BaseActivity;

/**
 * 引导页: the first-run pages, shown on first use and after an update (WelcomeActivity has already
 * stored isFirstUSE and my_versionCode). The button turns the pages and on the last one goes on to
 * LoginActivity.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * The two arrays are read in parallel: page i shows TITLES[i] and TEXTS[i]. The page count
	 * comes from TITLES, so TEXTS must be at least as long.
	 */
	private static final int[] TITLES = { R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3 };
	private static final int[] TEXTS = { R.string.guide_text_1, R.string.guide_text_2, R.string.guide_text_3 };

	private ViewPager guide_pager;
	private Button guide_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		guide_pager = (ViewPager) findViewById(R.id.guide_pager);
		guide_next = (Button) findViewById(R.id.guide_next);
		guide_pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the inflated view itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.guide_page, container, false);
				((TextView) page.findViewById(R.id.guide_title)).setText(TITLES[position]);
				((TextView) page.findViewById(R.id.guide_text)).setText(TEXTS[position]);
				// The page must be added to the container by hand; destroyItem removes the same
				// view when the pager drops it.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void initEvents() {
		guide_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The label changes only when a page is selected, by swipe or by the button;
				// before that the layout's own label shows.
				guide_next.setText(position == TITLES.length - 1 ? R.string.guide_start : R.string.guide_next);
			}
		});
		guide_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int page = guide_pager.getCurrentItem();
				// With three pages, pages 0 and 1 advance to the next one, and page 2 opens the
				// login.
				if (page < TITLES.length - 1) {
					guide_pager.setCurrentItem(page + 1);
				} else {
					startActivity(new Intent(GuideActivity.this, LoginActivity.class));
					// Finishing here keeps Back on the login screen from returning to the guide.
					finish();
				}
			}
		});
	}
}
