/*
 * Shows the device's picture folders in a grid and opens MyImageGridActivity with the chosen
 * folder's images. onCreate must initialise AlbumHelper before initData reads the folder list, and
 * initData must run before initView, because the adapter is built over dataList. The "come_mak"
 * extra is passed on unchanged to the next screen.
 */
package com.ds.sm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.adapter.ImageBucketAdapter;
import com.ds.sm.entity.AlbumHelper;
import com.ds.sm.entity.ImageBucket;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * This is the Activity that shows the folder.
 * 
 */
public class SelectPicActivity extends Activity {
	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Static and public, so other classes can read it; it is decoded again from the placeholder
	 * drawable each time this screen is created.
	 */
	public static Bitmap bimap;
	ImageView discover_back;
	String come_mak;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_image_bucket);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		come_mak = getIntent().getStringExtra("come_mak");
		initData();
		initView();

	}

	private void initData() {

		dataList = helper.getImagesBucketList(false);

		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);

	}

	private void initView() {
		discover_back = (ImageView) findViewById(R.id.discover_back);
		discover_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectPicActivity.this.finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(SelectPicActivity.this,
						MyImageGridActivity.class);
				// The cast to Serializable throws ClassCastException at runtime if imageList's
				// type does not implement Serializable.
				intent.putExtra(
						SelectPicActivity.EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				intent.putExtra("come_mak", come_mak);
				startActivity(intent);
				// Finishing here means that going back from the image grid does not return to the
				// folder list.
				finish();
			}
		});

	}
}
