/*
 * Builds a check-in card from a photo: the activity decodes the image whose path
 * BimpVideo.imagePath holds, turns it upright from its EXIF orientation, then fetches the user's
 * sport items from the server and lists them in a one-row grid. Picking an item shows one of three
 * input panels (duration only, duration plus distance, or pace plus distance) and draws a white
 * text band over a screen-fitted copy of the photo. Wheel pickers fill the panel fields, and the
 * finish buttons redraw the card with the entered values. Shared fields carry the chosen item
 * index, the last entered values and a count flag that the next button checks before it hands the
 * finished bitmap to PostingPictureActivity through BimpVideo.bmp. initViews must run before
 * initEvents, since the listeners use the views it looks up.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.entity.SportItems;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.ProgressLayout;
import com.ds.sm.view.WheelKmEt;
import com.ds.sm.view.WheelPsEt;
import com.ds.sm.view.WheelTimeEt;
import com.ds.sm.view.WheelView;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardHomePageActivity extends BaseActivity {

	/**
	 * mybtmap holds the upright decoded photo and is never drawn on. Each watermark pass starts
	 * from copyBitmap(mybtmap), so an earlier card never stays under a new one. bitMap is the
	 * current watermarked card: mImageView shows it and the next button hands it on.
	 */
	private Bitmap mybtmap = null, bitMap = null;
	private GridView gridView;
	private ProgressLayout progressLayout;
	/**
	 * Sport items from the last successful response. Grid positions index straight into this list,
	 * so posion only means something against it.
	 */
	private List<SportItems> sportInfo = new ArrayList<SportItems>();
	/**
	 * mOldImageView remembers the last highlighted grid image, so the next click can reset its
	 * background before it highlights the new one.
	 */
	private ImageView Cp_back, mImageView, mNewImageView, mOldImageView;
	private ScrollView my_sc;
	/**
	 * setParten shows exactly one of the three filter layouts per selection. One goes with the
	 * duration-and-distance card, two with the pace-and-distance card, and three with the
	 * duration-only card.
	 */
	private LinearLayout horizontalScrollView_RL, userselectionfilter_one,
			userselectionfilter_two, userselectionfilter_three;

	private RelativeLayout next_tv;
	private EditText time_et, kilometre_et;
	private LinearLayout select_time, select_KM;
	private WheelView select_wv_hour, select_wv_mins, select_wv_KMint,
			select_wv_KMfloat;
	/**
	 * The wheel helpers are rebuilt on every touch of their field and read back by the wheel
	 * change listeners. myWeelEt serves both duration fields, kmEt both distance fields and psEt
	 * the pace field.
	 */
	private WheelTimeEt myWeelEt;
	private ImageAdapter adapter;
	private View view;
	private TextView cancel_one, finish_one, cancel_two, finish_two,
			cancel_three, finish_three;
	private Typeface tf;
	// 配速
	private WheelView select_ps_min, select_ps_sec;
	/**
	 * These fields get their text from the wheels, not the keyboard. The touch handlers parse the
	 * current text to preset the wheels, so it has to keep the shapes "01:30", "3.5" and "5'07".
	 */
	private EditText PStime_et, PSkm_et, timeThree_et;
	private LinearLayout my_LL, select_PS;
	private Button la_bt;
	/**
	 * True while my_LL is shifted up by 226dp for a wheel picker. The cancel and finish buttons
	 * reset the top margin only when it is set.
	 */
	boolean panelRaised = false;
	private WheelKmEt kmEt;
	private WheelPsEt psEt;
	/**
	 * PS_TAG routes the distance wheels: 1 writes into PSkm_et, any other value into kilometre_et.
	 * The PSkm_et touch handler sets 1 and the kilometre_et handler sets 2.
	 */
	int PS_TAG = 1;
	/**
	 * time_TAG routes the hour and minute wheels the same way: 1 targets timeThree_et and anything
	 * else targets time_et. timeThree_et's handler sets 1 and time_et's handler sets 2.
	 */
	int time_TAG = 1;
	/**
	 * Index of the selected grid item in sportInfo. Each grid click sets it and the finish buttons
	 * read it.
	 */
	int posion = 1;
	/**
	 * tag_ID, SC, PS and KM are the values the next button sends as extras. A finish button fills
	 * them and sends "0" for any measure its panel lacks. Example: finishing the pace panel with
	 * 5'07 over 3.5 gives SC "0", PS "5'07" and KM "3.5".
	 */
	String tag_ID = "1";
	String SC = "0";
	String PS = "0";
	String KM = "0";
	/**
	 * count is 1 until a finish button succeeds, then 2. setParten resets it to 1 on each new
	 * selection, so the next button refuses to go on until the current selection has been
	 * completed.
	 */
	int count = 1;
	/**
	 * Name of the selected item, sent wrapped in # characters as the topic extra.
	 */
	String topic;

	/**
	 * Sets up the screen in order: language, layout, view lookup, progress state, then photo
	 * decoding and the network call. When BimpVideo.imagePath is null, neither getData nor
	 * initEvents runs. The progress view then stays up and no listeners are attached.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 读取存储的数据 */
		String lange = (String) SPUtils.get(CardHomePageActivity.this,
				"language", "zh");
		// The stored language code, "zh" by default, is applied before setContentView, so whatever
		// Utils.updateActivity changes is in place when the layout is inflated.
		Utils.updateActivity(CardHomePageActivity.this, lange);
		setContentView(R.layout.activity_cardhomepage);
		initViews();
		progressLayout.showProgress();
		if (BimpVideo.imagePath != null) {
			// The EXIF orientation decides whether the decoded photo is rotated. A degree of 0,
			// which is also the result when the file can't be read, keeps the decode as it is; any
			// other angle rotates it into a fresh bitmap.
			int degree = readPictureDegree(BimpVideo.imagePath);
			if (degree == 0) {
				mybtmap = BimpVideo.decodePhoto(BimpVideo.imagePath);
			} else {
				mybtmap = rotaingImageView(degree,
						BimpVideo.decodePhoto(BimpVideo.imagePath));
			}
			// The response callback of getData calls copyBitmap(mybtmap), so mybtmap has to be set
			// before the request returns; it is assigned just above.
			getData();
			initEvents();
		}

	}
    
	/***
	 * 旋转bitmap
	 * @param angle
	 * @param bitmap
	 * @return
	 */
	private Bitmap rotaingImageView(int angle,Bitmap bitmap) {
		// Rotating about the origin and calling createBitmap over the full source rectangle gives
		// a bitmap sized to the rotated bounds. A 4000x3000 image turned 90 degrees comes back
		// 3000x4000, and the true flag turns on bilinear filtering.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		/*旋转图片 动作 */
		   return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	/***
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	private int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives
		// 180 and ROTATE_270 gives 270. A missing tag reads as ORIENTATION_NORMAL. That value, any
		// other value including the flips, or an IOException while reading all leave 0.
		int degree  = 0;
		try {
		        ExifInterface exifInterface = new ExifInterface(path);
		        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
		        switch (orientation) {
		                case ExifInterface.ORIENTATION_ROTATE_90:
		                degree = 90;
		                break;
		                 case ExifInterface.ORIENTATION_ROTATE_180:
		                 degree = 180;
		                 break;
		                 case ExifInterface.ORIENTATION_ROTATE_270:
		                 degree = 270;
		                 break;
		                 }
		     } catch (IOException e) {
		                e.printStackTrace();
		    }
		return degree;
	}


	/**
	 * Posts one authenticated request for the user's sport items and fills the grid from the
	 * answer; each call creates a new Volley queue. Utils.md5Str combines the endpoint URL with
	 * the stored userId (default "0"), and interfacekey is that value passed through
	 * Utils.getMD5Str. temptime is the current time in whole seconds: 1234567 ms gives "1234".
	 */
	private void getData() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		final String md5Str = Utils.md5Str(AppApi.serverAddress + "index.php/i/event/sportItemsPartner/", SPUtils
				.get(CardHomePageActivity.this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", System.currentTimeMillis() / 1000 + "");
		map.put("client_user_id", (String) SPUtils.get(
				CardHomePageActivity.this, "userId", "0"));
		JsonRequestWithAuth<List<SportItems>> userRequest = new JsonRequestWithAuth<List<SportItems>>(
				AppApi.serverAddress + "index.php/i/event/sportItemsPartner/",
				new TypeToken<List<SportItems>>() {
				}.getType(), new Response.Listener<List<SportItems>>() {

					@Override
					public void onResponse(List<SportItems> response) {
						// Volley delivers the response on the main thread, so the views can be
						// touched directly here. The list replaces sportInfo so that grid
						// positions line up with it.
						sportInfo = response;
						adapter = new ImageAdapter(CardHomePageActivity.this,
								response);
						gridView.setAdapter(adapter);
						// Every item gets a fixed 110dp column and the column count equals the
						// item count, so all items sit in one row whose width grows with the list.
						// For example, 6 items at density 2.0 make the grid 1320 px wide with 220
						// px columns. NO_STRETCH keeps the columns from widening to fill spare
						// space.
						int allWidth = dip2px(response.size() * 110);
						int itemWidth = dip2px(110);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
								LinearLayout.LayoutParams.MATCH_PARENT);
						gridView.setLayoutParams(params);
						gridView.setColumnWidth(itemWidth);
						gridView.setStretchMode(GridView.NO_STRETCH);
						gridView.setNumColumns(response.size());
						// Content is shown only here. The error listener below is empty, so on
						// failure the progress view stays and the grid remains empty.
						progressLayout.showContent();
						// The first preview is just the screen-fitted photo, with no watermark
						// until an item is picked.
						bitMap = copyBitmap(mybtmap);
						mImageView.setImageBitmap(bitMap);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
		requestQueue.add(userRequest);
	}


	/**
	 * Looks up all views and sizes the item strip and the input panels from the screen height.
	 * Both subtract the 54dp and 360dp parts and the status bar. With a 1920 px screen at density
	 * 3.0 and a 75 px status bar, the panels get 1920 - 162 - 1080 - 75 = 603 px, and the item
	 * strip gets 40dp (120 px) less, 483 px.
	 */
	@Override
	protected void initViews() {
		int ScreenHeight = Utils.getScreenHeight(CardHomePageActivity.this);
		int Height = ScreenHeight - dip2px(54) - dip2px(360) - dip2px(40)
				- Utils.getStatusHeight(CardHomePageActivity.this);
		int height = ScreenHeight - dip2px(54) - dip2px(360)
				- Utils.getStatusHeight(CardHomePageActivity.this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				Utils.getScreenWidth(CardHomePageActivity.this), Height);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Utils.getScreenWidth(CardHomePageActivity.this), height);
		progressLayout = (ProgressLayout) findViewById(R.id.id_stickynavlayout_progressLayout);
		horizontalScrollView_RL = (LinearLayout) findViewById(R.id.horizontalScrollView_RL);
		horizontalScrollView_RL.setLayoutParams(param);
		userselectionfilter_one = (LinearLayout) findViewById(R.id.userselectionfilter_one);
		userselectionfilter_one.setLayoutParams(params);
		userselectionfilter_two = (LinearLayout) findViewById(R.id.userselectionfilter_two);
		userselectionfilter_two.setLayoutParams(params);
		userselectionfilter_three = (LinearLayout) findViewById(R.id.userselectionfilter_three);
		userselectionfilter_three.setLayoutParams(params);
		my_sc = (ScrollView) findViewById(R.id.my_sc);
		la_bt = (Button) findViewById(R.id.la_bt);
		my_LL = (LinearLayout) findViewById(R.id.my_LL);
		select_time = (LinearLayout) findViewById(R.id.select_time);
		select_KM = (LinearLayout) findViewById(R.id.select_KM);
		select_PS = (LinearLayout) findViewById(R.id.select_PS);
		select_wv_hour = (WheelView) findViewById(R.id.select_wv_hour);
		select_wv_mins = (WheelView) findViewById(R.id.select_wv_mins);
		select_wv_KMint = (WheelView) findViewById(R.id.select_wv_KMint);
		select_wv_KMfloat = (WheelView) findViewById(R.id.select_wv_KMfloat);
		select_ps_min = (WheelView) findViewById(R.id.select_ps_min);
		select_ps_sec = (WheelView) findViewById(R.id.select_ps_sec);
		time_et = (EditText) findViewById(R.id.time_et);
		kilometre_et = (EditText) findViewById(R.id.kilometre_et);
		PStime_et = (EditText) findViewById(R.id.PStime_et);
		PSkm_et = (EditText) findViewById(R.id.PSkm_et);
		timeThree_et = (EditText) findViewById(R.id.timeThree_et);
		view = findViewById(R.id.view);
		gridView = (GridView) findViewById(R.id.gridview);
		cancel_one = (TextView) findViewById(R.id.cancel_one);
		finish_one = (TextView) findViewById(R.id.finish_one);
		cancel_two = (TextView) findViewById(R.id.cancel_two);
		finish_two = (TextView) findViewById(R.id.finish_two);
		cancel_three = (TextView) findViewById(R.id.cancel_three);
		finish_three = (TextView) findViewById(R.id.finish_three);
		mImageView = (ImageView) findViewById(R.id.imageciew);
		Cp_back = (ImageView) findViewById(R.id.Cp_back);
		next_tv = (RelativeLayout) findViewById(R.id.next_tv);
		// The condensed bold typeface is loaded once here. It is later set on the watermark Paint
		// for the sport name, the date, the values and the check-in count.
		tf = Typeface.createFromAsset(getAssets(),
				"AkzidenzGrotesk-BoldCondAlt.ttf");
		la_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A topMargin of 54dp is the resting position. The field touch handlers move my_LL
				// up with -226dp so the wheels are not hidden, and panelRaised records that it has been
				// moved.
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
						.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
				lp1.topMargin = dip2px(54);
				my_LL.requestLayout();
				panelRaised = false;
			}
		});

	}

	/**
	 * Wires the wheel listeners, the field touch handlers, the grid selection and the buttons. It
	 * is called only after initViews and only when a photo path exists.
	 */
	@Override
	protected void initEvents() {
		// Each pace wheel change rebuilds PStime_et from both wheels through psEt. psEt is created
		// by the PStime_et touch handler, so these listeners depend on that touch having happened
		// first.
		select_ps_sec.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = psEt.getDatatimes();
				PStime_et.setText(value);
			}
		});
		select_ps_min.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = psEt.getDatatimes();
				PStime_et.setText(value);
			}
		});

		// Hour and minute changes write the combined value into whichever duration field was
		// touched last, as chosen by time_TAG.
		select_wv_hour.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = myWeelEt.getDateTime();
				if (time_TAG == 1) {
					timeThree_et.setText(value);
				} else {
					time_et.setText(value);
				}
			}
		});

		select_wv_mins.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = myWeelEt.getDateTime();
				if (time_TAG == 1) {
					timeThree_et.setText(value);
				} else {
					time_et.setText(value);
				}

			}
		});

		// The distance wheels write the same way into the field chosen by PS_TAG, with kmEt
		// supplying the combined text.
		select_wv_KMint.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = kmEt.getDataKM();
				if (PS_TAG == 1) {
					PSkm_et.setText(value);
				} else {
					kilometre_et.setText(value);
				}
			}
		});

		select_wv_KMfloat.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = kmEt.getDataKM();
				if (PS_TAG == 1) {
					PSkm_et.setText(value);
				} else {
					kilometre_et.setText(value);
				}
			}
		});

		// Opens the hour/minute picker for time_et in place of the keyboard. The handler does not
		// check the event action, so every down, move and up event repeats the parsing and
		// rebuilds myWeelEt. Returning true consumes each event.
		time_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) { //时长
				int inType = 0;
				inType = time_et.getInputType(); // backup the input type
				time_et.setInputType(InputType.TYPE_NULL); // disable soft
															// input
				time_et.onTouchEvent(event); // call native handler
				time_et.setInputType(inType); // restore input type

				// The duration picker replaces the distance picker, so only one of the two is
				// visible for this panel.
				select_time.setVisibility(View.VISIBLE);
				select_KM.setVisibility(View.GONE);
                 
				// Parses the current text to preset the wheels. "01:30" splits into "01" and "30";
				// the leading zero is dropped from "01" to give hour 1, and the minutes become 30.
				// "10:05" gives 10 and 5.
				String[] temp = time_et.getText().toString().split(":");

				String hourStr = temp[0];
				if (hourStr.charAt(0) == '0') {
					hourStr = hourStr.charAt(1) + "";
				}
				int hour = Integer.parseInt(hourStr);

				String minStr = temp[1];
				if (minStr.charAt(0) == '0') {
					minStr = minStr.charAt(1) + "";
				}
				int min = Integer.parseInt(minStr);

				myWeelEt = new WheelTimeEt(select_wv_hour, select_wv_mins);
				myWeelEt.setItem(hour, min);

				// my_LL is pulled up by 226dp so the picker below the panel comes into view. The
				// queued message 1 then scrolls my_sc to the bottom on a later pass of the main
				// loop.
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
						.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
				lp1.topMargin = -dip2px(226);
				my_LL.requestLayout();
				handler.sendEmptyMessage(1);
				panelRaised = true;
				// Marks time_et as the target for later hour and minute wheel changes.
				time_TAG = 2;
				return true;
			}
		});

		kilometre_et.setOnTouchListener(new View.OnTouchListener() { //公里

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = 0;
				inType = kilometre_et.getInputType(); // backup the input type
				kilometre_et.setInputType(InputType.TYPE_NULL); // disable soft																															
																														// input
				kilometre_et.onTouchEvent(event); // call native handler
				kilometre_et.setInputType(inType); // restore input type

				select_time.setVisibility(View.GONE);
				select_KM.setVisibility(View.VISIBLE);

				// split takes a regular expression, so the dot is escaped; an unescaped "." would
				// match every character. "3.5" yields the whole part 3 and the fraction 5 for the
				// two distance wheels.
				String[] temp = kilometre_et.getText().toString().split("\\."); //公里数  

				String kmStr = temp[0];
				int intKM = Integer.parseInt(kmStr);

				String secStr = temp[1];
				int secKM = Integer.parseInt(secStr);

				kmEt = new WheelKmEt(select_wv_KMint, select_wv_KMfloat);
				kmEt.setItem(intKM, secKM);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
						.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
				lp1.topMargin = -dip2px(226);
				my_LL.requestLayout();
				handler.sendEmptyMessage(1);
				panelRaised = true;
				// Marks kilometre_et as the target for later distance wheel changes.
				PS_TAG = 2;
				return true;
			}
		});

		// Opens the pace picker for PStime_et in place of the distance picker, following the same
		// steps as the duration field.
		PStime_et.setOnTouchListener(new View.OnTouchListener() { //配速

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = 0;
				inType = PStime_et.getInputType(); // backup the input type
				PStime_et.setInputType(InputType.TYPE_NULL); // disable soft
																// input
				PStime_et.onTouchEvent(event); // call native handler
				PStime_et.setInputType(inType); // restore input type

				select_PS.setVisibility(View.VISIBLE);
				select_KM.setVisibility(View.GONE);

				// Pace text puts an apostrophe between minutes and seconds. "5'07" gives 5 minutes
				// and, after the leading zero of "07" is dropped, 7 seconds.
				String[] temp = PStime_et.getText().toString().split("'"); //配速 

				String minPS = temp[0];
				int minInt = Integer.parseInt(minPS);

				String secPS = temp[1];
				if (secPS.charAt(0) == '0') {
					secPS = secPS.charAt(1) + "";
				}
				int secInt = Integer.parseInt(secPS);

				psEt = new WheelPsEt(select_ps_min, select_ps_sec);
				psEt.setItem(minInt, secInt);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
						.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
				lp1.topMargin = -dip2px(226);
				my_LL.requestLayout();
				handler.sendEmptyMessage(1);
				panelRaised = true;
				return true;
			}
		});

		// Opens the distance picker for PSkm_et, hides the pace picker and points PS_TAG at this
		// field.
		PSkm_et.setOnTouchListener(new View.OnTouchListener() { 

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = 0;
				inType = PSkm_et.getInputType(); // backup the input type
				PSkm_et.setInputType(InputType.TYPE_NULL); // disable soft
															// input
				PSkm_et.onTouchEvent(event); // call native handler
				PSkm_et.setInputType(inType); // restore input type

				select_PS.setVisibility(View.GONE);
				select_KM.setVisibility(View.VISIBLE);

				String[] temp = PSkm_et.getText().toString().split("\\."); //公里数

				String kmStr = temp[0];
				int intKM = Integer.parseInt(kmStr);

				String secStr = temp[1];
				int secKM = Integer.parseInt(secStr);

				kmEt = new WheelKmEt(select_wv_KMint, select_wv_KMfloat);
				kmEt.setItem(intKM, secKM);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
						.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
				lp1.topMargin = -dip2px(226);
				my_LL.requestLayout();
				handler.sendEmptyMessage(1);
				PS_TAG = 1;
				panelRaised = true;
				return true;
			}
		});

		// Duration-only field: shows the hour/minute picker and sets time_TAG to 1 so the wheels
		// write back here. Unlike time_et's handler, it leaves select_KM as it is.
		timeThree_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = 0;
				inType = timeThree_et.getInputType(); // backup the input type
				timeThree_et.setInputType(InputType.TYPE_NULL); // disable soft
																// input
				timeThree_et.onTouchEvent(event); // call native handler
				timeThree_et.setInputType(inType); // restore input type

				select_time.setVisibility(View.VISIBLE);

				String[] temp = timeThree_et.getText().toString().split(":");

				String hourStr = temp[0];
				if (hourStr.charAt(0) == '0') {
					hourStr = hourStr.charAt(1) + "";
				}
				int hour = Integer.parseInt(hourStr);

				String minStr = temp[1];
				if (minStr.charAt(0) == '0') {
					minStr = minStr.charAt(1) + "";
				}
				int min = Integer.parseInt(minStr);

				myWeelEt = new WheelTimeEt(select_wv_hour, select_wv_mins);
				myWeelEt.setItem(hour, min);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
						.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
				lp1.topMargin = -dip2px(226);
				my_LL.requestLayout();
				handler.sendEmptyMessage(1);
				time_TAG = 1;
				panelRaised = true;
				return true;
			}
		});

		// Selecting a grid item highlights it and hides the item strip. setParten then picks the
		// input panel and draws a zero-valued preview card.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int posion,
					long arg3) {

				// This is the image inside the clicked cell. The previous image goes back to dark
				// grey and this one turns white, so only one item is highlighted.
				mNewImageView = (ImageView) view.findViewById(R.id.image);

				// 将上一次点击的ImageView背景色修改为深灰色
				if (mOldImageView != null) {
					mOldImageView.setBackgroundColor(0xff555555);
				}

				// 将此次点击的ImageView背景色修改为白色
				if (mNewImageView != null) {
					mNewImageView.setBackgroundColor(Color.WHITE);
					mOldImageView = mNewImageView;
				}
				// The posion and view parameters shadow the activity fields of the same names.
				// That is why storing the index and hiding the activity's view go through
				// CardHomePageActivity.this.
				CardHomePageActivity.this.posion = posion;
				topic=sportInfo.get(CardHomePageActivity.this.posion).item;
				CardHomePageActivity.this.view.setVisibility(View.GONE);
				horizontalScrollView_RL.setVisibility(View.GONE);
				// parameter and id arrive as strings in SportItems and are parsed here; setParten
				// uses them to choose the panel.
				int markInt = Integer
						.parseInt(sportInfo.get(posion).parameter);
				String runid = sportInfo.get(posion).id;
				setParten(markInt, runid, sportInfo.get(posion).item, sportInfo.get(posion).finish_times);
			}

		});

		// Cancel leaves the current card and the field texts as they are. It only lowers my_LL
		// back to 54dp if it was raised, hides every picker and panel, and shows the item strip
		// again. count keeps its value, so after a fresh selection it stays 1.
		cancel_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (panelRaised) {
					RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
							.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
					lp1.topMargin = dip2px(54);
					my_LL.requestLayout();
					panelRaised = false;
				}
				select_time.setVisibility(View.GONE);
				select_KM.setVisibility(View.GONE);
				select_PS.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				userselectionfilter_one.setVisibility(View.GONE);
				userselectionfilter_two.setVisibility(View.GONE);
				userselectionfilter_three.setVisibility(View.GONE);
				horizontalScrollView_RL.setVisibility(View.VISIBLE);

			}
		});

		// Completes the duration-and-distance card. The texts have to differ from both "00:00" and
		// "0.0". If either still equals its zero text, a toast asks for input and nothing else
		// changes.
		finish_one.setOnClickListener(new View.OnClickListener() {  //时长完成

			@Override
			public void onClick(View arg0) {
				if(time_et.getText().toString().equals("00:00")||kilometre_et.getText().toString().equals("0.0")){
					 showShortToast("请填写时长或公里数");
				}else{
					if (panelRaised) {
						RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
								.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
						lp1.topMargin = dip2px(54);
						my_LL.requestLayout();
						panelRaised = false;
					}
					select_time.setVisibility(View.GONE);
					select_KM.setVisibility(View.GONE);
					select_PS.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					userselectionfilter_one.setVisibility(View.GONE);
					userselectionfilter_two.setVisibility(View.GONE);
					userselectionfilter_three.setVisibility(View.GONE);
					horizontalScrollView_RL.setVisibility(View.VISIBLE);
					// The card is redrawn from the clean photo, not from the previous card, so the
					// zero-valued preview is replaced. The check-in count shown is finish_times
					// plus one, so "9" becomes "10". The duration text gets the hour string
					// resource appended.
					bitMap = copyBitmap(mybtmap);
					bitMap = createWatermark(bitMap,  //在图片上加水印 
							Integer.parseInt(sportInfo.get(CardHomePageActivity.this.posion).id),
							sportInfo.get(CardHomePageActivity.this.posion).item,
							(Integer.parseInt(sportInfo.get(CardHomePageActivity.this.posion).finish_times) + 1)+"",
							time_et.getText()+ getString(R.string.hour),
							kilometre_et.getText().toString(), getdata());
					mImageView.setImageResource(0);
					mImageView.setImageBitmap(bitMap);
					// Stores what the next button forwards: the duration in SC, no pace, and the
					// distance in KM. count 2 unlocks the next button.
					tag_ID=sportInfo.get(CardHomePageActivity.this.posion).id;
					SC=time_et.getText().toString();
					PS="0";
					KM=kilometre_et.getText().toString();
					count=2;
				}
				
			}
			
		});

		// Same reset as the first cancel button, for the pace panel.
		cancel_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (panelRaised) {
					RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
							.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
					lp1.topMargin = dip2px(54);
					my_LL.requestLayout();
					panelRaised = false;
				}
				select_time.setVisibility(View.GONE);
				select_KM.setVisibility(View.GONE);
				select_PS.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				userselectionfilter_one.setVisibility(View.GONE);
				userselectionfilter_two.setVisibility(View.GONE);
				userselectionfilter_three.setVisibility(View.GONE);
				horizontalScrollView_RL.setVisibility(View.VISIBLE);
			}
		});

		// Completes the pace-and-distance card. A pace of "0'00" or a distance of "0.0" is
		// rejected with a toast.
		finish_two.setOnClickListener(new View.OnClickListener() { //配速完成

			@Override
			public void onClick(View arg0) {
				if(PStime_et.getText().toString().equals("0'00")||PSkm_et.getText().toString().equals("0.0")){
					 showShortToast("请填写配速或公里数");
				}else{
					
					if (panelRaised) {
						RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
								.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
						lp1.topMargin = dip2px(54);
						my_LL.requestLayout();
						panelRaised = false;
					}
					select_time.setVisibility(View.GONE);
					select_KM.setVisibility(View.GONE);
					select_PS.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					userselectionfilter_one.setVisibility(View.GONE);
					userselectionfilter_two.setVisibility(View.GONE);
					userselectionfilter_three.setVisibility(View.GONE);
					horizontalScrollView_RL.setVisibility(View.VISIBLE);
					// Same redraw as the duration card, but the middle line carries the pace with
					// the minutes-per-kilometre resource appended. setParten reaches this panel
					// only for id 4, so createWatermark draws the pace icon beside it.
					bitMap = copyBitmap(mybtmap);
					bitMap = createWatermark(bitMap,
							Integer.parseInt(sportInfo.get(CardHomePageActivity.this.posion).id),
							sportInfo.get(CardHomePageActivity.this.posion).item,
							(Integer.parseInt(sportInfo.get(CardHomePageActivity.this.posion).finish_times) + 1)+"",
							PStime_et.getText().toString()+ getString(R.string.mins_kilo),
							PSkm_et.getText().toString(), getdata());
					mImageView.setImageResource(0);
					mImageView.setImageBitmap(bitMap);
					// Records SC as "0", the pace in PS and the distance in KM.
					tag_ID=sportInfo.get(CardHomePageActivity.this.posion).id;
					SC="0";
					PS=PStime_et.getText().toString();
					KM=PSkm_et.getText().toString();
					count=2;
				}
				
			}
		});

		cancel_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (panelRaised) {
					RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
							.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
					lp1.topMargin = dip2px(54);
					my_LL.requestLayout();
					panelRaised = false;
				}
				select_time.setVisibility(View.GONE);
				select_KM.setVisibility(View.GONE);
				select_PS.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				userselectionfilter_one.setVisibility(View.GONE);
				userselectionfilter_two.setVisibility(View.GONE);
				userselectionfilter_three.setVisibility(View.GONE);
				horizontalScrollView_RL.setVisibility(View.VISIBLE);
			}
		});

		// Completes the duration-only card. Only "00:00" is rejected, and the card is redrawn with
		// createWatermark2, which has no distance line.
		finish_three.setOnClickListener(new View.OnClickListener() {   //仅时长完成

			@Override
			public void onClick(View arg0) {
				if(timeThree_et.getText().toString().equals("00:00")){
					 showShortToast("请填写时长");
				}else{
					if (panelRaised) {
						RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) my_LL
								.getLayoutParams();// 定义成父布局的参数，也可以是LinearLayout.LayoutParams，FrameLayout.LayoutParams
						lp1.topMargin = dip2px(54);
						my_LL.requestLayout();
						panelRaised = false;
					}
					select_time.setVisibility(View.GONE);
					select_KM.setVisibility(View.GONE);
					select_PS.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					userselectionfilter_one.setVisibility(View.GONE);
					userselectionfilter_two.setVisibility(View.GONE);
					userselectionfilter_three.setVisibility(View.GONE);
					horizontalScrollView_RL.setVisibility(View.VISIBLE);
					bitMap = copyBitmap(mybtmap);
					bitMap = createWatermark2(bitMap,
							Integer.parseInt(sportInfo.get(CardHomePageActivity.this.posion).id),
							sportInfo.get(CardHomePageActivity.this.posion).item,
							(Integer.parseInt(sportInfo.get(CardHomePageActivity.this.posion).finish_times) + 1)+"",
							timeThree_et.getText().toString()+ getString(R.string.hour),getdata());
					mImageView.setImageResource(0);
					mImageView.setImageBitmap(bitMap);
					// Only the duration is forwarded; PS and KM are both "0".
					tag_ID=sportInfo.get(CardHomePageActivity.this.posion).id;
					SC=timeThree_et.getText().toString();
					PS="0";
					KM="0";
					count=2;
				}
				
			}
		});

		// Hands the finished card on. count 1 means no finish button has succeeded since the last
		// selection, so only a toast appears. Otherwise the card bitmap goes into the shared
		// BimpVideo.bmp and the id, the values and the #topic# travel as extras. A preference
		// under AppApi.newSevenMinutePtrainer is then set to "0" and this activity finishes.
		next_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
              if(count==1){
            	  showCustomToast(getString(R.string.finish_choose));
              }else{
            	  BimpVideo.bmp=bitMap;            
     			 Intent intent=new Intent(new Intent(CardHomePageActivity.this,PostingPictureActivity.class));
     			intent.putExtra("Cards", "CardHome");
     			intent.putExtra("tag_ID", tag_ID);
     			intent.putExtra("SC", SC);
     			intent.putExtra("PS", PS);
     			intent.putExtra("KM", KM);
     			intent.putExtra("topic", "#"+topic+"#");
     			startActivity(intent);
     			SPUtils.put(CardHomePageActivity.this,AppApi.newSevenMinutePtrainer, "0");
     			finish();
              }

			}
		});

		// The back arrow recycles any bitmap left in BimpVideo.bmp before it closes the screen, as
		// the hardware back key does in onKeyDown.
		Cp_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (BimpVideo.bmp != null) {
					BimpVideo.bmp.recycle();
				}
				finish();
			}
		});
	}

	/**
	 * Chooses the input panel for the picked item and draws a preview card with zero values. The
	 * checks run in order: parameter 1 gives the duration-only panel; parameter 2 with id "4"
	 * gives the pace-and-distance panel; id "17" with any other parameter gives the duration-only
	 * panel; everything else gives the duration-and-distance panel. Example: parameter 2 with id
	 * "7" falls through to the last branch.
	 */
	private void setParten(int parameter, String id, String item, String finish_times) {
         count=1;
		if (parameter == 1) {
			userselectionfilter_one.setVisibility(View.GONE);
			userselectionfilter_two.setVisibility(View.GONE);
			userselectionfilter_three.setVisibility(View.VISIBLE);
			bitMap = copyBitmap(mybtmap);
			bitMap = createWatermark2(bitMap, Integer.parseInt(id), item,Integer.parseInt(finish_times) + 1 + "",
					"00:00" + getString(R.string.hour), getdata());
			mImageView.setImageResource(0);
			mImageView.setImageBitmap(bitMap);
			handler.sendEmptyMessage(1);
		} else if ((parameter == 2) && id.equals("4")) {
			userselectionfilter_one.setVisibility(View.GONE);
			userselectionfilter_two.setVisibility(View.VISIBLE);
			userselectionfilter_three.setVisibility(View.GONE);
			bitMap = copyBitmap(mybtmap);
			bitMap = createWatermark(bitMap, Integer.parseInt(id), item,
					Integer.parseInt(finish_times) + 1 + "", "0'00"
							+ getString(R.string.mins_kilo), "0.0",
					getdata());
			mImageView.setImageResource(0);
			mImageView.setImageBitmap(bitMap);
			handler.sendEmptyMessage(1);
		} else if (id.equals("17")) {
			userselectionfilter_one.setVisibility(View.GONE);
			userselectionfilter_two.setVisibility(View.GONE);
			userselectionfilter_three.setVisibility(View.VISIBLE);
			bitMap = copyBitmap(mybtmap);
			bitMap = createWatermark2(bitMap, Integer.parseInt(id), item,
					Integer.parseInt(finish_times) + 1 + "", "00:00"
							+ getString(R.string.hour), getdata());
			mImageView.setImageResource(0);
			mImageView.setImageBitmap(bitMap);
			handler.sendEmptyMessage(1);
		} else {
			userselectionfilter_one.setVisibility(View.VISIBLE);
			userselectionfilter_two.setVisibility(View.GONE);
			userselectionfilter_three.setVisibility(View.GONE);
			bitMap = copyBitmap(mybtmap);
			bitMap = createWatermark(bitMap, Integer.parseInt(id), item,
					Integer.parseInt(finish_times) + 1 + "", "00:00"
							+ getString(R.string.hour), "0.0", getdata());
			mImageView.setImageResource(0);
			mImageView.setImageBitmap(bitMap);
			handler.sendEmptyMessage(1);
		}

	}

    /**
     * Handler on the main thread. Message 1 scrolls my_sc to its bottom so the panel or picker
     * just shown is in view, and other message codes are ignored.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				my_sc.fullScroll(View.FOCUS_DOWN);
			}
		};
	};

    /**
     * On the back key the shared BimpVideo.bmp is recycled first. The super call then keeps the
     * default back behaviour.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (BimpVideo.bmp != null) {
				BimpVideo.bmp.recycle();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
	// 带时长或配速、公里数的水印
	private Bitmap createWatermark(Bitmap target, int sportId, String sportName, String checkInCount,
			String timeOrPace, String distance,String date) {
		// Composes the card with a duration or pace line and a distance line. A new RGB_565 bitmap
		// the size of the source (no alpha, two bytes per pixel) receives the photo first, then
		// the band, the sport icon, the count labels, the small icons at x = 255dp and the texts
		// at x = 280dp. Every position is measured up from the bottom edge h, so the band hugs the
		// bottom whatever the photo height, and the source bitmap itself is only read.
		int w = target.getWidth();
		int h = target.getHeight();

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);

		canvas.drawBitmap(target, 0, 0, null);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		Drawable drawable1 = getResources().getDrawable(R.drawable.bg_new);
		BitmapDrawable bd1 = (BitmapDrawable) drawable1;
		Bitmap bmp1 = bd1.getBitmap();
		// The background image is stretched to 360dp by 80dp whatever the photo width; at density
		// 3.0 that is 1080 by 240 px.
		drawImage(canvas, bmp1, 0, h - dip2px(80), dip2px(360), dip2px(80), 0,  //图片
				0);
		 Bitmap bmp3 = null ;
		 // Picks the sport icon by numeric item id. Ids 17 and 23 share one drawable, and only the
		 // ids listed here set bmp3.
		 switch(sportId){
		 case 1:
			 Drawable drawable3 = getResources().getDrawable(R.drawable.gym);
			 BitmapDrawable bd3 = (BitmapDrawable) drawable3;
			 bmp3 = bd3.getBitmap();
			 break;
		 case 2:
			 Drawable drawable33 = getResources().getDrawable(R.drawable.crossfit);
			 BitmapDrawable bd33 = (BitmapDrawable) drawable33;
			  bmp3 = bd33.getBitmap();
			 break;
		 case 3:
			 Drawable drawable333 = getResources().getDrawable(R.drawable.yoga);
			 BitmapDrawable bd333 = (BitmapDrawable) drawable333;
			  bmp3 = bd333.getBitmap();
			 break;
		 case 4:
			 Drawable drawable3334 = getResources().getDrawable(R.drawable.running);
			 BitmapDrawable bd3334 = (BitmapDrawable) drawable3334;
			  bmp3 = bd3334.getBitmap();
			 break;
		 case 5:
			 Drawable drawable33345 = getResources().getDrawable(R.drawable.cycle);
			 BitmapDrawable bd33345 = (BitmapDrawable) drawable33345;
			  bmp3 = bd33345.getBitmap();
			 break;
		 case 6:
			 Drawable drawable333456 = getResources().getDrawable(R.drawable.walk);
			 BitmapDrawable bd333456 = (BitmapDrawable) drawable333456;
			  bmp3 = bd333456.getBitmap();
			 break;
		 case 7:
			 Drawable drawable3334567 = getResources().getDrawable(R.drawable.combat);
			 BitmapDrawable bd3334567 = (BitmapDrawable) drawable3334567;
			  bmp3 = bd3334567.getBitmap();
			 break;
		 case 8:
			 Drawable drawable33345678 = getResources().getDrawable(R.drawable.swimming);
			 BitmapDrawable bd33345678 = (BitmapDrawable) drawable33345678;
			  bmp3 = bd33345678.getBitmap();
			 break;
		 case 9:
			 Drawable drawable333456789 = getResources().getDrawable(R.drawable.boxing);
			 BitmapDrawable bd333456789 = (BitmapDrawable) drawable333456789;
			  bmp3 = bd333456789.getBitmap();
			 break;
		 case 10:
			 Drawable drawable3334567890 = getResources().getDrawable(R.drawable.ballet);
			 BitmapDrawable bd3334567890 = (BitmapDrawable) drawable3334567890;
			  bmp3 = bd3334567890.getBitmap();
			 break;
		 case 11:
			 Drawable drawable33345678901 = getResources().getDrawable(R.drawable.mountaineering);
			 BitmapDrawable bd33345678901 = (BitmapDrawable) drawable33345678901;
			  bmp3 = bd33345678901.getBitmap();
			 break;
		 case 12:
			 Drawable drawable333456789012 = getResources().getDrawable(R.drawable.basketball);
			 BitmapDrawable bd333456789012 = (BitmapDrawable) drawable333456789012;
			  bmp3 = bd333456789012.getBitmap();
			 break;
		 case 13:
			 Drawable drawable3334567890123 = getResources().getDrawable(R.drawable.football);
			 BitmapDrawable bd3334567890123 = (BitmapDrawable) drawable3334567890123;
			  bmp3 = bd3334567890123.getBitmap();
			 break;
		 case 14:
			 Drawable drawable33345678901234 = getResources().getDrawable(R.drawable.badminton);
			 BitmapDrawable bd33345678901234 = (BitmapDrawable) drawable33345678901234;
			  bmp3 = bd33345678901234.getBitmap();
			 break;
		 case 15:
			 Drawable drawable333456789012345 = getResources().getDrawable(R.drawable.tabletennis);
			 BitmapDrawable bd333456789012345 = (BitmapDrawable) drawable333456789012345;
			  bmp3 = bd333456789012345.getBitmap();
			 break;
		 case 16:
			 Drawable drawable3334567890123456 = getResources().getDrawable(R.drawable.tennis);
			 BitmapDrawable bd3334567890123456 = (BitmapDrawable) drawable3334567890123456;
			  bmp3 = bd3334567890123456.getBitmap();
			 break;
		 case 17:
			 Drawable drawable33345678901234567 = getResources().getDrawable(R.drawable.other);
			 BitmapDrawable bd33345678901234567 = (BitmapDrawable) drawable33345678901234567;
			  bmp3 = bd33345678901234567.getBitmap();
			 break;
		 case 19:
			 Drawable drawabl333455678901234567 = getResources().getDrawable(R.drawable.plank);
			 BitmapDrawable bd333455678901234567 = (BitmapDrawable) drawabl333455678901234567;
			  bmp3 = bd333455678901234567.getBitmap();
			 break;
		 case 21:
			 Drawable drawabl33345567890123456 = getResources().getDrawable(R.drawable.taiji);
			 BitmapDrawable bd33345567890123456 = (BitmapDrawable) drawabl33345567890123456;
			  bmp3 = bd33345567890123456.getBitmap();
			 break;
		 case 22:
			 Drawable drawabl3334556789012345 = getResources().getDrawable(R.drawable.longzhou);
			 BitmapDrawable bd3334556789012345 = (BitmapDrawable) drawabl3334556789012345;
			  bmp3 = bd3334556789012345.getBitmap();
			 break;
		 case 23:
			 Drawable drawabl333455678901234 = getResources().getDrawable(R.drawable.other);
			 BitmapDrawable bd333455678901234 = (BitmapDrawable) drawabl333455678901234;
			  bmp3 = bd333455678901234.getBitmap();
			 break;
		 case 24:
			 Drawable drawabl33345567890123 = getResources().getDrawable(R.drawable.mjx);
			 BitmapDrawable bd33345567890123 = (BitmapDrawable) drawabl33345567890123;
			  bmp3 = bd33345567890123.getBitmap();
			 break;
		 case 25:
			 Drawable drawabl3334556789012 = getResources().getDrawable(R.drawable.js);
			 BitmapDrawable bd3334556789012 = (BitmapDrawable) drawabl3334556789012;
			  bmp3 = bd3334556789012.getBitmap();
			 break;
		 }
		 // The icon is drawn 45dp by 50dp with the band's top edge at h - 80dp and a 10dp left
		 // inset.
		 drawImage(canvas, bmp3, dip2px(10), h - dip2px(80), dip2px(45), dip2px(50), 0,0);//图片
		
		p.setTextSize(sp2px(15));
		// The count pieces are placed by hand. The large count sits at 135dp for sport names under
		// 4 characters and at 155dp otherwise, so the trailing unit shifts by the same 20dp. The
		// unit moves another 23dp right when the count has more than one digit. Example: a
		// 3-character name with count "12" puts the unit at 43 + 145 = 188dp.
		canvas.drawText(getString(R.string.pucard_dakaci), dip2px(70), h - dip2px(12), p);  //打卡次
		if (sportName.length() < 4) {
			if(checkInCount.length()==1){
				canvas.drawText(getString(R.string.pucard_ci), dip2px(20 + 145), h - dip2px(12), p); //次
			}else{
				canvas.drawText(getString(R.string.pucard_ci), dip2px(43 + 145), h - dip2px(12), p); //次
			}
			
		}else{
			if(checkInCount.length()==1){
				canvas.drawText(getString(R.string.pucard_ci), dip2px(20 + 165), h - dip2px(12), p); //次
			}else{
				canvas.drawText(getString(R.string.pucard_ci), dip2px(43 + 165), h - dip2px(12), p); //次
			}
			
		}

		Drawable drawable2 = getResources().getDrawable(R.drawable.calendar);
		BitmapDrawable bd2 = (BitmapDrawable) drawable2;
		Bitmap bmp2 = bd2.getBitmap();
		drawImage(canvas, bmp2, dip2px(255), h - dip2px(68), dip2px(15), dip2px(15),
				0, 0);// 日历
		// Sport id 4 gets the pace icon for the middle line, and every other id gets the clock
		// icon.
		if(sportId==4){
			 drawable2 = getResources().getDrawable(R.drawable.pace);
			  bmp2 = ((BitmapDrawable) drawable2).getBitmap();
		}else{
			 drawable2 = getResources().getDrawable(R.drawable.clock);
			  bmp2 = ((BitmapDrawable) drawable2).getBitmap();
		}
		
		drawImage(canvas, bmp2, dip2px(255), h - dip2px(44), dip2px(15), dip2px(15),
				0, 0);// 时长  配速
		drawable2 = getResources().getDrawable(R.drawable.journey);
		 bmp2 = ((BitmapDrawable) drawable2).getBitmap();
		drawImage(canvas, bmp2, dip2px(255), h - dip2px(25), dip2px(15), dip2px(15),
				0, 0);// 公里
		// Text from here on uses the condensed typeface. Sizes are in sp so they follow the user's
		// font scale: 21sp at scaledDensity 3.0 is 63 px.
		p.setTypeface(tf);
		p.setTextSize(sp2px(21));
		canvas.drawText(sportName,dip2px(70), h - dip2px(47), p);// 运动项目
		p.setTextSize(sp2px(14));
		canvas.drawText(date,dip2px(280), h - dip2px(54), p);// 日期
		p.setTextSize(sp2px(15));
		canvas.drawText(timeOrPace,dip2px(280), h - dip2px(31), p);// 时长
		p.setTextSize(sp2px(15));
		// The distance unit string is appended here, so callers pass the bare number, such as
		// "3.5".
		canvas.drawText(distance+getString(R.string.my_pl_unit), dip2px(280), h - dip2px(12), p);// 公里
		p.setTextSize(sp2px(60));
		if (sportName.length() < 4) {
			canvas.drawText(checkInCount, dip2px(135), h - dip2px(12), p);// 第几次
		}else{
			canvas.drawText(checkInCount, dip2px(155), h - dip2px(12), p);// 第几次
		}
		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
		canvas.restore();

		return bmp;

	}
	// 只带时长的水印
	private Bitmap createWatermark2(Bitmap target, int sportId, String sportName, String checkInCount,
			String duration, String date) {         
		// Same layout as createWatermark, but the right-hand column holds only the date and the
		// duration. Its calendar and clock icons and their texts sit lower, at 63 and 49dp and at
		// 30 and 17dp above the bottom edge, to fill the space of the missing distance line.
		int w = target.getWidth();
		int h = target.getHeight();

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);

		canvas.drawBitmap(target, 0, 0, null);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		Drawable drawable1 = getResources().getDrawable(R.drawable.bg_new);
		BitmapDrawable bd1 = (BitmapDrawable) drawable1;
		Bitmap bmp1 = bd1.getBitmap();
		drawImage(canvas, bmp1, 0, h - dip2px(80), dip2px(360), dip2px(80), 0,
				0);// 底部背景
		Bitmap bmp3 = null ;
		 switch(sportId){
		 case 1:
			 Drawable drawable3 = getResources().getDrawable(R.drawable.gym);
			 BitmapDrawable bd3 = (BitmapDrawable) drawable3;
			 bmp3 = bd3.getBitmap();
			 break;
		 case 2:
			 Drawable drawable33 = getResources().getDrawable(R.drawable.crossfit);
			 BitmapDrawable bd33 = (BitmapDrawable) drawable33;
			  bmp3 = bd33.getBitmap();
			 break;
		 case 3:
			 Drawable drawable333 = getResources().getDrawable(R.drawable.yoga);
			 BitmapDrawable bd333 = (BitmapDrawable) drawable333;
			  bmp3 = bd333.getBitmap();
			 break;
		 case 4:
			 Drawable drawable3334 = getResources().getDrawable(R.drawable.running);
			 BitmapDrawable bd3334 = (BitmapDrawable) drawable3334;
			  bmp3 = bd3334.getBitmap();
			 break;
		 case 5:
			 Drawable drawable33345 = getResources().getDrawable(R.drawable.cycle);
			 BitmapDrawable bd33345 = (BitmapDrawable) drawable33345;
			  bmp3 = bd33345.getBitmap();
			 break;
		 case 6:
			 Drawable drawable333456 = getResources().getDrawable(R.drawable.walk);
			 BitmapDrawable bd333456 = (BitmapDrawable) drawable333456;
			  bmp3 = bd333456.getBitmap();
			 break;
		 case 7:
			 Drawable drawable3334567 = getResources().getDrawable(R.drawable.combat);
			 BitmapDrawable bd3334567 = (BitmapDrawable) drawable3334567;
			  bmp3 = bd3334567.getBitmap();
			 break;
		 case 8:
			 Drawable drawable33345678 = getResources().getDrawable(R.drawable.swimming);
			 BitmapDrawable bd33345678 = (BitmapDrawable) drawable33345678;
			  bmp3 = bd33345678.getBitmap();
			 break;
		 case 9:
			 Drawable drawable333456789 = getResources().getDrawable(R.drawable.boxing);
			 BitmapDrawable bd333456789 = (BitmapDrawable) drawable333456789;
			  bmp3 = bd333456789.getBitmap();
			 break;
		 case 10:
			 Drawable drawable3334567890 = getResources().getDrawable(R.drawable.ballet);
			 BitmapDrawable bd3334567890 = (BitmapDrawable) drawable3334567890;
			  bmp3 = bd3334567890.getBitmap();
			 break;
		 case 11:
			 Drawable drawable33345678901 = getResources().getDrawable(R.drawable.mountaineering);
			 BitmapDrawable bd33345678901 = (BitmapDrawable) drawable33345678901;
			  bmp3 = bd33345678901.getBitmap();
			 break;
		 case 12:
			 Drawable drawable333456789012 = getResources().getDrawable(R.drawable.basketball);
			 BitmapDrawable bd333456789012 = (BitmapDrawable) drawable333456789012;
			  bmp3 = bd333456789012.getBitmap();
			 break;
		 case 13:
			 Drawable drawable3334567890123 = getResources().getDrawable(R.drawable.football);
			 BitmapDrawable bd3334567890123 = (BitmapDrawable) drawable3334567890123;
			  bmp3 = bd3334567890123.getBitmap();
			 break;
		 case 14:
			 Drawable drawable33345678901234 = getResources().getDrawable(R.drawable.badminton);
			 BitmapDrawable bd33345678901234 = (BitmapDrawable) drawable33345678901234;
			  bmp3 = bd33345678901234.getBitmap();
			 break;
		 case 15:
			 Drawable drawable333456789012345 = getResources().getDrawable(R.drawable.tabletennis);
			 BitmapDrawable bd333456789012345 = (BitmapDrawable) drawable333456789012345;
			  bmp3 = bd333456789012345.getBitmap();
			 break;
		 case 16:
			 Drawable drawable3334567890123456 = getResources().getDrawable(R.drawable.tennis);
			 BitmapDrawable bd3334567890123456 = (BitmapDrawable) drawable3334567890123456;
			  bmp3 = bd3334567890123456.getBitmap();
			 break;
		 case 17:
			 Drawable drawable33345678901234567 = getResources().getDrawable(R.drawable.other);
			 BitmapDrawable bd33345678901234567 = (BitmapDrawable) drawable33345678901234567;
			  bmp3 = bd33345678901234567.getBitmap();
			 break;
		 case 19:
			 Drawable drawabl333455678901234567 = getResources().getDrawable(R.drawable.plank);
			 BitmapDrawable bd333455678901234567 = (BitmapDrawable) drawabl333455678901234567;
			  bmp3 = bd333455678901234567.getBitmap();
			 break;
		 case 21:
			 Drawable drawabl33345567890123456 = getResources().getDrawable(R.drawable.taiji);
			 BitmapDrawable bd33345567890123456 = (BitmapDrawable) drawabl33345567890123456;
			  bmp3 = bd33345567890123456.getBitmap();
			 break;
		 case 22:
			 Drawable drawabl3334556789012345 = getResources().getDrawable(R.drawable.longzhou);
			 BitmapDrawable bd3334556789012345 = (BitmapDrawable) drawabl3334556789012345;
			  bmp3 = bd3334556789012345.getBitmap();
			 break;
		 case 23:
			 Drawable drawabl333455678901234 = getResources().getDrawable(R.drawable.other);
			 BitmapDrawable bd333455678901234 = (BitmapDrawable) drawabl333455678901234;
			  bmp3 = bd333455678901234.getBitmap();
			 break;
		 case 24:
			 Drawable drawabl33345567890123 = getResources().getDrawable(R.drawable.mjx);
			 BitmapDrawable bd33345567890123 = (BitmapDrawable) drawabl33345567890123;
			  bmp3 = bd33345567890123.getBitmap();
			 break;
		 case 25:
			 Drawable drawabl3334556789012 = getResources().getDrawable(R.drawable.js);
			 BitmapDrawable bd3334556789012 = (BitmapDrawable) drawabl3334556789012;
			  bmp3 = bd3334556789012.getBitmap();
			 break;
		 }
    
		drawImage(canvas, bmp3, dip2px(10), h - dip2px(80), dip2px(45), dip2px(50), 0, 0);// 运动图标
		p.setTextSize(sp2px(15));
		canvas.drawText(getString(R.string.pucard_dakaci), dip2px(70), h - dip2px(12), p);  //打卡次
		// Same unit placement as in createWatermark, keyed on name length and on the digit count
		// of checkInCount.
		if (sportName.length() < 4) {
			if(checkInCount.length()==1){
				canvas.drawText(getString(R.string.pucard_ci), dip2px(20 + 145), h - dip2px(12), p); //次
			}else{
				canvas.drawText(getString(R.string.pucard_ci), dip2px(43 + 145), h - dip2px(12), p); //次
			}
			
		}else{
			if(checkInCount.length()==1){
				canvas.drawText(getString(R.string.pucard_ci), dip2px(20 + 165), h - dip2px(12), p); //次
			}else{
				canvas.drawText(getString(R.string.pucard_ci), dip2px(43 + 165), h - dip2px(12), p); //次
			}
			
		}
		Drawable drawable2 = getResources().getDrawable(R.drawable.calendar);
		BitmapDrawable bd2 = (BitmapDrawable) drawable2;
		Bitmap bmp2 = bd2.getBitmap();
		drawImage(canvas, bmp2, dip2px(255), h - dip2px(63), dip2px(15), dip2px(15),
				0, 0);// 日历

		 drawable2 = getResources().getDrawable(R.drawable.clock);
		  bmp2 = ((BitmapDrawable) drawable2).getBitmap();
		drawImage(canvas, bmp2, dip2px(255), h - dip2px(30), dip2px(15), dip2px(15),
				0, 0);// 时长
		p.setTypeface(tf);
		p.setTextSize(sp2px(21));
		canvas.drawText(sportName,dip2px(70), h - dip2px(47), p);// 运动项目
		p.setTextSize(sp2px(14));
		canvas.drawText(date,dip2px(280), h - dip2px(49), p);// 日期
		p.setTextSize(sp2px(15));
		canvas.drawText(duration,dip2px(280), h - dip2px(17), p);// 时长
		p.setTextSize(sp2px(60));
		if (sportName.length() < 4) {
			canvas.drawText(checkInCount, dip2px(135), h - dip2px(12), p);// 第几次
		}else{
			canvas.drawText(checkInCount, dip2px(155), h - dip2px(12), p);// 第几次
		}

		canvas.save(Canvas.ALL_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
		canvas.restore();

		return bmp;

	}
   
	/**
	 * Grid adapter over the response list. Each cell shows the item's name and an image from
	 * BimpVideo.sportsImg, chosen by the item id.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context context;
		private List<SportItems> sportInfo;

		public ImageAdapter(Context context, List<SportItems> response) {
			this.context = context;
			this.sportInfo = response;
		}

		@Override
		public int getCount() {
			return sportInfo.size();
		}

		@Override
		public Object getItem(int position) {
			
			return sportInfo.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			
			// Every item reports id 0; the click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a recycled cell keeps its child views in the tag, so findViewById
			// runs only when a cell is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.mygalleryadapter,
						null);
				holder.pic = (ImageView) convertView.findViewById(R.id.image);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
          // Item ids are 1-based against the image array: id "1" selects sportsImg[0] and id "25"
          // selects sportsImg[24].
          int imgNo=Integer.parseInt(sportInfo.get(position).id);
			holder.pic.setImageResource(BimpVideo.sportsImg[imgNo-1]);
			holder.text.setText(sportInfo.get(position).item);
			return convertView;
		}

		class ViewHolder {
			private ImageView pic;
			private TextView text;
		}

	}

	/**
	 * Scales the whole bitmap into the rectangle with top-left corner (x, y) and size w by h in
	 * canvas pixels. A null source rectangle means the full bitmap is used, so an icon of any size
	 * is stretched to fit.
	 */
	public static void drawImage(Canvas canvas, Bitmap blt, int x, int y, int w,
			int h, int bx, int by) {
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 图片 >>目标矩形
		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h;

		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		// 绘制图像
		canvas.drawBitmap(blt, null, dst, null);
	}

	/**
	 * Converts dp to pixels with rounding to the nearest integer: at density 2.75, 54dp gives
	 * (int)(148.5 + 0.5) = 149 px.
	 */
	public int dip2px(float px) {
		float scale = getScreenDensity(CardHomePageActivity.this); 
		return (int) (px * scale + 0.5);
	}

	public float getScreenDensity(Context context) { 
		return (context.getResources().getDisplayMetrics()).density;
	}


	/**
	 * Same rounding, but with scaledDensity, which includes the user's font size setting: 15sp at
	 * 2.0 gives 30 px.
	 */
	public int sp2px(float spValue) {
		float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
	
	
	
	/**
	 * Current date in the default time zone: a four-digit year, a two-digit month and a two-digit
	 * day separated by dots, printed on the card.
	 */
	private String getdata(){
    	SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");//设置日期格式
    	return df.format(new Date());// new Date()为获取当前系统时间
    }
	
	 /**
	  * Fits the photo to the display while keeping its aspect ratio. The width is set to the
	  * screen width first; if the height then exceeds the screen, both are scaled down so that the
	  * height matches. Integer division truncates, so a dimension can come out up to one pixel
	  * short.
	  */
	 private Bitmap copyBitmap(Bitmap bitmap){
	    	
	    	DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int width = dm.widthPixels;  
			int height = dm.heightPixels;
			int t_width;
			int t_height; 
			// On a 1080x1920 display, a 4000x3000 photo becomes 1080x810. A 1000x3000 photo first
			// gives 1080x3240 and then 640x1920. A 500x400 photo takes the second branch and is
			// enlarged to 1080x864. A photo such as 1080x500, neither larger than the screen nor
			// smaller in both sides, keeps its size.
			if(bitmap.getWidth() > width || bitmap.getHeight() > height){
				t_width = width;
				t_height = t_width*bitmap.getHeight()/bitmap.getWidth();
				if(t_height > height){
					t_width = t_width*height/t_height;
					t_height = height;
				}
			}else if(bitmap.getWidth() < width && bitmap.getHeight() < height){
				t_width = width;
				t_height = t_width*bitmap.getHeight()/bitmap.getWidth();
				if(t_height > height){
					t_width = t_width*height/t_height;
					t_height = height;
				}
			}else{
				t_width = bitmap.getWidth();
				t_height = bitmap.getHeight();
			}
			
			// The true flag turns on bilinear filtering while scaling.
			return Bitmap.createScaledBitmap(bitmap, t_width, t_height, true);
	  }

}
