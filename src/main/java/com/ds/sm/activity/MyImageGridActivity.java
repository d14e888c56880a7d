/*
 * Shows a grid of images passed in the intent and handles the user's pick. Each tap stores the
 * picked path in `BimpVideo.imagePath`. The "come_mak" extra then decides what follows: "MTA"
 * opens CardHomePageActivity, "Change" broadcasts "addpic", and "Share" adds the path to
 * `Bimp.drr` while it holds fewer than 3. The activity finishes after every tap.
 */
package com.ds.sm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ds.covestro.R;
import com.ds.sm.adapter.MyImageGridAdapter;
import com.ds.sm.entity.Bimp;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.entity.ImageItem;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

import java.util.List;

/**
 * 这个是用于进行图片显示的时候的界面
 */
public class MyImageGridActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	List<ImageItem> dataList;
	GridView gridView;
	MyImageGridAdapter adapter;
	String come_mak;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange=(String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_myimage_grid);
		// The extra must be a serialized List<ImageItem>; the cast is unchecked.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		// The caller must supply "come_mak", because every tap calls equals on it.
		come_mak = getIntent().getStringExtra("come_mak");

		initView();
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the default highlight when a cell is pressed.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new MyImageGridAdapter(MyImageGridActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The path is stored before the branch, so it is updated even for an unknown
				// "come_mak" or a full share list.
				BimpVideo.imagePath = dataList.get(position).imagePath;
				// "MTA" starts CardHomePageActivity and "Change" sends the "addpic" broadcast.
				if(come_mak.equals("MTA")){
					Intent intent = new Intent(MyImageGridActivity.this,CardHomePageActivity.class);
					startActivity(intent);
				}else if(come_mak.equals("Change")){
					Intent intent = new Intent();
					intent.setAction("addpic");
					sendBroadcast(intent);
				}else if(come_mak.equals("Share") && Bimp.drr.size() < 3){
					// ShareActivity decodes the new path into Bimp.bmp when it comes back.
					Bimp.drr.add(BimpVideo.imagePath);
				}
				// Finishes in every case. Example: under "Share" with 3 paths already in
				// `Bimp.drr`, nothing is added, but `imagePath` still changes.
				finish();
			}
		});

	}
}
