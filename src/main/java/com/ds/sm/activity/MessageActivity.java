/*
 * Shows two swipeable tabs, news and friend activity, with an underline that follows the selected
 * tab. The underline is a bitmap half the screen wide. Its position comes from an image matrix,
 * which is moved both by tab clicks and during page scrolls. Text colours are updated on click and
 * on page selection, so tapping and swiping give the same result.
 */
package com.ds.sm.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.BaseActivity;
import com.ds.sm.fragment.FriendDynamicsFragment;
import com.ds.sm.fragment.NewsFragment;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

import java.util.ArrayList;

//消息页面
public class MessageActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * The list order sets the tab order: index 0 is tab 1 and index 1 is tab 2. It must hold
	 * exactly as many entries as getCount returns.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	public static ViewPager mViewPager;
	/**
	 * Half the screen width; onClick and onPageScrolled both use it as the offset of the second
	 * tab.
	 */
	private static int tabWidth;
	private TextView tv_tab1;
	private TextView tv_tab2;
	private ImageView tabLine;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language ("zh" by default) is applied before the layout is inflated;
        // initEvents is empty and not called here.
        String lange=(String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
        setContentView(R.layout.activity_message);
		initViews();
    }
	
	/**
	 * 添加事件
	 */
	@Override
	protected void initEvents() {
		
	}

	/**
	 * 初始化View
	 */
	@Override
	protected void initViews() {
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
		tabLine = (ImageView) findViewById(R.id.tabLine);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		tv_tab1.setOnClickListener(this);
		tv_tab2.setOnClickListener(this);
		fragments.add(new NewsFragment());//消息通知
		fragments.add(new FriendDynamicsFragment());//好友动态
		// Example: an mScreenWidth of 1080 px gives a tabWidth of 540, so the second tab's
		// underline starts at x = 540.
		tabWidth = mScreenWidth /2;

		// Builds a solid bar one tab wide and 4 dp tall, filled with the selected-tab colour.
		Bitmap mbp = Bitmap.createBitmap(tabWidth, Utils.dip2px(this, 4), Bitmap.Config.ARGB_8888);
		// 通过Bitmap创建一个新的画布
		Canvas canvasTemp = new Canvas(mbp);
		// 用选中色填充画布
		canvasTemp.drawColor(getResources().getColor(R.color.tab_text_selected));
		// 设置图片
		tabLine.setImageBitmap(mbp);
		TabNavigationAdapter adapter = new TabNavigationAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Both labels are reset to the default colour first, and then only the clicked tab is
		// highlighted.
		Matrix matrix = new Matrix();
		tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_default));
		switch (v.getId()) {
			case R.id.tv_tab1:
				matrix.setTranslate(0, 0);
				mViewPager.setCurrentItem(0);
				tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_selected));
				break;
			case R.id.tv_tab2:
				matrix.setTranslate(tabWidth, 0);
				mViewPager.setCurrentItem(1);
				tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_selected));
				break;
		}
		tabLine.setImageMatrix(matrix);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The matrix starts at the left edge of the current page's tab and is shifted by the
		// scroll fraction.
		Matrix matrix = new Matrix();
		switch (position) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
				
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;
		}
		// Example: position 0 with positionOffset 0.5 and tabWidth 540 shifts the bar 270 px,
		// halfway to tab 2.
		float t = tabWidth * positionOffset;
		matrix.postTranslate(t, 0);
		tabLine.setImageMatrix(matrix);
	}


	@Override
	public void onPageSelected(int position) {
		// Matches the colouring in onClick, so a swipe highlights the same tab as a tap.
		tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_default));
		switch (position) {
			case 0:
				tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_selected));
				break;
			case 1:
				tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_selected));
				break;
		}
	}
	private class TabNavigationAdapter extends FragmentPagerAdapter {

		public TabNavigationAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// The same fragment instances from `fragments` are handed out each time they are
			// requested.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The count is fixed at 2, matching the two fragments added in initViews.
			return 2;
		}

	} 
}
