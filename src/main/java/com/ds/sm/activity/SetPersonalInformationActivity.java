/*
 * Lets the user edit a personal profile, change the avatar and push both to the server. Saved
 * values from SPUtils fill the form at startup, and two Volley requests fill the office and
 * address pick lists. For the avatar, the camera result goes to the cropper, and the cropper or
 * gallery writes to a shared temp file. That file is decoded and uploaded on a ThreadPool worker.
 * Save copies the form into fields, checks them and posts them on a worker; workers report back
 * through handler codes. Success reloads the profile into preferences and then finishes the
 * screen.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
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
import com.ds.sm.view.ActionSheet;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.HeaderLayout;
import com.ds.sm.view.SelectValue;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SetPersonalInformationActivity
 * @Description: 设置个人信息
 * 
 */
public class SetPersonalInformationActivity extends BaseActivity
		implements ActionSheet.ActionSheetListener, View.OnClickListener, SelectValue.SelectDialogItemListener {

	/**
	 * header
	 */
	private HeaderLayout mHeaderLayout;
	/**
	 * 布局
	 */
	private RelativeLayout mLayout;
	/**
	 * Row containers whose taps open a pick dialog or switch gender; each is registered with this
	 * activity's onClick in initViews.
	 */
	private LinearLayout linearHeight, linearWeight, linearBirthday, linearSex,linearName,
	linear_office,linear_work_address;;
	/**
	 * 照相
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Request code for the camera capture. Its result is sent on to the cropper, not decoded
	 * directly.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private CircleImageView userPicture;
	private TextView uesrMan, uesrWoman;

	/**
	 * The pick dialog now showing. It is replaced on each showNoticeDialog call and dismissed by
	 * either OnSelectDialogListener overload.
	 */
	private SelectValue selectValue;

	/**
	 * 照片文件
	 */
	private File mCurrentPhotoFile;
	/**
	 * 默认创建的文件夹
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Last bitmap decoded from the crop or gallery output; it is shown in userPicture and passed
	 * to submitHeadImage.
	 */
	private Bitmap photo;
	private EditText  editName,edit_mobile_phone,edit_real_name;
	/**
	 * Read-only text views filled by the pick dialogs. Height and weight hold their "cm" or "kg"
	 * unit suffix, and editUserInfo strips it.
	 */
	private HandyTextView  editHeight, editWeight, editBirthday,edit_uesr_office,edit_work_address;
	private String real_name="";
	private String work_address="";

	ArrayList<Mine> list;
	Mine mine;
	/**
	 * Snapshots of the form taken when Save is tapped; editUserInfo reads these fields from its
	 * worker thread. gender is also set by the sex labels.
	 */
	private String name = "", gender = "1", birthday = "", height = "", weight = "",work_office="",
	mobile_phone="";
	 /**
	  * Filled asynchronously by getoffice (type 1) and getAddress (type 2). They stay empty until
	  * those responses arrive.
	  */
	 ArrayList<Address> officeList=new ArrayList<Address>();
	 ArrayList<Address> addressList=new ArrayList<Address>();
	 /**
	  * Starts as the stored zipcode. The Save handler replaces it only when the work address text
	  * differs from the stored one.
	  */
	 String zipcode="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locale is applied before setContentView so the layout and strings inflate in the saved
		// language, default "zh".
		String lange = (String) SPUtils.get(SetPersonalInformationActivity.this, "language", "zh");
		Utils.updateActivity(SetPersonalInformationActivity.this, lange);
		setContentView(R.layout.personal_infomation);
		
		zipcode= (String) SPUtils.get(this, "zipcode", "");
		
		// Both list requests are only queued here; their results land later on the main thread and
		// replace officeList and addressList.
		getoffice();
		getAddress();
		
		initViews();
		initEvents();
		
	}

	@Override
	protected void initViews() {
		mLayout = (RelativeLayout)findViewById(R.id.pson_relative);
		mHeaderLayout = (HeaderLayout)findViewById(R.id.personal_title);
		// Header's right-hand subheading text is used as the Save button; its listener is set in
		// initEvents.
		mHeaderLayout.setTitleText(getString(R.string.personal_information), 2);
		mHeaderLayout.mTvsubheading.setText(R.string.save);
		
		mHeaderLayout.mIvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SetPersonalInformationActivity.this.finish();
			}
		});
		linear_office=(LinearLayout) findViewById(R.id.linear_office);
		linear_work_address=(LinearLayout) findViewById(R.id.linear_work_address);
		linearBirthday = (LinearLayout)findViewById(R.id.linear_birthday);
		linearSex = (LinearLayout)findViewById(R.id.linear_sex);
		linearHeight = (LinearLayout)findViewById(R.id.linear_height);
		linearWeight = (LinearLayout)findViewById(R.id.linear_weight);
		linearName = (LinearLayout)findViewById(R.id.linear_name);
		linear_office.setOnClickListener(this);
		linear_work_address.setOnClickListener(this);
		linearBirthday.setOnClickListener(this);
		linearSex.setOnClickListener(this);
		linearHeight.setOnClickListener(this);
		linearWeight.setOnClickListener(this);
		linearName.setOnClickListener(this);
		edit_real_name = (EditText) findViewById(R.id.edit_real_name);
		editName = (EditText) findViewById(R.id.edit_uesr_name);
		edit_mobile_phone=(EditText) findViewById(R.id.edit_mobile_phone);
		edit_uesr_office=(HandyTextView) findViewById(R.id.edit_uesr_office);
		edit_work_address=(HandyTextView) findViewById(R.id.edit_work_address);
		editHeight = (HandyTextView) findViewById(R.id.edit_uesr_height1);
		editWeight = (HandyTextView) findViewById(R.id.edit_uesr_weight);
		editBirthday = (HandyTextView) findViewById(R.id.edit_uesr_birthday);
		userPicture = (CircleImageView) findViewById(R.id.user_picture);
		uesrWoman = (TextView) findViewById(R.id.uesr_woman);
		uesrMan = (TextView) findViewById(R.id.uesr_man);

		// Each field below is filled from preferences that putUserInfo writes after a successful
		// save, so the form shows the last server profile.
		editName.setText(SPUtils.get(this, "nickname", "").toString());
		String heightindex = SPUtils.get(this, "height", "").toString();
		String weightindex = SPUtils.get(this, "weight", "").toString();
		String real_name = SPUtils.get(this, "realname", "").toString();
		String mobile_phone = SPUtils.get(this, "phone", "").toString();
		String office=SPUtils.get(this, "office", "").toString();
		String work_addrss= SPUtils.get(this, "office_address", "").toString();

		if (real_name.equals("")) {
			edit_real_name.setText("");
		} else {
			edit_real_name.setText(real_name);
		}

		if (mobile_phone.equals("")) {
			edit_mobile_phone.setText("");
		} else {
			edit_mobile_phone.setText(mobile_phone);
		}

		if(office.equals("")){
			edit_uesr_office.setText("");
		}else{
			edit_uesr_office.setText(office);
		}
		
		if(work_addrss.equals("")){
			edit_work_address.setText("");
		}else{
			edit_work_address.setText(work_addrss);
		}
		
		// Stored height and weight are plain numbers, so the unit is appended for display;
		// editUserInfo later removes these two characters.
		if (heightindex.equals("")) {
			editHeight.setText("");
		} else {
			editHeight.setText(SPUtils.get(this, "height", "").toString() + "cm");
		}

		if (weightindex.equals("")) {
			editWeight.setText("");
		} else {
			editWeight.setText(SPUtils.get(this, "weight", "").toString() + "kg");
		}
		editBirthday.setText(SPUtils.get(this, "birthday", "").toString());
		
		// Sex preference "0" (also the default) sets gender to "0" and gives uesrMan the darker
		// colour; any other value sets gender to "1".
		if (SPUtils.get(this, "sex", "0").toString().equals("0")) {
			uesrMan.setTextColor(Color.parseColor("#505050"));
			uesrWoman.setTextColor(Color.parseColor("#dcdcdc"));
			gender = "0";
		} else {
			uesrWoman.setTextColor(Color.parseColor("#505050"));
			uesrMan.setTextColor(Color.parseColor("#dcdcdc"));
			gender = "1";
		}
		// A picture value containing "img_interim" is decoded as a local file path. Anything else
		// is handed to ImageLoader as a URI.
		String uir = (String) SPUtils.get(this, "picture", "");
		if (uir.contains("img_interim")) {
			Bitmap bm = BitmapFactory.decodeFile(uir); 
			userPicture.setImageBitmap(bm);
		} else {
			ImageLoader.getInstance().displayImage(uir, userPicture,
					Option.getOptions());
		}
		
		uesrMan = (TextView) findViewById(R.id.uesr_man);
		uesrMan.setOnClickListener(this);
		uesrWoman = (TextView) findViewById(R.id.uesr_woman);
		uesrWoman.setOnClickListener(this);

	}

	@Override
	protected void initEvents() {

		// Tapping the avatar area opens the camera/album action sheet.
		mLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showActionSheet();
			}
		});
		//保存
		mHeaderLayout.mTvsubheading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "save" flag is written on every Save tap, before validation, so it is set
				// even when the toast rejects the form.
				SPUtils.put(SetPersonalInformationActivity.this, "save", "hadsave");
				real_name=edit_real_name.getText().toString();
				mobile_phone=edit_mobile_phone.getText().toString();
				work_office=edit_uesr_office.getText().toString();
				work_address=edit_work_address.getText().toString();
				name=editName.getText().toString();
				birthday=editBirthday.getText().toString();
				weight=editWeight.getText().toString();
				height=editHeight.getText().toString();
				
				// Compares the chosen work address with the stored one. When they differ, the
				// saved "officeaddressCurrentItemToken" index (default 0) picks the matching entry
				// in addressList and its code becomes the zipcode.
				String works= SPUtils.get(SetPersonalInformationActivity.this, "office_address", "").toString();
				if(!work_address.equals(works)){
					 int index= (int) SPUtils.get(SetPersonalInformationActivity.this, "officeaddressCurrentItemToken", 0);
					 zipcode =addressList.get(index).code;
				}
				
				// Every field must be non-empty before sending; gender and zipcode are not
				// checked.
				if(real_name.equals("")||mobile_phone.equals("")||work_office.equals("")||work_address.equals("")
						||name.equals("")||birthday.equals("")||weight.equals("")||height.equals("")){
				 showCustomToast(getString(R.string.write_information));
				}else{
					editUserInfo();
				}
			}
		});

		
	}

	/**
	 * Shared temp file: the gallery pick and the crop both write their output here, and
	 * onActivityResult reads it back for PHOTO_PICKED_WITH_DATA.
	 */
	private static final String path = "file:///sdcard/temp.jpg";

	public void showActionSheet() {
		// The action sheet style is set on the activity theme right before the sheet is built so
		// the builder picks it up.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, SetPersonalInformationActivity.this.getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.cancel))
				.setOtherButtonTitles(getString(R.string.photograph), getString(R.string.photo_album))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is "photograph", index 1 is "photo album", in the order given to
		// setOtherButtonTitles. Both need external storage mounted.
		switch (index) {
		case 0:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				doTakePhoto();
			} else {
				showCustomToast(getString(R.string.no_SD));
			}
			break;

		case 1:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				getPhotoPickIntent(imageUri, PHOTO_PICKED_WITH_DATA);
			} else {
				showCustomToast(getString(R.string.no_SD));
			}
			break;
		}
	}

	// 相册相关
	Uri imageUri = Uri.parse(path);

	/**
	 * Asks a gallery picker to crop a square 360x360 JPEG. With return-data false, the image is
	 * written to the given uri (the temp path) instead of being returned in the intent.
	 */
	private void getPhotoPickIntent(Uri uri, int requestCode) {
		final Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/** 拍照(生成定义文件名，后续相册相关) **/
	protected void doTakePhoto() {
		try {
			// The camera writes to a new file in DCIM/Camera; the directory is created first so
			// the capture has somewhere to go.
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			showCustomToast("photoPickerNotFound");
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera save the full image to f. That file is what doCropPhoto later
	 * passes to the cropper.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Name is the literal "IMG", an underscore, then the date and local time to the second
		// (with a space and colons), plus ".png".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date) + ".png";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so a cancelled crop leaves the current avatar
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:// 1 相册上传
			// Gallery picks and camera crops both end here because doCropPhoto reuses this request
			// code. Either way the image is read back from the temp path, not from data.
			photo = decodeUriAsBitmap(Uri.parse(path));
			userPicture.setImageBitmap(photo);
			// 上传服务器
			submitHeadImage(photo);
			break;
		case CAMERA_WITH_DATA:// 2 照相上传
			// Camera result: mCurrentPhotoFile was set in doTakePhoto before the capture started,
			// and it is now sent to the cropper.
			doCropPhoto(mCurrentPhotoFile);
			break;
		}
	}

	/**
	 * Returns null when the file at uri cannot be opened; a stream that is not an image also
	 * yields null from decodeStream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(this.getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * 上传头像
	 * 
	 * @param bitmap
	 */
	protected void submitHeadImage(final Bitmap bitmap) {
		// Signing string built from the endpoint and user id; getMD5Str hashes it again to form
		// interfacekey.
		final String md5Str = Utils.md5Str(AppApi.editUserPicture, SPUtils.get(this, "userId", "0"));
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>() {
					private static final long serialVersionUID = 1L;
					{
						put("interfacekey", Utils.getMD5Str(md5Str));
						// temptime is the current Unix time in whole seconds.
						put("temptime", System.currentTimeMillis() / 1000 + "");
						put("client_user_id", (String) SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
					}
				};
				// The auth fields travel as one JSON string under the "data" form key, next to the
				// image file.
				JsonObject j = new JsonObject();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					j.addProperty(entry.getKey(), entry.getValue());
				}
				Map<String, String> param = new HashMap<String, String>();
				param.put("data", j.toString());
				try {
					// The bitmap is saved to "head.png" and mCurrentPhotoFile is repointed there.
					// Code 5 then stores this path as the "picture" preference.
					mCurrentPhotoFile=NetUtil.saveMyBitmap("head.png", bitmap);
					String result = NetUtil.doPost(AppApi.editUserPicture, param, mCurrentPhotoFile);
					// A server reply of exactly "1" counts as success. Any other reply or any
					// exception sends code 11.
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
		ThreadPool.getInstance().execute(runable);
	}

	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5: //上传图片成功
				showCustomToast(getString(R.string.UPLOAD_COMPLETE));
				SPUtils.put(SetPersonalInformationActivity.this, "picture", mCurrentPhotoFile.toString());
				break;

			case 10: //修改个人信息成功
				//填写完成，直接去显示我的界面
				getPersonageInfo();
				showCustomToast(getString(R.string.UPLOAD_COMPLETE));
				break;
			case 11:
				showCustomToast(getString(R.string.UPLOAD_FAILED));
				break;
				
			case 33:
				showCustomToast(getString(R.string.UPLOAD_FAILED));
				break;
			case 2:
				// Result code 286 tells the calling activity the profile was saved and reloaded.
				SetPersonalInformationActivity.this.setResult(284 + 2);
				SetPersonalInformationActivity.this.finish();
				break;
			}
		}
	};

	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Uses PHOTO_PICKED_WITH_DATA so the cropped image is handled by the same branch as a
			// gallery pick.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			showCustomToast("photoPickerNotFound");
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// System crop action asking for a 1:1, 360x360 output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(path)); // where onActivityResult reads the crop
		return intent;
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_office: //单位
			// Each flag passed to SelectValue is also a case in OnSelectDialogListener: 6 office,
			// 7 address, 2 height, 3 weight, 4 birthday.
			showNoticeDialog(officeList, 6);
			break;
		case R.id.linear_work_address: //单位地址
			showNoticeDialog(addressList, 7);
			break;
		case R.id.uesr_man:
			uesrWoman.setTextColor(Color.parseColor("#505050"));
			uesrMan.setTextColor(Color.parseColor("#dcdcdc"));
			// Tapping a sex label only changes gender and the label colours here; nothing is sent
			// until Save.
			gender = "1";
			SPUtils.get(this, "sex", gender);
			break;
		case R.id.uesr_woman:
			uesrMan.setTextColor(Color.parseColor("#505050"));
			uesrWoman.setTextColor(Color.parseColor("#dcdcdc"));
			gender = "0";
			SPUtils.get(this, "sex", gender);
			break;
		case R.id.linear_height: //身高
			showNoticeDialog(officeList,2);
			break;
		case R.id.linear_weight: //体重
			showNoticeDialog(officeList,3);
			break;
		case R.id.linear_birthday: //生日
			showNoticeDialog(officeList,4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出对话框
	 */
	private void showNoticeDialog(ArrayList<Address> list,int flag) {
		selectValue = new SelectValue(this,list,flag);
		selectValue.setListener(this);
		selectValue.show();
	}

	@Override
	public void OnSelectDialogListener(int index,String content) {
		// index is the flag the dialog was opened with, and content is the chosen text, which is
		// copied into the matching view.
		switch (index) {
		case 2:
			editHeight.setText(content);
			break;
		case 3:
			editWeight.setText(content);
			break;
		case 4:
			editBirthday.setText(DateUtils.getDateTime(content));
			// The formatted birthday is read as year at 0–4, month at 5–7 and day at 8–10. One is
			// subtracted from the month, so "03" becomes 2, before the age is computed and stored
			// as "age".
			int age = TextUtils.getAge(StringUtils.toInt(DateUtils.getDateTime(content).substring(0, 4)),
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
		}
		// Every selection closes the dialog, even for an index this switch does not handle.
		selectValue.dismiss();
	}

	/**
	 * 取消选择器时，会调回此方法
	 */
	@Override
	public void OnSelectDialogListener() {
		selectValue.dismiss();
	}
	
	/**
	 *  修改个人信息
	 */
	private void editUserInfo() {
		// Network work runs on a pool thread. It reads the field snapshots taken in the Save
		// handler, so that handler must run first.
		final String md5Str = Utils.md5Str(AppApi.editUserInfo, SPUtils.get(this, "userId", "0"));
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(AppApi.editUserInfo, new HashMap<String, String>() {
						private static final long serialVersionUID = 1L;
						{
							put("interfacekey", Utils.getMD5Str(md5Str));
							// Drops the last two characters, the unit suffix: "175cm" is sent as
							// "175" and "70kg" as "70".
							put("height", height.substring(0,height.length()-2));
							put("weight", weight.substring(0,weight.length()-2));
							put("nickname", name);
							put("birthday", birthday);
							put("temptime", System.currentTimeMillis() / 1000 + "");
							put("realname",real_name);
							put("office",work_office);
							put("office_address",work_address);
							put("zipcode",zipcode);
							put("gender", gender);
							put("client_user_id", (String) SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
							put("phone", mobile_phone);
						}
					});
					message.setType(MessageType.HTTP);
					// A reply of "1" sends code 10 (reload profile and close). Anything else sends
					// 11. An exception is only printed, and no message is sent.
					if (DataService.getInstance().sendMessage(message, true).toString().equals("1")) {
						handler.sendEmptyMessage(10);
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the main thread from handler code 10 and makes a fresh Volley queue for this single
	 * request.
	 */
	private void getPersonageInfo() {
		//初始化volley
		RequestQueue requestQueue = Volley.newRequestQueue(SetPersonalInformationActivity.this);
		
		String md5Str = Utils.md5Str(AppApi.newMines, SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", System.currentTimeMillis() / 1000 + "");
		map.put("client_user_id", (String) SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
		//创建user请求
		JsonRequestWithAuth<List<Mine>> userRequest = new JsonRequestWithAuth<List<Mine>>(AppApi.newMines, new TypeToken<List<Mine>>() {}.getType(), 
				new Response.Listener<List<Mine>>(){
					
					@Override
					public void onResponse(List<Mine> response) {
						// An empty list leaves the screen open and the preferences unchanged. A
						// non-empty one stores the first entry and closes the screen with code 2.
						// Errors are ignored.
						if (response.size() == 0){
							return;
						}else {
							putUserInfo(response.get(0));
							handler.sendEmptyMessage(2);
						}
					}
			
		},new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		},map);
		
		//发送请求
		requestQueue.add(userRequest);
		
	}
	
	/**
	 * Requests the office choices (type "1"); the response replaces officeList with the server
	 * list.
	 */
	private void getoffice() {
		//初始化volley
		RequestQueue requestQueue = Volley.newRequestQueue(SetPersonalInformationActivity.this);
		
		String md5Str = Utils.md5Str(AppApi.officeOrAddress, SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", System.currentTimeMillis() / 1000 + "");
		map.put("client_user_id", (String) SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
		map.put("type","1");
		//创建user请求
		JsonRequestWithAuth<List<Address>> userRequest = new JsonRequestWithAuth<List<Address>>(AppApi.officeOrAddress, new TypeToken<List<Address>>() {}.getType(), 
				new Response.Listener<List<Address>>(){
					
					@Override
					public void onResponse(List<Address> response) {
						officeList=(ArrayList<Address>) response;
					}
			
		},new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		},map);
		
		//发送请求
		requestQueue.add(userRequest);
	}

	/**
	 * Same request as getoffice but with type "2", filling addressList used by the work-address
	 * dialog and the zipcode lookup.
	 */
	private void getAddress() {
		//初始化volley
		RequestQueue requestQueue = Volley.newRequestQueue(SetPersonalInformationActivity.this);
		
		String md5Str = Utils.md5Str(AppApi.officeOrAddress, SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", System.currentTimeMillis() / 1000 + "");
		map.put("client_user_id", (String) SPUtils.get(SetPersonalInformationActivity.this, "userId", "0"));
		map.put("type","2");
		//创建user请求
		JsonRequestWithAuth<List<Address>> userRequest = new JsonRequestWithAuth<List<Address>>(AppApi.officeOrAddress, new TypeToken<List<Address>>() {}.getType(), 
				new Response.Listener<List<Address>>(){
					
					@Override
					public void onResponse(List<Address> response) {
						addressList=(ArrayList<Address>) response;
					}
			
		},new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		},map);
		
		//发送请求
		requestQueue.add(userRequest);
	}

	
	/**
	 * Writes the server profile into the preference keys that initViews reads, so the next open of
	 * this screen shows the saved values.
	 */
	private void putUserInfo(Mine mine2) {
		SPUtils.put(SetPersonalInformationActivity.this, "cwid", mine2.cwid);
		SPUtils.put(SetPersonalInformationActivity.this, "phone", mine2.phone);
		SPUtils.put(SetPersonalInformationActivity.this, "company_id", mine2.company_id);
		SPUtils.put(SetPersonalInformationActivity.this, "company_name", mine2.company_name);
		SPUtils.put(SetPersonalInformationActivity.this, "huolivalue", mine2.vigor_value);
		SPUtils.put(SetPersonalInformationActivity.this, "sex", mine2.gender);
		SPUtils.put(SetPersonalInformationActivity.this, "birthday", mine2.birthday);
		SPUtils.put(SetPersonalInformationActivity.this, "weight", mine2.weight);
		SPUtils.put(SetPersonalInformationActivity.this, "height", mine2.height);
		SPUtils.put(SetPersonalInformationActivity.this, "nickname", mine2.nickname);
		SPUtils.put(SetPersonalInformationActivity.this, "realname", mine2.realname);
		SPUtils.put(SetPersonalInformationActivity.this, "office", mine2.office);
		SPUtils.put(SetPersonalInformationActivity.this, "office_address", mine2.office_address);
		SPUtils.put(SetPersonalInformationActivity.this, "zipcode", mine2.zipcode);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including return from the camera or cropper, so an unsaved
		// nickname edit is replaced by the stored one.
		editName.setText(SPUtils.get(this, "nickname", "").toString());
	}
}
