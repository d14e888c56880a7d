/*
 * Shows a money-fund account screen: a main-thread Handler receives message codes, and on
 * SHOW_DATA copies the string fields (yesterday income, per-ten-thousand income, seven-day rate,
 * frozen amount) into text views, toggles the egg section and draws the per-ten-thousand history
 * chart. The account balance is animated by a Runnable that the same Handler reposts every 50 ms,
 * counting the shown value up toward mCurrentremainshare. The data fields must be filled before
 * SHOW_DATA is handled, because the handler reads them directly. Both the handler and the
 * animation need the view fields to be non-null. setChartView turns the history entries into
 * paired date and value arrays for a ChartView, reordering them so dates ascend.
 */
package com.ds.sm.cartogram;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

public class FundWithYZTBEarningsDisplayActivity extends Activity implements
		OnChartViewListener {

	private static String TAG = "FundWithYZTBEarningsDisplayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilepartner);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 消息类型
	private final int RESULT_ERROR = 0;
	private final int SHOW_DATA = 1;
	private final int SHOW_LOADING_DIALOG = 2;
	private final int DISSMISS_LOADING_DIALOG = 3;
	/**
	 * Public, unlike the other codes; handleMessage casts msg.obj to String for this code, so a
	 * sender must put a String or null there.
	 */
	public static final int UTIL_PROMPT = 6;

	private final int REMOVE_YEAR_NUMBER = 5;

	/**
	 * Bundle key shared by sendErrorMessage, which writes the text, and the RESULT_ERROR branch,
	 * which reads it back; both sides must use this same key.
	 */
	private final String TOAST_CONTENT = "toast_content";

	// 每万份收益
	private String mFundIncomeDetail;
	// 昨日收益
	private String mDayincome;
	// 七日收益率
	private String mIncomeratioNow;
	// 账户余额
	private String mAccountDetail;
	// 累计收益
	private String mActiveIncome;
	// 万份收益历史数据
	private String mNHfIncomeratio;
	// 七日收益率历史数据
	private String mNIncomeratio;
	// 冻结资产
	private String mFreezeAmount;
	// 当前万份收益
	private String mHfIncomeratioNow;
	// 剩余份额
	private String mCurrentremainshare;

	/**
	 * Per-ten-thousand history in the order received; setChartView reorders only its own copies,
	 * not this list.
	 */
	private ArrayList<hfIncomeratioData> mNHfIncomeratioList = new ArrayList<hfIncomeratioData>();
	private ArrayList<incomeratioData> mNIncomeratioList = new ArrayList<incomeratioData>();

	private ImageView mTitleBackButton;// 返回按钮
	private TextView mTitleTextView;// 标题
	private ImageView mTitleMenu;// 右上角菜单
	private Context mContext = this;

	private LinearLayout mSevenDaysEarningsMenuLl;
	private LinearLayout mThousandsOfEarningsMenuLl;
	private LinearLayout mAccumulatedEarningsMenuLl;
	private LinearLayout mTradeParticularsMenuLl;// 交易明细
	private TextView mCashCustomCancelmenu;// 取消按钮

	private TextView mEarningsNumberLabel;
	private TextView mEarningsCompareLabel;

	private TextView mYesterdayEarningsValue;
	private TextView mThousandsOfEarningsValue;
	private TextView mSevenEarningsValue;

	private TextView mAccountBalanceValue;
	private TextView mFreezeAmountValue;
	private TextView mEggNumberValue;
	private TextView mRollInTextView;// 申购
	private TextView mRollOutTextView;// 赎回

	private LinearLayout mEggLayOut;
	private RelativeLayout mSevenEaringsRelativeLayout;
	private RelativeLayout mThousandsOfEaringsRelativeLayout;
	private LinearLayout mYesterdayEarningsLinearLayout;
	private LinearLayout mHistoryEaringsLinearLayout;
	private LinearLayout mAccountBalanceLinearLayout;

	// 历史收益图
	private ChartView historyEarningsChartView;

	/**
	 * 万份收益数据实体类
	 */
	public class hfIncomeratioData {
		public String mHfIncomeratio; // incomeratio
		public String mHfIncomeratioValdate; // 时间

		/**
		 * Values are stored as given; setChartView later cuts the date with substring(5), so the
		 * date must have at least five characters.
		 */
		public hfIncomeratioData(String hfincomeratio, String valdate) {
			mHfIncomeratio = hfincomeratio;
			mHfIncomeratioValdate = valdate;
		}
	}

	/**
	 * 七日收益数据实体类
	 */
	public class incomeratioData {
		public String mIncomeratio; // incomeratio
		public String mIncomeratioValdate; // 时间

		public incomeratioData(String incomeratio, String valdate) {
			mIncomeratio = incomeratio;
			mIncomeratioValdate = valdate;
		}
	}

	/**
	 * 当前收益和历史收益入口
	 */
	private void stratYieldRateActivity(int thousandsOfYield) {

		// Each list gets a "label" head entry first, so the value at index i+1 belongs to the i-th
		// history entry; the int argument is not read.
		ArrayList<String> hfIncomeratioList = new ArrayList<String>();
		ArrayList<String> hfvaldateList = new ArrayList<String>();
		ArrayList<String> incomeratioList = new ArrayList<String>();
		ArrayList<String> valdateList = new ArrayList<String>();

		hfIncomeratioList.add("label");
		hfvaldateList.add("label");
		// 处理万份收益数据
		for (hfIncomeratioData data : mNHfIncomeratioList) {
			hfIncomeratioList.add(data.mHfIncomeratio);
			hfvaldateList.add(data.mHfIncomeratioValdate);
		}
		incomeratioList.add("label");
		valdateList.add("label");
		// 处理七日收益数据
		for (incomeratioData data : mNIncomeratioList) {
			incomeratioList.add(data.mIncomeratio);
			valdateList.add(data.mIncomeratioValdate);
		}

	}

	/**
	 * 发送错误信息
	 * 
	 * @param tips
	 */
	private void sendErrorMessage(String tips) {
		// obtainMessage ties the message to mMessageHandler, so sendToTarget delivers it on that
		// handler's thread, where the RESULT_ERROR branch reads the text back under TOAST_CONTENT.
		Message msg = mMessageHandler.obtainMessage(RESULT_ERROR);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST_CONTENT, tips);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * 处理后台数据的handler
	 */
	private final Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes without a case here, such as the dialog codes and REMOVE_YEAR_NUMBER, pass
			// through the switch with no effect.
			switch (msg.what) {

			case RESULT_ERROR:
				Bundle data = msg.getData();
				if (data != null) {
					String toast_content = data.getString(TOAST_CONTENT);
				}

				break;

			case UTIL_PROMPT:
				String msg_content = (String) msg.obj;
				break;

			case SHOW_DATA:
				// The balance starts from "0.00" before startTimer, because the animation parses
				// the current text as its starting value; text that is not numeric here would make
				// Double.parseDouble throw.
				mAccountBalanceValue.setText("0.00");
				startTimer();
				mYesterdayEarningsValue.setText(mDayincome);
				mThousandsOfEarningsValue.setText(mHfIncomeratioNow);
				mSevenEarningsValue.setText(mIncomeratioNow + "%");
				String str = StringUtil.decimalFormat(StringUtil.getFloat(
						mIncomeratioNow, 0.0F) / StringUtil.getFloat(mActiveIncome, 0.0F), "0");

				mFreezeAmountValue.setText(mFreezeAmount);
				// The egg count is yesterday's income formatted with pattern "0"; the egg row and
				// its label appear only when getFloat of mDayincome is at least 1, so "0.85" hides
				// them and "3.40" shows them.
				String eggNumber = StringUtil.decimalFormat(
						StringUtil.getFloat(mDayincome, 0.0F), "0");
				if (StringUtil.getFloat(mDayincome, 0.0F) >= 1) {
					mEggNumberValue.setText(eggNumber);
					mEarningsNumberLabel.setVisibility(View.VISIBLE);
					mEggLayOut.setVisibility(View.VISIBLE);
				} else {
					mEarningsNumberLabel.setVisibility(View.GONE);
					mEggLayOut.setVisibility(View.GONE);
				}
				// The stored history is passed as is; setChartView builds its own label and value
				// lists from it.
				setChartView(mNHfIncomeratioList);
				break;

			}
		}
	};

	/**
	 * 请求json数据
	 * 
	 * @return
	 */
	private JSONObject requestJsonData() {
		// Returns a new JSONObject with nothing put into it.
		JSONObject requetContent = new JSONObject();

		return requetContent;
	}

	private void startTimer() {
		// Removing any pending run first keeps a single animation chain; without it, calling
		// startTimer twice would schedule two runnables that each add a step every 50 ms.
		mMessageHandler.removeCallbacks(run);
		mMessageHandler.postDelayed(run, 50);
	}

	// 账户余额闪动 start
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			String s;
			// Commas inserted by the previous tick are stripped so the text parses as a number
			// again.
			if (mAccountBalanceValue.getText().toString().indexOf(",") >= 0) {
				s = mAccountBalanceValue.getText().toString()
						.replace(",", "");
			} else {
				s = mAccountBalanceValue.getText().toString();
			}
			// 将text的值转换成double
			double s1 = Double.parseDouble(s);
			// mCurrentremainshare is the target value; it must hold a parsable number, otherwise
			// parseDouble throws.
			double s2 = Double.parseDouble(mCurrentremainshare);
			double s3;
			// The step per tick is picked by the target's magnitude, e.g. a target of 500.00 falls
			// in the "> 99" band and adds 11.21 each tick.
			if (s2 > 99999.00D) {
				s3 = s1 + 12131.12D;
			} else if (s2 > 9999.00D) {
				s3 = s1 + 1213.21D;
			} else if (s2 > 999.00D) {
				s3 = s1 + 102.12D;
			} else if (s2 > 99.00D) {
				s3 = s1 + 11.21D;
			} else {
				s3 = s1 + 1.11D;
			}

			// A value below 90% of the target is shown; once a step reaches 90%, the exact target
			// string is shown instead. Trace for 500.00: 11.21, 22.42 … 448.40 are shown, the next
			// step 459.61 is at least 450 so "500.00" appears, and the tick after parses 500, gets
			// 511.21 and stops.
			if (s3 < ((s2 - s2 / 10D))) {
				// Formatting with "%.2f" and Locale.ROOT keeps a dot as the decimal separator so
				// parseDouble accepts it; String.valueOf can then drop a trailing zero, e.g. 12.10
				// becomes "12.1".
				double s5 = Double.parseDouble(String.format(Locale.ROOT, "%.2f", s3));// 截取两位小数
				String s4 = String.valueOf(s5);
				// Commas are placed by counting from the end of the whole string, decimals
				// included: "12131.12" (8 characters) becomes "12,131.12", and strings of up to 6
				// characters get none.
				if (s4.length() <= 6) {
					mAccountBalanceValue.setText(s4);
				} else if (s4.length() > 6 && s4.length() <= 9) {
					mAccountBalanceValue.setText(s4.substring(0,
							s4.length() - 6)
							+ ","
							+ s4.substring(s4.length() - 6));
				} else {
					mAccountBalanceValue.setText(s4.substring(0,
							s4.length() - 9)
							+ ","
							+ s4.substring(s4.length() - 9, s4.length() - 6)
							+ ","
							+ s4.substring(s4.length() - 6));
				}
			} else {
				// The target string is grouped the same way by its own length, e.g. "1234567.89"
				// becomes "1,234,567.89".
				if (mCurrentremainshare.length() <= 6) {
					mAccountBalanceValue.setText(mCurrentremainshare + "");
				} else if (mCurrentremainshare.length() > 6
						&& mCurrentremainshare.length() <= 9) {
					mAccountBalanceValue.setText(mCurrentremainshare.substring(
							0, mCurrentremainshare.length() - 6)
							+ ","
							+ mCurrentremainshare.substring(mCurrentremainshare
									.length() - 6));
				} else {
					mAccountBalanceValue
							.setText(mCurrentremainshare.substring(0,
									mCurrentremainshare.length() - 9)
									+ ","
									+ mCurrentremainshare.substring(
											mCurrentremainshare.length() - 9,
											mCurrentremainshare.length() - 6)
									+ ","
									+ mCurrentremainshare.substring(mCurrentremainshare
											.length() - 6));
				}
			}
			// The chain ends only when a step reaches or passes the target; otherwise it reposts
			// itself after 50 ms.
			if (s3 >= s2) {
				return;
			}
			mMessageHandler.postDelayed(run, 50);
		}
	};

	// 账户余额闪动 end

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	String[] mEarningsValue = new String[] { "15", "13", "9", "17", "13", "15",
			"12", "17", "13", "9", "15", "11", "15", "12", };

	private ArrayList<hfIncomeratioData> testNHfIncomeratioRequst() {
		// Builds a fixed list of 30 entries with yyyyMMdd dates in ascending order.
		ArrayList<hfIncomeratioData> NHfIncomeratioList = new ArrayList<FundWithYZTBEarningsDisplayActivity.hfIncomeratioData>();
		hfIncomeratioData mNHfIncomeratioData = new hfIncomeratioData("0.0000",
				"20140924");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("0.0000", "20140925");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.5639", "20140926");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.8574", "20140927");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.4666", "20140928");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7603", "20140929");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.6627", "20140930");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.5652", "20141001");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.6633", "20141002");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.5662", "20141003");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.5664", "20141004");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7625", "20141005");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7925", "20141006");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("3.4625", "20141007");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.6649", "20141008");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7631", "20141009");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7425", "20141010");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7825", "20141011");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7525", "20141012");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.5680", "20141013");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.5664", "20141014");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7625", "20141015");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7925", "20141016");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("3.4625", "20141017");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("2.6649", "20141018");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7631", "20141019");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7425", "20141020");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7825", "20141021");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.7525", "20141022");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		mNHfIncomeratioData = new hfIncomeratioData("1.5680", "20141023");
		NHfIncomeratioList.add(mNHfIncomeratioData);
		return NHfIncomeratioList;
	}

	protected void setChartView(ArrayList<hfIncomeratioData> nHfIncomeratioList) {
		// A null list leaves the chart untouched; an empty list still reaches setValue, with index
		// -1.
		if (nHfIncomeratioList != null) {
			ArrayList<String> hfincomeratioList = new ArrayList<String>();
			ArrayList<String> valdateList = new ArrayList<String>();
			for (hfIncomeratioData data : nHfIncomeratioList) {
				hfincomeratioList.add(data.mHfIncomeratio);
				// Drops the first five characters and turns dashes into dots, e.g. "2014-09-24"
				// becomes "09.24"; a date shorter than five characters makes substring throw.
				valdateList.add(data.mHfIncomeratioValdate.substring(5)
						.replaceAll("-", "."));
			}

			// 日期按降序排列时反转为升序
			if (valdateList.size() >= 2) {
				// Only the first two labels are compared, as strings; if they descend, both lists
				// are reversed together so each value stays with its date.
				if (valdateList.get(0).compareTo(valdateList.get(1)) > 0) {
					Collections.reverse(hfincomeratioList);
					Collections.reverse(valdateList);
				}
			}
			historyEarningsChartView.setxScaleLabels(valdateList
					.toArray(new String[valdateList.size()]));
			// The second argument is the last index, which after the reordering is the newest
			// date.
			historyEarningsChartView.setValue(
					hfincomeratioList
							.toArray(new String[hfincomeratioList.size()]),
					hfincomeratioList.size() - 1);
			historyEarningsChartView.setXCoordsLabelColor(Color.RED);
			historyEarningsChartView.setSupportScroll(true);
			historyEarningsChartView.invalidate();
		}
	}

	private void dissMissDialog(Dialog dialog) {
		// Dismisses the dialog and does nothing when it is null.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void setChoosePoint(String value, int id) {
	}
};
