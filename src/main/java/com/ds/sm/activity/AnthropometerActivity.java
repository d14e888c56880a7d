/*
 * Displays a test result: an overall score, its date, a five-slice chart and a text verdict for
 * each item. onCreate chooses the data source from shared preferences. It normally fetches the
 * result from the server by the stored test id. Only when both the stored total and the stored id
 * are "0" does it redraw from the five values cached in preferences. The fetch runs on a pool
 * thread and posts to the main-thread handler, whose initData draws the result and caches it back
 * under the keys initNativeData reads. Listeners navigate away or open a share dialog filled from
 * the fetched share fields.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.MTabActivity;
import com.ds.sm.dialog.ShareContent;
import com.ds.sm.dialog.ShareDialog;
import com.ds.sm.entity.Conclusion;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.register.StaminaConclusionStep;
import com.ds.sm.util.DateUtils;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.ThreadPool;
import com.ds.sm.util.Utils;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.HeaderLayout;
import com.ds.sm.view.PanelDountChart;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 耐力测试结果
 */
public class AnthropometerActivity extends BaseActivity {	
	private HeaderLayout headerLayout;
	private PanelDountChart panelDountChart;
	/**
	 * mHtvValue1 shows the truncated total score and mHtvTime the test date.
	 */
	HandyTextView mHtvValue1,mHtvTime,mHtvNext;

	/**
	 * Created on the main thread with the no-argument constructor, so it runs on that thread's
	 * looper. Message 1 is posted by the fetch thread once mConclusion is set, which keeps the
	 * view updates in initData off the worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initData();
				break;
			}
		}

	};

	/** 返回首页 */
	private TextView startMian;
	/** 返回首页 */
	private ImageView img;
	/** 重新测试 */
	private Button mAnewTestButton;
	
	private HandyTextView testContent;
	/**
	 * Latest server result; written on the pool thread before message 1 is sent, and read only in
	 * initData.
	 */
	private Conclusion mConclusion;
	
	/**
	 * Copied from the "totalid" preference by getTestValue before the request map reads it on the
	 * pool thread.
	 */
	private String testId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.include_stamina_test);
		// Views must be looked up before initEvents attaches listeners and before either data path
		// writes text to them.
		initViews();
		initEvents();
		
		// Any nonzero stored total or test id triggers a server fetch. The local cache is used
		// only when both are "0". Example: total "0" with totalid "15" fetches test 15.
		if (SPUtils.get(this, "total", "0").equals("0")) {
			if (!SPUtils.get(this, "totalid", "0").equals("0")) {
				getTestValue();
			} else {
				initNativeData();
			}
		} else {
			getTestValue();
		}
		
	}

	/**
	 * Redraws from preferences only. The score band picks the closing verdict string, and the five
	 * cached item values feed both the per-item text and the chart. The bands are 40 or less,
	 * 41–59, 60–74, 75–84, 85–89 and 90 or more; the final else-if always matches when it is
	 * reached.
	 */
	private void initNativeData() {
		value = StringUtils.toInt(SPUtils.get(this, "total", "0"));
		if (value <= 40) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_40));
		} else if (value < 60) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_60));
		} else if (value < 75) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_75));
		} else if (value < 85) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_85));
		} else if (value < 90) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_90));
		} else if (value >= 90) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_99));
		}
		
		mHtvValue1.setText(value + "");
		
		panelDountChart.fillCircle((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
				(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0));
		// initData caches add_date already formatted, so it is shown as is, or empty if it was
		// never stored.
		mHtvTime.setText((String) SPUtils.get(this, "add_date", ""));
	}

	/**
	 * Runs on the main thread from the handler. Server values are decimal strings, and each is cut
	 * at the first dot, so "72.8" becomes 72 rather than being rounded.
	 */
	private void initData() {
		String total = mConclusion.total;
		
		int value4 = StringUtils.toInt(mConclusion.value4.split("\\.")[0]);
		int value5 = StringUtils.toInt(mConclusion.value5.split("\\.")[0]);
		
		// The total gets the same truncation, e.g. "86.4" gives 86, which falls in the 85–89 band
		// below.
		if (total.contains(".")) {
			value = StringUtils.toInt(total.substring(0, total.indexOf(".")));
		} else {
			value = StringUtils.toInt(total);
		}
		
		mHtvValue1.setText(value + "");
		// add_date arrives in seconds; appending "000" turns it into milliseconds, e.g. "12"
		// becomes 12000.
		mHtvTime.setText(DateUtils.formatDate(this,StringUtils.toLong(mConclusion.add_date + "" + "000")));
		// The chart slots take server value2 first and value1 second, then value3, then the
		// integer mean of value4 and value5 (70 and 75 give 72), then value6. Six server values
		// thus map to five slots.
		panelDountChart.fillCircle(StringUtils.toInt(mConclusion.value2.split("\\.")[0]), StringUtils.toInt(mConclusion.value1.split("\\.")[0]), StringUtils.toInt(mConclusion.value3.split("\\.")[0]), 
				(value4 + value5)/2, StringUtils.toInt(mConclusion.value6.split("\\.")[0]));
		
		// Caches the mapped values under value1–value5 in chart order, so initNativeData and
		// getTest read the same numbers. Here value1 holds server value2 and value2 holds server
		// value1.
		SPUtils.put(this, "total", value + "");
		SPUtils.put(this, "add_date", DateUtils.formatDate(this,StringUtils.toLong(mConclusion.add_date + "" + "000")) + "");
		SPUtils.put(this, "value1", StringUtils.toInt(mConclusion.value2.split("\\.")[0]));
		SPUtils.put(this, "value2", StringUtils.toInt(mConclusion.value1.split("\\.")[0]));
		SPUtils.put(this, "value3", StringUtils.toInt(mConclusion.value3.split("\\.")[0]));
		SPUtils.put(this, "value4", (value4 + value5)/2);
		SPUtils.put(this, "value5", StringUtils.toInt(mConclusion.value6.split("\\.")[0]));
		
		
		// Reads back the just-cached values so the verdict matches the chart; the bands are the
		// same as in initNativeData.
		if (value <= 40) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_40));
		} else if (value < 60) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_60));
		} else if (value < 75) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_75));
		} else if (value < 85) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_85));
		} else if (value < 90) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_90));
		} else if (value >= 90) {
			testContent.setText(getTest((Integer)SPUtils.get(this, "value1", 0), (Integer)SPUtils.get(this, "value2", 0), 
					(Integer)SPUtils.get(this, "value3", 0), (Integer)SPUtils.get(this, "value4", 0), (Integer)SPUtils.get(this, "value5", 0)) + getString(R.string.body_test_99));
		}
	}

	private void getTestValue() {
		testId = (String) SPUtils.get(this, "totalid", "0");
		getTsetValueInfo();
	}

	@Override
	protected void initViews() {
		headerLayout = (HeaderLayout) findViewById(R.id.anthropometer_header);
		startMian = (TextView) findViewById(R.id.tv);
		img = (ImageView) findViewById(R.id.img);
		panelDountChart = (PanelDountChart) findViewById(R.id.cv_test);
		mHtvTime = (HandyTextView) findViewById(R.id.ht_test_timeValue);
		headerLayout.setTitleText(getString(R.string.body_test_result), 5);
		mHtvValue1 = (HandyTextView) findViewById(R.id.ht_test_value);
		mAnewTestButton = (Button) findViewById(R.id.test_bt);
		testContent = (HandyTextView) findViewById(R.id.test_content);
	}
	/**
	 * Truncated total score, set by initNativeData or initData and tested against the verdict
	 * bands.
	 */
	int value = 0;

	@Override
	protected void initEvents() {
		
		//返回首页
		startMian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both home controls also finish CervixHistoryActivity's static instance when one
				// is set, then close this screen.
				startActivity(new Intent(AnthropometerActivity.this,MTabActivity.class));
				if (CervixHistoryActivity.activity != null) {
					CervixHistoryActivity.activity.finish();
				}
				finish();
			}
		});
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AnthropometerActivity.this,MTabActivity.class));
				if (CervixHistoryActivity.activity != null) {
					CervixHistoryActivity.activity.finish();
				}
				finish();
			}
		});
        //重新测试按钮
		mAnewTestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retake opens StaminaConclusionStep and finishes the same activities as the home
				// controls.
				startActivity(new Intent(AnthropometerActivity.this,StaminaConclusionStep.class));
				if (CervixHistoryActivity.activity != null) {
					CervixHistoryActivity.activity.finish();
				}
				finish();
			}
		});	
		
      // Opens the share dialog. Until a fetch has finished, the share fields are still null.
      headerLayout.mTvsubheading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				share();
			}
		});
	}
	
	/**
	 * Builds the per-item verdict in the order power, heart_lung, Flexibility, balance, nucleus,
	 * which reads arguments 4, 5, 1, 2, 3. Items are joined by commas and the last one ends with a
	 * semicolon.
	 */
	private String getTest(int value1, int value2, int value3, int value4, int value5) {
		StringBuffer test = new StringBuffer();
		test.append(getString(R.string.power) + getItemTest(value4) + ",");
		test.append(getString(R.string.heart_lung) + getItemTest(value5) + ",");
		test.append(getString(R.string.Flexibility) + getItemTest(value1) + ",");
		test.append(getString(R.string.balance) + getItemTest(value2) + ",");
		test.append(getString(R.string.nucleus) + getItemTest(value3) + ";");
		return test.toString();
	}
	
	/**
	 * Maps one item score to a grade string using the same bands as the total: 40 gives
	 * pianissimo, 60 ordinary, 89 excellent, 90 great. The bands cover every int, so the empty
	 * default is never returned.
	 */
	private String getItemTest(int value) {
		String temp = "";
		if (value <= 40) {
			temp = getString(R.string.pianissimo);
		} else if (value < 60) {
			temp = getString(R.string.range);
		} else if (value < 75) {
			temp = getString(R.string.ordinary);
		} else if (value < 85) {
			temp = getString(R.string.piu_forte);
		} else if (value < 90) {
			temp = getString(R.string.excellent);
		} else if (value >= 90) {
			temp = getString(R.string.great);
		}
		return temp;
	}
	
	String share_url,share_title,share_des;
	/**
	 * md5Str is built from AppApi.bodyTestResult and the user id on the calling thread. The
	 * request runs on ThreadPool and sends the MD5 of md5Str as interfacekey, together with the
	 * current Unix time in seconds.
	 */
	private void getTsetValueInfo() {
		final String md5Str = Utils.md5Str(AppApi.bodyTestResult,SPUtils.get(this, "userId", "0"));
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(
							AppApi.bodyTestResult, new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;
								{
									put("interfacekey", Utils.getMD5Str(md5Str));
									put("temptime", System.currentTimeMillis() / 1000 + "");
									put("body_test_id", testId);
									put("client_user_id", (String) SPUtils.get(AnthropometerActivity.this, "userId", "0"));
									
								}
							});
					message.setType(MessageType.HTTP);
					// The response is parsed as a list of Conclusion, and only the first entry is
					// used. A null result leaves the screen as laid out. An empty list throws
					// inside the try, where it is caught and printed, so nothing is drawn.
					ArrayList<Conclusion>  mConclusionList = (ArrayList) DataService.getInstance().sendMessage(message,
							new TypeToken<List<Conclusion>>() {
							}.getType(), true);
					if (mConclusionList != null) {
						mConclusion = mConclusionList.get(0);
						// The share fields are stored before message 1 is sent, so share() has
						// them once the result appears.
						share_url = mConclusion.share_url;
						share_title = mConclusion.share_title;
						share_des = mConclusion.share_des;
						handler.sendEmptyMessage(1);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Fills a ShareDialog from the fields set by the last fetch; the local-cache path never sets
	 * them.
	 */
	public void share(){
		ShareDialog shareDialog=new ShareDialog(AnthropometerActivity.this, R.style.dialog_style, 2,share_title);
		ShareContent  content = new ShareContent();
		content.setContent(share_des);
		content.setUrl(share_url);
		shareDialog.setShareContent(content);
		shareDialog.show();
	}
}
