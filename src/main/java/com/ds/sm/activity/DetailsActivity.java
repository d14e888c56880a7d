/*
 * Shows one event from its intent extras and pages between the event's teams and its ranking.
 * initViews fills the header, then builds the two fragments with their arguments before giving
 * them to a FragmentPagerAdapter. initEvents links the tab labels and the pager both ways: a tab
 * tap selects its page, and a page change recolors the tabs.
 */
package com.ds.sm.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.BaseActivity;
import com.ds.sm.fragment.CampaignTeamFragment;
import com.ds.sm.fragment.RankListFragment;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One event: its picture, dates and text over two pages, the event's teams (join or quit) and its
 * ranking. Extras are the fields of EventInfo under their own names: id, title, content, event_img,
 * start_date, end_date, reward, reward_type.
 */
public class DetailsActivity extends BaseActivity {

	/** The screen CampaignTeamFragment shows its progress dialog on. */
	public static Context context;

	private ViewPager pager;
	private TextView tv_tab1, tv_tab2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.updateActivity(this, (String) SPUtils.get(this, "language", "zh"));
		setContentView(R.layout.activity_details);
		// Each new DetailsActivity overwrites the static field, so it holds the most recently
		// created one.
		context = this;
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		String start = getIntent().getStringExtra("start_date"), end = getIntent().getStringExtra("end_date");
		((TextView) findViewById(R.id.details_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.details_content)).setText(getIntent().getStringExtra("content"));
		((TextView) findViewById(R.id.details_date)).setText(start == null ? "" : start + " ~ " + (end == null ? "" : end));
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("event_img"),
				(ImageView) findViewById(R.id.details_img), Option.getOptions());
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
		pager = (ViewPager) findViewById(R.id.pager);

		// Both fragments are created once here and getItem returns these same instances by index,
		// 0 for teams and 1 for ranking.
		final Fragment[] pages = { new CampaignTeamFragment(), new RankListFragment() };
		Bundle teams = new Bundle();
		teams.putString("event_id", getIntent().getStringExtra("id"));
		pages[0].setArguments(teams);
		// The copy starts with event_id, so the ranking page gets event_id plus the reward fields
		// while the teams page's arguments stay without them.
		Bundle rank = new Bundle(teams);
		rank.putString("reward", getIntent().getStringExtra("reward"));
		rank.putString("reward_type", getIntent().getStringExtra("reward_type"));
		pages[1].setArguments(rank);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.details_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		tv_tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Colors follow the selected index: page 1 gives tab 1 the default color and tab 2
				// the selected one.
				tv_tab1.setTextColor(getResources().getColor(position == 0 ? R.color.tab_text_selected : R.color.tab_text_default));
				tv_tab2.setTextColor(getResources().getColor(position == 1 ? R.color.tab_text_selected : R.color.tab_text_default));
			}
		});
	}
}
