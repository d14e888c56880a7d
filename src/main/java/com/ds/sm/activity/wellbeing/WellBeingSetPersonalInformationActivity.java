/*
 * Lets a user fill in and save a personal profile (names, phone, office, work address, birthday,
 * gender, height, weight) and change their avatar. Fields are pre-filled from values in SPUtils,
 * and the office and address choice lists arrive from the server by Volley requests started in
 * onCreate. Saving posts the fields on a ThreadPool thread; success triggers a profile fetch,
 * whose result is written back to SPUtils before the next screen opens. The avatar path goes
 * through a cropping pick intent, onActivityResult and a multipart upload. Worker threads report
 * only by sending numbered messages to the main-thread handler.
 */
package com.ds.sm.activity.wellbeing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.Address;
import com.ds.sm.entity.Mine;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.DataService;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.net.MessageType;
import com.ds.sm.net.NetUtil;
import com.ds.sm.util.DateUtils;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.TextUtils;
import com.ds.sm.util.ThreadPool;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.SelectValue;
import com.ds.sm.view.SelectValue.SelectDialogItemListener;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**这是设置个人信息界面 */
public class WellBeingSetPersonalInformationActivity extends BaseActivity implements OnClickListener, SelectDialogItemListener {
	// 男用户和女用户的按钮
	private TextView uesrMan, uesrWoman;
	private RelativeLayout mLayout;
	private EditText editName;
	private EditText edit_real_name,edit_mobile_phone;
	private CircleImageView userPicture;
	private LinearLayout linearBirthday, linearSex, linearHeight, linearWeight,linearName;
	private LinearLayout linear_office,linear_work_address;
	private HandyTextView editBirthday, editWeight, editHeight,edit_uesr_office,edit_work_address;
	private SelectValue selectValue;
	ArrayList<Mine> list;
	// 用户的真实姓名、职位、性别、生日、身高、体重
	private String real_name = "",work_address = "";
	/**
	 * gender holds "0" or "1" and is set again in initViews from the stored "sex" value, so this
	 * default only matters before that runs.
	 */
	private String name = "", gender = "1", birthday = "", height = "",
				   weight = "",work_office="",mobile_phone="";
	ArrayList<Address>officeList = new ArrayList<Address>();
	ArrayList<Address>addressList = new ArrayList<Address>();
	String zipcode="";
    /**
     * Target file for the cropped image; onActivityResult decodes the same path literal, so the
     * two must stay equal.
     */
    Uri imageUri = Uri.parse("file:///sdcard/temp.jpg");
	// 图片路径，文件路径
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private File mCurrentPhotoFile;
	private Bitmap photo;
	RelativeLayout rl_next; // 保存更改
	private static final String path = "file:///sdcard/temp.jpg";
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");
	// handler处理事件
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取个人信息成功
			case 2:
				// Reached only after the profile fetch has written its values to SPUtils, so the
				// next screen reads fresh data; finish() removes this screen from the back stack.
				startActivity(new Intent(WellBeingSetPersonalInformationActivity.this,WellBeingSelectPurposeActivity.class));
				finish();
				break;
			case 5:
				// mCurrentPhotoFile is assigned on the worker thread before message 5 is sent, so
				// it is set when this runs.
				SPUtils.put(WellBeingSetPersonalInformationActivity.this, "picture",	mCurrentPhotoFile.toString());
				break;
			case 10:
				getPersonageInfo();
				break;
			case 11:
				showCustomToast(getString(R.string.UPLOAD_FAILED));
				break;
			// 上传失败
			case 33:
				showCustomToast(getString(R.string.UPLOAD_FAILED));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellbeingsetpersonalinformation);
		// Stored zipcode is sent unchanged unless the user picks a different work address before
		// saving.
		zipcode = (String) SPUtils.get(this, "zipcode", "");
		// Both list requests are asynchronous; until they answer, officeList and addressList stay
		// empty, and the pickers opened from onClick get those empty lists.
		getoffice();
		getAddress();
		initViews();
		initEvents();
	}

	// 初始化控件
	@Override
	protected void initViews() {
		// 实例化控件
		mLayout = (RelativeLayout) findViewById(R.id.pson_relative);
		linear_office =  (LinearLayout) findViewById(R.id.linear_office);
		linear_work_address = (LinearLayout) findViewById(R.id.linear_work_address);
		linearBirthday = (LinearLayout) findViewById(R.id.linear_birthday);
		linearSex = (LinearLayout) findViewById(R.id.linear_sex);
		linearHeight = (LinearLayout) findViewById(R.id.linear_height);
		linearWeight = (LinearLayout) findViewById(R.id.linear_weight);
		linearName = (LinearLayout) findViewById(R.id.linear_name);
		linear_office.setOnClickListener(this);
		linear_work_address.setOnClickListener(this);
		linearBirthday.setOnClickListener(this);
		linearSex.setOnClickListener(this);
		linearHeight.setOnClickListener(this);
		linearWeight.setOnClickListener(this);
		linearName.setOnClickListener(this);
		edit_real_name = (EditText)findViewById(R.id.edit_real_name);
		edit_mobile_phone = (EditText)findViewById(R.id.edit_mobile_phone);
		editName = (EditText) findViewById(R.id.edit_uesr_name);
		edit_uesr_office = (HandyTextView)findViewById(R.id.edit_uesr_office);
		edit_work_address = (HandyTextView) findViewById(R.id.edit_work_address);
		editHeight = (HandyTextView) findViewById(R.id.edit_uesr_height1);
		editWeight = (HandyTextView) findViewById(R.id.edit_uesr_weight);
		editBirthday = (HandyTextView) findViewById(R.id.edit_uesr_birthday);
		userPicture = (CircleImageView) findViewById(R.id.user_picture);
		uesrWoman = (TextView) findViewById(R.id.uesr_woman);
		uesrMan = (TextView) findViewById(R.id.uesr_man);
		// Every field is restored from SPUtils with an empty-string default, so a first visit
		// shows blank fields instead of failing.
		edit_real_name.setText(SPUtils.get(this, "realname", "").toString());
		editName.setText(SPUtils.get(this, "nickname", "").toString());
		edit_work_address.setText(SPUtils.get(this, "office", "").toString());
		String heightindex = SPUtils.get(this, "height", "").toString();
		String weightindex = SPUtils.get(this, "weight", "").toString();
		String office =SPUtils.get(this, "office", "").toString();
		String work_addrss =SPUtils.get(this, "office_address", "").toString();
		String mobile_phone =SPUtils.get(this, "phone", "").toString();
		// Height and weight are stored as bare numbers and shown with a unit suffix, e.g. "170"
		// becomes "170cm"; editUserInfo strips the last two characters again before sending.
		if (heightindex.equals("")) {
			editHeight.setText("");
		}else {
			editHeight.setText(SPUtils.get(this, "height", "").toString()
					+ "cm");
		}
		if (mobile_phone.equals("")) {
			edit_mobile_phone.setText("");
		}else {
			edit_mobile_phone.setText(mobile_phone);
		}
		if (office.equals("")) {
			edit_uesr_office.setText("");
		}else {
			edit_uesr_office.setText(office);
		}
		if (work_addrss.equals("")) {
			edit_work_address.setText("");
		}else {
			edit_work_address.setText(work_addrss);
		}
		if (weightindex.equals("")) {
			editWeight.setText("");
		}else {
			editWeight.setText(SPUtils.get(this, "weight", "").toString()
					+ "kg");
		}
		
		editBirthday.setText(SPUtils.get(this, "birthday", "").toString());
		// A missing "sex" value defaults to "0" and takes the first branch.
		if (SPUtils.get(this, "sex", "0").toString().equals("0")) {
			uesrMan.setTextColor(Color.parseColor("#505050"));
			uesrWoman.setTextColor(Color.parseColor("#dcdcdc"));
			gender = "0";
		} else {
			uesrWoman.setTextColor(Color.parseColor("#505050"));
			uesrMan.setTextColor(Color.parseColor("#dcdcdc"));
			gender = "1";
		}
		String picture = (String) SPUtils.get(this, "picture", "");
		// A stored path containing "img_interim" is read as a local file and decoded directly; any
		// other value is passed to ImageLoader as an image URI.
		if (picture.contains("img_interim")) {
			Bitmap bm = BitmapFactory.decodeFile(picture);
			userPicture.setImageBitmap(bm);
		}else {
			ImageLoader.getInstance().displayImage(picture,userPicture,Option.getOptions());
		}
		// The views are looked up again so the gender listeners attach to the current references.
		uesrMan = (TextView) findViewById(R.id.uesr_man);
		uesrMan.setOnClickListener(this);
		uesrWoman = (TextView) findViewById(R.id.uesr_woman);
		uesrWoman.setOnClickListener(this);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);
	}

	// 实例化事件
	@Override
	protected void initEvents() {
		mLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showActionSheet();
			}
		});

		rl_next.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				real_name = edit_real_name.getText().toString();
				name = editName.getText().toString();
				mobile_phone = edit_mobile_phone.getText().toString();
				work_office = edit_uesr_office.getText().toString();
				work_address = edit_work_address.getText().toString();
				birthday = editBirthday.getText().toString();
				weight = editWeight.getText().toString();
				height = editHeight.getText().toString();
				// All eight fields must be non-empty; if any is blank, only the toast is shown and
				// nothing is sent.
				if (real_name.equals("")||name.equals("")||mobile_phone.equals("")||
						work_office.equals("")||work_address.equals("")||birthday.equals("")||weight.equals("")||height.equals("")) {
					showCustomToast(getString(R.string.write_information));
				}else {
					String works = SPUtils.get(WellBeingSetPersonalInformationActivity.this, "office_address", "").toString();
					// A work address unchanged from the stored one keeps the current zipcode;
					// otherwise the index saved under "officeaddressCurrentItemToken" selects the
					// entry in addressList whose code is sent. This depends on addressList having
					// loaded, or get throws.
					if (!work_address.equals(works)) {
						int index = (Integer) SPUtils.get(WellBeingSetPersonalInformationActivity.this, "officeaddressCurrentItemToken", 0);
						zipcode = addressList.get(index).code;
					}
					// The "save" flag is written before the request runs, so it is set even if the
					// upload later fails.
					SPUtils.put(WellBeingSetPersonalInformationActivity.this, "save", "hadsave");
					showCustomProgressDialog(getString(R.string.please_wait));
					editUserInfo();
				}
			}
		});
	}

	// 头像更改事件
	public void showActionSheet() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
            // The picker is started only when external storage is mounted, since the cropped
            // result is written there.
            getPhotoPickIntent(imageUri, PHOTO_PICKED_WITH_DATA);
		} else {
			showCustomToast(getString(R.string.no_SD));
		}
	}

	private void getPhotoPickIntent(Uri uri, int requestCode) {
		// The crop extras ask for a square 360x360 JPEG written to uri instead of returned in the
		// result intent ("return-data" false), so the image must be read back from that file.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);	// 出入的最终高宽
		intent.putExtra("outputY", 360);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_office:
			// Flags 6 and 7 come back in OnSelectDialogListener and route the chosen text to the
			// office or the work-address field.
			showNoticeDialog(officeList,6);
			break;

		case R.id.linear_work_address:
			showNoticeDialog(addressList, 7);
			break;
		case R.id.uesr_man:
			uesrWoman.setTextColor(Color.parseColor("#505050"));
			uesrMan.setTextColor(Color.parseColor("#dcdcdc"));
			gender = "1";
			SPUtils.get(WellBeingSetPersonalInformationActivity.this, "sex", gender);
			break;
		case R.id.uesr_woman:
			uesrMan.setTextColor(Color.parseColor("#505050"));
			uesrWoman.setTextColor(Color.parseColor("#dcdcdc"));
			gender = "0";
			SPUtils.get(WellBeingSetPersonalInformationActivity.this, "sex", gender);
			break;
		case R.id.linear_height:
			// Height, weight and birthday pickers receive officeList only because the constructor
			// requires a list; the flag decides which field the selection fills.
			showNoticeDialog(officeList, 2);
			break;
		case R.id.linear_weight:
			showNoticeDialog(officeList, 3);
			break;
		case R.id.linear_birthday:
			showNoticeDialog(officeList, 4);
			break;
		default:
			break;
		}
	}

	private void showNoticeDialog(ArrayList<Address> list,int flag) {
		// A new SelectValue is built on each open and kept in selectValue, so both listener
		// callbacks dismiss the most recent dialog.
		selectValue = new SelectValue(this,list,flag);
		selectValue.setListener(this);
		selectValue.show();
	}
	@Override
	public void OnSelectDialogListener(int index, String content) {
		// index is the flag passed to showNoticeDialog, not a list position.
		switch (index) {
		case 2:
			editHeight.setText(content);
			break;
		case 3:
			editWeight.setText(content);
			break;
		case 4:
			editBirthday.setText(DateUtils.getDateTime(content));
			// Substrings 0-4, 5-7 and 8-10 of the formatted date are read as year, month and day;
			// e.g. "1990-05-17" gives 1990, 5 - 1 = 4 and 17, the month being passed one lower.
			// The computed age is stored as a string under "age".
			int age = TextUtils.getAge(StringUtils.toInt(DateUtils.
					getDateTime(content).substring(0, 4)), 
					StringUtils.toInt(DateUtils.getDateTime(content).substring(5, 7)) - 1, 
					StringUtils.toInt(DateUtils.getDateTime(content).substring(8, 10)));
			SPUtils.put(this, "age", age + "");
			break;
		case 6:
			edit_uesr_office.setText(content);
			break;
		case 7:
			edit_work_address.setText(content);
			break;

		default:
			break;
		}
		// Each selection closes the dialog, including flags with no matching case.
		selectValue.dismiss();
	}
	@Override
	public void OnSelectDialogListener() {
		selectValue.dismiss();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return another result code and leave the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				// Reads the crop output from the file named in the intent rather than from data,
				// because the crop was asked to write to that file.
				photo =  decodeUriAsBitmap(Uri.parse("file:///sdcard/temp.jpg"));
				userPicture.setImageBitmap(photo);
				submitHeadImage(photo);
				break;
			default:
				break;
			}
		}
	}
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the file cannot be opened; decodeStream also returns null for data it
		// cannot decode.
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
    
    
	// 保存用户信息
	private void editUserInfo() {
		// The interfacekey is derived from the endpoint and the stored user id via Utils.md5Str
		// and then Utils.getMD5Str; the same pattern is used by every request here.
		final String md5Str = Utils.md5Str(AppApi.editUserInfo, SPUtils.get(
				this, "userId", "0"));
		// 开启子线程去访问网络
		ThreadPool.getInstance().execute(new Runnable() {
			@SuppressWarnings("serial")
			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(
							AppApi.editUserInfo,	new HashMap<String, String>() {
								{
									put("interfacekey", Utils.getMD5Str(md5Str));
									// Drops the last two characters, the unit suffix, e.g. "170cm"
									// becomes "170" and "65kg" becomes "65". A value shorter than
									// two characters makes substring throw, which the catch turns
									// into message 11.
									put("height", height.substring(0, height.length()-2));
									put("weight", weight.substring(0, weight.length()-2));
									put("nickname", name);
									put("birthday", birthday);
									// temptime is the current time in whole seconds since the
									// epoch.
									put("temptime", (System.currentTimeMillis() / 1000) + "");
									put("gender", gender);
									put("realname", real_name);
									put("office", work_office);
									put("office_address", work_address);
									put("zipcode",zipcode);
									put("client_user_id", (String) SPUtils.get(WellBeingSetPersonalInformationActivity.this, "userId", "0"));
									put("phone", mobile_phone);
								}
							});
					message.setType(MessageType.HTTP);
					String result = DataService.getInstance()
							.sendMessage(message, true).toString();
					// The progress dialog is dismissed before the result is examined, so it closes
					// on success and failure alike.
					dismissCustomProgressDialog();
					Log.i("sss", result + "f");
					// Only the exact string "1" counts as success and leads to a profile reload
					// through message 10; any other reply shows the failure toast.
					if (result.equals("1")) {
						handler.sendEmptyMessage(10);
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissCustomProgressDialog();
					handler.sendEmptyMessage(11);
				}
			}
		});
	}

	// 提交头像
	protected void submitHeadImage(final Bitmap bitmap) {
		// Built on the calling thread so the key uses the user id stored at the moment the upload
		// starts.
		final String md5Str = Utils.md5Str(AppApi.editUserPicture,SPUtils.get(this, "userId", "0"));
		// 放入子线程
		Runnable runnable = new Runnable() {

			@SuppressWarnings("serial")
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>() {
					{
						put("interfacekey", Utils.getMD5Str(md5Str));
						put("temptime", (System.currentTimeMillis() / 1000)
								+ "");
						put("client_user_id", (String) SPUtils.get(
								WellBeingSetPersonalInformationActivity.this,
								"userId", "0"));
					}
				};

				// The parameters are sent as one JSON string under the "data" form field, next to
				// the image file.
				JsonObject object = new JsonObject();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					object.addProperty(entry.getKey(), entry.getValue());
				}

				Map<String, String> param = new HashMap<String, String>();
				param.put("data", object.toString());
				try {
					String result = null;
					// The bitmap is written to "head.png" and that file is posted; if the earlier
					// decode gave null, the failure ends up in the catch and sends message 11.
					mCurrentPhotoFile = NetUtil.saveMyBitmap("head.png",
							bitmap);
					result = NetUtil.doPost(AppApi.editUserPicture,param, mCurrentPhotoFile);
					// Success sends message 5, which stores the local file path under "picture"
					// for initViews to show next time.
					if (result.equals("1")) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(11);
				}
			}
		};
		ThreadPool.getInstance().execute(runnable);
	}

	//获取用户信息
	private void	getPersonageInfo() {
		// Each call creates its own Volley RequestQueue; the listener runs on the main thread.
		RequestQueue requestQueue = Volley
				.newRequestQueue(WellBeingSetPersonalInformationActivity.this);
		String md5Str = Utils.md5Str(AppApi.newMines,
				SPUtils.get(this, "userId", "0"));
		Map<String, String>	map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", (System.currentTimeMillis() / 1000) + "");
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		JsonRequestWithAuth<List<Mine>> userRequest = new JsonRequestWithAuth<List<Mine>>(
				AppApi.newMines,
				new TypeToken<List<Mine>>() {
				}.getType(), new Response.Listener<List<Mine>>() {
					@Override
					public void onResponse(List<Mine> response) {
						// An empty list leaves stored data untouched and keeps the user on this
						// screen; the first element alone is stored.
						if (response.size()!=0) {
							putUserInfo(response.get(0));
							handler.sendEmptyMessage(2);
						}
					}
				}, new Response.ErrorListener() {
					// Request errors are ignored, so a failed fetch leaves the user on this screen
					// with no message.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map);
		requestQueue.add(userRequest);
	}
	//获取公司列表
	private void getoffice() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(WellBeingSetPersonalInformationActivity.this);
		String md5Str = Utils.md5Str(AppApi.officeOrAddress,
				SPUtils.get(this, "userId", "0"));
		Map<String, String>	map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", (System.currentTimeMillis() / 1000) + "");
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		// type "1" requests the office list; getAddress sends "2" for addresses to the same
		// endpoint.
		map.put("type", "1");
		JsonRequestWithAuth<List<Address>> userRequest = new JsonRequestWithAuth<List<Address>>(
				AppApi.officeOrAddress,
				new TypeToken<List<Address>>() {
				}.getType(), new Response.Listener<List<Address>>() {
					@Override
					public void onResponse(List<Address> response) {
						// The cast relies on Gson building an ArrayList for a List target type;
						// the field is replaced, not appended to.
						officeList = (ArrayList<Address>) response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map);
		requestQueue.add(userRequest);
	}
	//获取地址列表
	private void getAddress() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(WellBeingSetPersonalInformationActivity.this);
		String md5Str = Utils.md5Str(AppApi.officeOrAddress,
				SPUtils.get(this, "userId", "0"));
		Map<String, String>	map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", (System.currentTimeMillis() / 1000) + "");
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		map.put("type", "2");
		JsonRequestWithAuth<List<Address>> userRequest = new JsonRequestWithAuth<List<Address>>(
				AppApi.officeOrAddress,
				new TypeToken<List<Address>>() {
				}.getType(), new Response.Listener<List<Address>>() {
					@Override
					public void onResponse(List<Address> response) {
						// Replaces addressList, whose positions the save handler indexes with the
						// stored item token.
						addressList = (ArrayList<Address>) response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map);
		requestQueue.add(userRequest);
	}
	/**
	 * Copies the fetched profile into SPUtils under the same keys initViews reads, plus cwid,
	 * company and "huolivalue" (from vigor_value).
	 */
	private void putUserInfo(Mine mine) {
		SPUtils.put(this, "cwid", mine.cwid);
		SPUtils.put(this, "phone", mine.phone);
		SPUtils.put(this, "company_id", mine.company_id);
		SPUtils.put(this, "company_name", mine.company_name);
		SPUtils.put(this, "huolivalue", mine.vigor_value);
		SPUtils.put(this, "sex", mine.gender);
		SPUtils.put(this, "birthday", mine.birthday);
		SPUtils.put(this, "weight", mine.weight);
		SPUtils.put(this, "height", mine.height);
		SPUtils.put(this, "nickname", mine.nickname);
		SPUtils.put(this, "realname", mine.realname);
		SPUtils.put(this, "office", mine.office);
		SPUtils.put(this, "office_address", mine.office_address);
    }
}
