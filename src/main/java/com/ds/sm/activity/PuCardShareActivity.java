/*
 * Builds a shareable check-in card from a picked photo and lets the user move on to posting it.
 * onCreate reads the "index", "cardNum", "ptrainerID" and "title" extras and decodes the image at
 * BimpVideo.imagePath. copyBitmap fits that image to the screen, and createWatermark paints a
 * footer on a 360x360 dp canvas: a background strip, a label, a mood icon, the count and the date.
 * The result is held in bitMap and also in the static BimpVideo.bmp. The back button and the back
 * key both clear the view, recycle bitMap and null BimpVideo.bmp. The next button opens
 * PostingPictureActivity and then finishes this screen.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PuCardShareActivity extends BaseActivity{
	/**
	 * Language code from SPUtils, "zh" when unset; createWatermark compares it with "en" to choose
	 * the text layout.
	 */
	String lange;
	ImageView mImageView;
	RelativeLayout back_iv, next_tv;
	/**
	 * Stays null when the "index" extra is absent, and the next button then shows a warning
	 * instead of moving on.
	 */
	Bitmap bitMap = null;
	/**
	 * Set in initViews and used by createWatermark for the date and the count, so initViews must
	 * run before the card is drawn.
	 */
	Typeface tf;
	String title;
	@SuppressLint("SdCardPath")
	private static final String path = "file:///sdcard/temp.jpg";
	Uri imageUri = Uri.parse(path);
	String ptrainerID;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_pucardshare);
		initViews();

		Intent intent = getIntent();
		// A card is built only when the "index" extra is present; without it the screen shows an
		// empty image.
		if (intent != null && getIntent().getStringExtra("index") != null) {
			String index = getIntent().getStringExtra("index");
			String cardNum = getIntent().getStringExtra("cardNum");
			ptrainerID = getIntent().getStringExtra("ptrainerID");
			title = getIntent().getStringExtra("title");
			
			// If the picture cannot be opened or decoded, the screen closes at once instead of
			// drawing a card.
			Bitmap map = decodeUriAsBitmap(Uri.parse(BimpVideo.imagePath));
			if(map == null){
				finish();
				return;
			}
			// Both extras are parsed with Integer.parseInt, so a missing or non-numeric value
			// throws. "index" arrives 1-based and is shifted to 0..2 for the mood switch; for
			// example "2" becomes 1 and selects the second mood icon.
			bitMap = createWatermark(copyBitmap(map), Integer.parseInt(ptrainerID), cardNum,
					Integer.parseInt(index) - 1, getdata());
			if (bitMap != null) {
				mImageView.setImageBitmap(bitMap);
				// The same bitmap object is kept in the static field, which is why both back paths
				// null it after recycling.
				BimpVideo.bmp = bitMap;
			}
		}
		initEvents();
	}

	/**
	 * Opens the uri through the content resolver. A missing file returns null, and so does data
	 * that BitmapFactory cannot decode; the caller treats both the same.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Fits the picture to the screen size plus one pixel, keeping the aspect ratio with integer
	 * division. For example, on a 1080x1920 screen the limits are 1081x1921, and a 2000x1000
	 * picture becomes 1081x540. When one side exactly matches its limit and the other does not
	 * exceed it, the picture keeps its size.
	 */
	private Bitmap copyBitmap(Bitmap bitmap) {
		int w, h;
		// 获取屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels + 1;
		int screenHeight = dm.heightPixels + 1;
		if (bitmap.getWidth() > screenWidth || bitmap.getHeight() > screenHeight) {// 图片的宽或高大于屏幕时等比缩放
			w = screenWidth;
			h = screenWidth * bitmap.getHeight() / bitmap.getWidth();
			// Fitting to the width can still leave the picture too tall, so the height is capped
			// instead. For example, 1000x3000 first becomes 1081x3243, and 3243 exceeds 1921, so
			// it ends as 640x1921.
			if (h > screenHeight) {
				w = w * screenHeight / h;
				h = screenHeight;
			}
		} else if (bitmap.getWidth() < screenWidth && bitmap.getHeight() < screenHeight) {// 放大图片
			w = screenWidth;
			h = w * bitmap.getHeight() / bitmap.getWidth();
			if (h > screenHeight) {
				w = w * screenHeight / h;
				h = screenHeight;
			}
		} else {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	@Override
	protected void initViews() {
		mImageView = (ImageView) findViewById(R.id.imageciew);
		back_iv = (RelativeLayout) findViewById(R.id.back_iv);
		next_tv = (RelativeLayout) findViewById(R.id.next_tv);
		tf = Typeface.createFromAsset(getAssets(), "AkzidenzGrotesk-BoldCondAlt.ttf");
	}

	@Override
	protected void initEvents() {
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the card this screen made is recycled, after it is taken off the picture.
				if (bitMap != null) {
					mImageView.setImageBitmap(null);
					bitMap.recycle();
					BimpVideo.bmp = null;
				}
				finish();
			}
		});
		next_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bitMap is null only when no card was built.
				if (bitMap != null) {
					
					// The card is not put into the intent; it is left in BimpVideo.bmp.
					SPUtils.put(PuCardShareActivity.this,
							AppApi.discoveryList201507, "0");
					startActivity(new Intent(PuCardShareActivity.this,
							PostingPictureActivity.class)
					.putExtra("Cards", "PuCard")
					.putExtra("title", title)
					.putExtra("ptrainerID", ptrainerID)
					);
					finish();
				} else {
					showCustomToast(getString(R.string.pucard_warn));
				}

			}
		});
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same cleanup as the back button; super.onKeyDown then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bitMap != null) {
				mImageView.setImageBitmap(null);
				bitMap.recycle();
				BimpVideo.bmp = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加水印
	 * 
	 * @param src 底图
	 * @param resid 标签对应的id
	 * @param cardNum 打卡次数
	 * @param index 表情序号
	 * @param data 日期
	 * @return 合成后的图片
	 */
	private Bitmap createWatermark(Bitmap src, int resid, String cardNum,
			int index, String data) {

		int scaledWidth = src.getWidth();
		int scaledHeight = src.getHeight();
		// create the new blank bitmap
		Bitmap newb = Bitmap.createBitmap(dip2px(360), dip2px(360), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		// draw src into
		canvas.drawBitmap(src, 0, 0, null); //
		Paint paint = new Paint();
		paint.setColor(Color.WHITE); // 颜色
		paint.setAntiAlias(true);// 抗锯齿

		// 水印背景
		Drawable drawable = getResources().getDrawable(R.drawable.bg);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bmp = bd.getBitmap();
		// The footer background is stretched into a full-width band 80 dp tall that starts 285 dp
		// down.
		drawImage(canvas, bmp, 0, dip2px(285), dip2px(360),dip2px(80), 0, 0);
		// 画布文字
		paint.setTextSize(sp2px(17f)); // 字体大小
		bmp = null;
		// An unmatched resid leaves bmp null, and drawImage then draws no label.
		switch (resid) {
		case 1179:
			drawable = getResources().getDrawable(R.drawable.iv_label3);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1180:
			drawable = getResources().getDrawable(R.drawable.iv_label8);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1181:
			drawable = getResources().getDrawable(R.drawable.iv_label1);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1182:
			drawable = getResources().getDrawable(R.drawable.iv_label9);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1183:
			drawable = getResources().getDrawable(R.drawable.iv_label4);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1184:
			drawable = getResources().getDrawable(R.drawable.iv_label6);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1185:
			drawable = getResources().getDrawable(R.drawable.iv_label13);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1186:
			drawable = getResources().getDrawable(R.drawable.iv_label11);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1187:
			drawable = getResources().getDrawable(R.drawable.iv_label2);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1188:
			drawable = getResources().getDrawable(R.drawable.iv_label7);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1189:
			drawable = getResources().getDrawable(R.drawable.iv_label5);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1190:
			drawable = getResources().getDrawable(R.drawable.iv_label10);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;
		case 1199:
			drawable = getResources().getDrawable(R.drawable.iv_label12);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			break;

		}
		// The label is scaled into a 50x32 dp box at (70, 295) dp.
		drawImage(canvas, bmp, dip2px(70), dip2px(295) ,dip2px(50),dip2px(32), 0, 0);

		// Both layouts draw pucard_dakaci at (70, 346) dp. The non-English layout also places
		// pucard_ci after the count, at 155 dp for a one-digit count and 178 dp otherwise, because
		// the count is drawn at 65 sp and widens with each digit.
		if (lange.equals("en")) {
			canvas.drawText(getString(R.string.pucard_dakaci), dip2px(70), dip2px(346), paint);
		} else {
			canvas.drawText(getString(R.string.pucard_dakaci), dip2px(70), dip2px(346), paint);
			if (cardNum.length() == 1) {
				canvas.drawText(getString(R.string.pucard_ci), dip2px(135 + 20), dip2px(346), paint);
			} else {
				canvas.drawText(getString(R.string.pucard_ci), dip2px(135 + 43), dip2px(346), paint);
			}
		}

		paint.setTextSize(sp2px(21)); // 字体大小
		bmp = null;
		// Only index values 0, 1 and 2 choose a mood icon and a caption at (220, 315) dp; any
		// other value draws neither. For index 1, the English layout uses a literal string instead
		// of a resource.
		switch (index) {
		case 0:
			drawable = getResources().getDrawable(R.drawable.iv_biaoqing1);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			canvas.drawText(getString(R.string.relaxed), dip2px(220), dip2px(315), paint);
			break;
		case 1:
			drawable = getResources().getDrawable(R.drawable.iv_biaoqing2);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			if (lange.equals("en")) {
				canvas.drawText("so so", dip2px(220), dip2px(315), paint);
			} else {
				canvas.drawText(getString(R.string.ordinary), dip2px(220), dip2px(315), paint);
			}
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.iv_biaoqing3);
			bd = (BitmapDrawable) drawable;
			bmp = bd.getBitmap();
			canvas.drawText(getString(R.string.difficulty), dip2px(220), dip2px(315), paint);
			break;
		}
		// The mood icon fills a 50x50 dp box at (300, 297) dp; the 20, 20 offsets reach only the
		// source rectangle, which drawImage does not use.
		drawImage(canvas, bmp, dip2px(300), dip2px(297) ,dip2px(50),dip2px(50), 20, 20);
		paint.setTypeface(tf);
		paint.setTextSize(sp2px(19)); // 字体大小
		// The date and the count use the asset typeface. The count is drawn last, at 65 sp, on the
		// same 346 dp baseline as the earlier text.
		canvas.drawText(data, dip2px(220), dip2px(346), paint); // 文字坐标
		paint.setTextSize(sp2px(65));
		if (lange.equals("en")) {
			canvas.drawText(cardNum, dip2px(135), dip2px(346), paint); // 文字坐标
		} else {
			canvas.drawText(cardNum, dip2px(125), dip2px(346), paint); // 文字坐标
		}

		// save followed at once by restore leaves the canvas state as it was; newb already holds
		// every drawing.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newb;
	}

	/**
	 * 把图片缩放画到目标矩形中
	 * 
	 * @param x
	 *            目标x
	 * @param y
	 *            目标y
	 * @param w
	 *            目标w
	 * @param h
	 *            目标h
	 */
	public static void drawImage(Canvas canvas, Bitmap blt, int x, int y,
			int w, int h, int bx, int by) {
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形

		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h;

		// The target box runs from x to x+w and from y to y+h in pixels; for example, a label at
		// (70, 295) sized 50x32 covers 70..120 by 295..327.
		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;

		// A null source rectangle draws the whole bitmap scaled into dst, so src is built but
		// ignored. A null bitmap (no label or mood picture) draws nothing.
		if (blt != null) {
			canvas.drawBitmap(blt, null, dst, null);
		}
	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
	 * nearest pixel; for example, 285 dp at density 2.75 gives 783.75 + 0.5, which truncates to
	 * 784.
	 */
	public int dip2px(float dipValue) {
		float scale = getScreenDensity(this);
		return (int) (dipValue * scale + 0.5);
	}
	
	public float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Uses scaledDensity, so text sizes follow the user's font-size setting as well as the
	 * density; for example, 17 sp at 3.0 gives 51 px.
	 */
	public int sp2px(float spValue) {  
	    final float fontScale = getResources().getDisplayMetrics().scaledDensity;  
	    return (int) (spValue * fontScale + 0.5f);  
	}  
	
	/**
	 * Formats the current date in the default time zone as a four-digit year, then two-digit month
	 * and day, joined by dots.
	 */
	private String getdata() {
		// 获取当前时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		return df.format(new Date());
	}
	
}
