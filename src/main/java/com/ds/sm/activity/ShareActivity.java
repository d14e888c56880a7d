/*
 * Composes a post from text, up to three photos and an optional location, then hands it to the
 * UploadContent service. Photos go through the static Bimp state: drr holds queued file paths, bmp
 * holds decoded bitmaps, and max counts how many paths are already decoded. GridAdapter.loading
 * decodes paths from max onward on a background thread and refreshes the grid through a Handler.
 * Topic and mention tags are appended to the EditText as blue image chips. Leaving with unsent
 * content opens a CardDialog, whose choice comes back through OnSelectListener.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppDirConstants;
import com.ds.sm.BaseActivity;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.entity.Bimp;
import com.ds.sm.serve.UploadContent;
import com.ds.sm.util.FileUtils;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.CustomProgressDialog;
import com.ds.sm.view.HeaderLayout;
import com.ds.sm.view.InputMethodRelativeLayout;
import com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

/**
 * The activity is its own listener for emoji panel clicks, keyboard show/hide size changes and the
 * discard dialog's button choice.
 */
@SuppressLint({ "ResourceAsColor", "WrongViewCast", "SimpleDateFormat" })
public class ShareActivity extends BaseActivity implements
		OnEmojiconClickedListener, OnEmojiconBackspaceClickedListener,
		InputMethodRelativeLayout.OnSizeChangedListenner,
		CardDialog.SelectItemListener {

	// Request codes for startActivityForResult, matched in onActivityResult; AT_USER returns a
	// friend name for an @ mention, AT_TOPIC a topic for a #topic# tag.
	public static final int AT_LOCAT = 0;
	public static final int AT_USER = 3;
	public static final int AT_TOPIC = 4;

	private InputMethodManager imm;
	private EditText share_txt;
	private RelativeLayout have_locate_rl, mylocate_rl, biaoqing,
			locate_delete_rl,locate_rl;
	private ImageButton biaoqingButton, topic, aite;
	private ImageButton share_pic;
	private TextView mylocation;
	private FrameLayout boot;
	private InputMethodRelativeLayout layout;
	private GridView noScrollgridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language, default "zh", is applied before setContentView, so the layout is
		// inflated after the update.
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_share);
		// camera_mark later picks which broadcast is sent once the upload service starts
		// ("Socialcamera" or "Topiccamera").
		camera_mark = getIntent().getStringExtra("camera");
		// initViews must run first, because initEvents attaches listeners to views and to
		// mHeaderLayout that initViews looks up.
		initViews();
		initEvents();
	}

	private HeaderLayout mHeaderLayout;

	String tag_name;// 当前话题，"0"表示没有
	String camera_mark;// 发布图片标示

	@Override
	protected void initViews() {
		process = CustomProgressDialog.createDialog(this);
		process.setCancelable(false);
		locate_rl = (RelativeLayout) findViewById(R.id.locate_rl);
		have_locate_rl = (RelativeLayout) findViewById(R.id.have_locate_rl);
		mylocate_rl = (RelativeLayout) findViewById(R.id.mylocate_rl);
		mylocation = (TextView) findViewById(R.id.mylocation);
		locate_delete_rl = (RelativeLayout) findViewById(R.id.locate_delete_rl);
		// uir keeps its "camera_default" value unless a "photo" extra is present.
		if (getIntent().getStringExtra("photo") != null) {
			uir = getIntent().getExtras().getString("photo");
		}

		layout = (InputMethodRelativeLayout) findViewById(R.id.shear_shearpage);
		// The layout reports the soft keyboard appearing and disappearing to onSizeChange.
		layout.setOnSizeChangedListenner(this);

		biaoqingButton = (ImageButton) findViewById(R.id.shear_biaoqing);
		aite = (ImageButton) findViewById(R.id.aite);
		share_pic = (ImageButton) findViewById(R.id.share_pic);
		biaoqing = (RelativeLayout) findViewById(R.id.shear_biaoqing_tu);
		topic = (ImageButton) findViewById(R.id.topic);
		boot = (FrameLayout) findViewById(R.id.biaoqing_list);

		noScrollgridview = (GridView) findViewById(R.id.gridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starting the loader here decodes any paths already queued in Bimp.drr past Bimp.max as
		// soon as the screen opens.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setVisibility(View.VISIBLE);

		share_txt = (EditText) findViewById(R.id.share_txt);

		// The stored topic, if not "0", is inserted as a #name# chip, and on send it makes the
		// intent carry "perdis".
		tag_name = (String) SPUtils.get(this, AppApi.discoveryList201507, "0");
		if (!tag_name.equals("0")) {
			addEditTextName("#" + tag_name + "#");
		}
		// HotTopic is appended exactly as passed, with no # wrapping, after any stored topic.
		String HotTopic = getIntent().getStringExtra("HotTopic");
		if (HotTopic != null) {
			addEditTextName(HotTopic);
		}

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// The keyboard is requested 500 ms after setup, from the Timer's own thread, not straight
		// away.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) share_txt
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(share_txt, 0);
			}
		}, 500);

		mHeaderLayout = (HeaderLayout) findViewById(R.id.shear_header);
		mHeaderLayout.setTitleText("发表话题", 7);
		mHeaderLayout.mTvsubheading.setText(R.string.send);
		mHeaderLayout.mIvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	private String path = "";

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date) + ".png";
	}

	static final int TAKE_PICTURE = 0;
	public static final File PHOTO_DIR = new File(
			AppDirConstants.CACHE_APP_PIC_DIR);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is both TAKE_PICTURE and AT_LOCAT, so a successful capture also runs the
		// location branch below. At most three photo paths are queued in
		// Bimp.drr; a capture past that is dropped.
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 3
				&& resultCode == RESULT_OK) {
			// path is the queued entry; each item in drr is later decoded into the matching bmp
			// slot by GridAdapter.loading.
			Bimp.drr.add(path);
		}
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case AT_LOCAT:
				locate_rl.setVisibility(View.GONE);
				have_locate_rl.setVisibility(View.VISIBLE);
				String locat_name = data.getStringExtra("locat_name");
				if (locat_name != null) {
					// "不显示位置" is a chosen entry that means no location, so it restores the same
					// empty state as the delete button; other names are shown with a trailing
					// space.
					if(locat_name.equals("不显示位置")){
						have_locate_rl.setVisibility(View.GONE);
						locate_rl.setVisibility(View.VISIBLE);
						mylocation.setText("");
					}else{
						mylocation.setText(locat_name + " ");
					}
				}
				break;
			case AT_USER:
				String name = "@" + data.getStringExtra("fris_name");
				addEditTextName(name);
				break;
			case AT_TOPIC:
				String topic = "#" + data.getStringExtra("tag_name") + "#";
				addEditTextName(topic);
				break;
			default:
				break;
			}
		}
	}

	// Builds a chip by rendering the text into an off-screen blue TextView, taking its drawing
	// cache as a bitmap and showing it through an ImageSpan over the text. The characters
	// themselves stay in the EditText, so the "#topic#" or "@name" text is still part of what send
	// reads.
	private void addEditTextName(String mTextName) {
		TextView mTextView = new TextView(this);
		mTextView.setText(mTextName);
		mTextView.setPadding(6, 4, 6, 4);
		mTextView.setTextSize(18);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(getResources().getColor(R.color.blue));
		mTextView.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED gives the text its natural size; without measure and layout
		// the view would have zero size and yield no cache bitmap.
		mTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mTextView.layout(0, 0, mTextView.getMeasuredWidth(),
				mTextView.getMeasuredHeight());
		Bitmap newBitmap = mTextView.getDrawingCache();
		ImageSpan imageSpan = new ImageSpan(this, newBitmap);
		SpannableString spannableString = new SpannableString(mTextName);
		// The span covers the whole string and is exclusive at both ends, so text typed after the
		// chip does not join the image.
		spannableString.setSpan(imageSpan, 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		share_txt.append(spannableString);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(share_txt, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(share_txt);
	}

	// Set when the emoji button is pressed, so a keyboard hide is known to be a swap to the emoji
	// panel; cleared when the keyboard shows again.
	private boolean xianshi = false;

	// Keyboard up hides the emoji panel. Keyboard down shows it only when the hide came from the
	// emoji button; otherwise both views stay as they were.
	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		if (shown) {
			boot.setVisibility(View.VISIBLE);
			biaoqing.setVisibility(View.GONE);
			xianshi = false;
		} else {
			if (xianshi) {
				boot.setVisibility(View.VISIBLE);
				biaoqing.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	private CardDialog cardDialog;

	// Asks for confirmation when there is typed text or at least one decoded photo; otherwise the
	// screen closes at once. The dialog's answer arrives in OnSelectListener.
	private void onBack() {
		if (!StringUtils.isEmpty(share_txt.getText().toString())
				|| Bimp.bmp.size() != 0) {
			cardDialog = new CardDialog(ShareActivity.this, 8, "如果返回，将丢失你输入的内容");
			cardDialog.setListener(this);
			cardDialog.show();
		} else {
			finish();
		}
	}

	private String uir = "camera_default";

	@Override
	protected void initEvents() {
		locate_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mylocate_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Clearing the location swaps back to the "no location" row and empties the shown name.
		locate_delete_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				have_locate_rl.setVisibility(View.GONE);
				locate_rl.setVisibility(View.VISIBLE);
				mylocation.setText("");
			}
		});

		mHeaderLayout.mTvsubheading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A post needs at least one decoded photo; text alone is refused.
				if (Bimp.bmp.size() == 0) {
					showCustomToast("至少选择一张图片");
				} else {
					if (mApplication.isNetworkConnected()) {

						// Only the text, camera_mark and the topic flag travel in the intent; the
						// photos are not put into it.
						Intent startIntent = new Intent(ShareActivity.this,
								UploadContent.class)
								.putExtra("content",
										share_txt.getText().toString())
								.putExtra("camera_mark", camera_mark);
						// The flag depends only on the stored topic, not on a topic picked through
						// AT_TOPIC or passed as HotTopic.
						if (!(tag_name.equals("0"))) {
							startIntent.putExtra("tag_name", "perdis");
						} else {
							startIntent.putExtra("tag_name", "no_perdis");
						}
						startService(startIntent);

						// Any other camera_mark sends no broadcast. The screen then finishes
						// without clearing Bimp, unlike the discard path.
						if (camera_mark.equals("Socialcamera")) {
							Intent intent = new Intent();
							intent.setAction("com.ds.sm.uploadStart");
							sendBroadcast(intent);
						} else if (camera_mark.equals("Topiccamera")) {
							Intent intent = new Intent();
							intent.setAction("com.ds.sm.uploadTopicStart");
							sendBroadcast(intent);
						}
						finish();
					} else {
						showCustomToast("网络无连接");
					}
				}
			}
		});

		share_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field resets the toggle, so the next emoji-button tap opens the
				// panel.
				biaoqingButton.setImageDrawable(getResources().getDrawable(
						R.drawable.iv_shaer));
				display = true;
			}
		});

		// Flips the emoji panel and icon by display, then toggles the soft keyboard so the two
		// swap places. Because xianshi is set, the keyboard hiding lets onSizeChange show the
		// panel.
		biaoqingButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				xianshi = true;
				if (display) {
					biaoqing.setVisibility(View.VISIBLE);
					biaoqingButton.setImageDrawable(getResources().getDrawable(
							R.drawable.jianpaned));
					display = false;
				} else {
					biaoqing.setVisibility(View.GONE);
					biaoqingButton.setImageDrawable(getResources().getDrawable(
							R.drawable.iv_shaer));
					display = true;
				}
				imm.toggleSoftInputFromWindow(share_txt.getWindowToken(), 0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Started without a result code; new picks reach the grid because onRestart reruns the
		// loader when this screen returns.
		share_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareActivity.this, SelectPicActivity.class);
				intent.putExtra("come_mak", "Share");
				startActivity(intent);
			}
		});
		aite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ShareActivity.this, N3MyFriends.class);
				startActivityForResult(it, AT_USER);
			}
		});

		topic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareActivity.this,
						HotTopicActivity.class);
				startActivityForResult(intent, AT_TOPIC);
			}
		});

		// gridview点击事件
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The cell at index bmp.size() is the add button; any other cell opens
				// PhotoActivity with its index as "ID".
				if (position == Bimp.bmp.size()) {
					Intent intent = new Intent(ShareActivity.this,SelectPicActivity.class);
					intent.putExtra("come_mak", "Share");
					startActivity(intent);
				} else {
					Intent intent = new Intent(ShareActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	private GridAdapter adapter;
	private CustomProgressDialog process;

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One extra cell for the add button: with 2 bitmaps there are 3 cells, 0 and 1 images
			// and 2 the add cell.
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// With three photos the add cell sits at position 3 and is hidden, which keeps the
				// count at three.
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created on the thread that builds the adapter, the UI thread in initViews, so
		 * notifyDataSetChanged runs there and not on the loader thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes queued paths one at a time, starting at Bimp.max. Each decoded bitmap is added
		 * to bmp, saved under its file name without folder or extension ("/a/b/pic.jpg" gives
		 * "pic"), and max is advanced, then a refresh is posted. Example: drr has 3 paths and max
		 * is 1, so drr[1] and drr[2] are decoded, max reaches 3, a last refresh is sent and the
		 * loop exits. Clearing isOff stops the loop before its next pass.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {

					while (isOff) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								String newStr = path.substring(path
										.lastIndexOf("/") + 1, path
										.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// An unreadable picture is dropped from drr, so the loop goes on
								// with the next path and bmp[i] still comes from drr[i].
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
				}
			}).start();
		}
	}

	// Cleared when the user confirms discarding, so a running loader stops adding to the shared
	// lists.
	private boolean isOff = true;

	@Override
	protected void onRestart() {
		noScrollgridview.setVisibility(View.VISIBLE);
		// Only paths from Bimp.max onward are decoded, so photos decoded earlier are not added
		// twice.
		adapter.update();
		super.onRestart();
	}

	// true means the emoji panel is closed and the next button tap opens it; reset on every
	// resume.
	private boolean display = true;

	@Override
	protected void onResume() {
		super.onResume();
		display = true;
	}

	// Colours each MENTION_URL match blue for i from 0 to groupCount()-1, where i = 0 is the whole
	// match, then replaces the text. The cursor goes to str.length() + code; setSelection throws
	// outside 0..str.length(), so code must lie between -str.length() and 0.
	public void convertNormalStringToSpannableString(int code, String str) {

		Matcher localMatcher = StringUtils.MENTION_URL.matcher(str);
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		while (localMatcher.find()) {
			Log.d("", "组数:" + localMatcher.group());
			for (int i = 0; i < localMatcher.groupCount(); i++) {
				style.setSpan(new ForegroundColorSpan(Color.BLUE),
						localMatcher.start(i), localMatcher.end(i),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Log.d("", "第一组start:" + localMatcher.start(i) + "end:"
						+ localMatcher.end(i));
			}
		}
		share_txt.setText(style);
		share_txt.setSelection(str.length() + code);
	}

	// Choice 1 confirms discarding. It stops the loader and empties the shared Bimp lists and
	// counter, so the next compose screen starts with no photos, then finishes. Choice 2 only
	// closes the dialog.
	@Override
	public void OnSelectListener(int id) {
		switch (id) {
		case 1:
			isOff = false;
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			share_txt.setText("");
			finish();
			break;
		case 2:
			cardDialog.dismiss();
			break;
		}
	}

	ArrayList<String> addList = new ArrayList<String>();
	boolean bo = true;

}
