/*
 * Shows one newly added bitmap from Bimp.bmp, chosen by the "position" extra, with delete and exit
 * buttons. Delete does not change Bimp.bmp itself: it broadcasts "ChangePhoto" with the position,
 * so the notice editor's receiver removes the bitmap and redraws, then it closes the screen. Exit
 * only closes the screen.
 */
package com.ds.sm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.entity.Bimp;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

public class ChangePhotoActivity extends Activity{
	ImageView img;
	Button photo_bt_exit;
	Button photo_bt_del;
	int position;
	Bitmap map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String lange = ((String) SPUtils.get( ChangePhotoActivity.this,"language", "zh"));
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_editimg);
		img = (ImageView)findViewById(R.id.img);
		photo_bt_exit = (Button)findViewById(R.id.photo_bt_exit);
		photo_bt_del = (Button)findViewById(R.id.photo_bt_del);

		// The delete button is made visible here; its default visibility comes from the layout.
		photo_bt_del.setVisibility(View.VISIBLE);
		
		position = this.getIntent().getIntExtra("position", 0);
		// The position defaults to 0 when no extra is given, and it must fall within Bimp.bmp.
		map = Bimp.bmp.get(position);
		
		img.setImageBitmap(map);
		//删除图片
		photo_bt_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.setAction("ChangePhoto");
				sendBroadcast(intent);				
				finish();		
			}
		});
		//退出本界面
		photo_bt_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
