/*
 * Shows a centered dialog with a wheel picker whose contents depend on the mode number given at
 * construction: a string-array resource for modes 2 and 3, a year/month/day trio built through
 * WheelMain for mode 4, or the item texts of the passed Address list for modes 6 and 7. Each mode
 * restores its wheel to a position kept in SPUtils under its own key. Pressing ok writes the
 * current position, or the birthday string, back under that key and passes the mode and chosen
 * text to the listener, while cancel calls the listener's no-argument method. Without a listener
 * set, neither button does anything, so nothing is saved.
 */
package com.ds.sm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.adapter.ArrayWheelAdapter;
import com.ds.sm.entity.Address;
import com.ds.sm.util.DateUtils;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;

import java.util.ArrayList;

public class SelectValue extends  Dialog implements android.view.View.OnClickListener, WheelView.OnWheelChangedListener{

	private SelectDialogItemListener mListener;
	private WheelView valueWheel;
	private TextView title;
	private ImageView cancel;
	private ImageView ok;
 
	private WheelMain wheelMain;
	private String[] height;
	private String[] weight;
	private String[] OfficeOraddress;
	private Context mContext;
	private int flag = 1; // 2 身高，3 体重，4 生日，6 公司，7 工作地址
	private LinearLayout layout;
	
	private WheelView clockadd_year = null;
	private WheelView clockadd_month = null;
	private WheelView clockadd_day = null;
	private ArrayList<Address> list;

	/**
	 * The list is read only in modes 6 and 7, so other modes may pass any list, including null.
	 */
	public SelectValue(Context context, ArrayList<Address> mlist, int flag) {
		super(context, R.style.MyDialog);
		Window dialogWindow = this.getWindow();
		dialogWindow.getAttributes().gravity = Gravity.CENTER;
		this.mContext = context;
		this.flag = flag;
		this.list=mlist;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_value);
        initView();
		// For a mode outside these five, no adapter is set and the title is not changed; pressing
		// ok then reports a null value.
		switch (flag) {
		case 2:
			title.setText(mContext.getString(R.string.heightofyou));
			initWheelViewHeight();
			break;
		case 3:
			title.setText(mContext.getString(R.string.weightofyou));
			initWheelViewWeight();
			break;
        case 4:
            title.setText(mContext.getString(R.string.birthofyou));
            initWheelViewBirthday();
            break;
		case 6:
			// Copies each item text in list order, so a wheel position is also the index into the
			// list.
			OfficeOraddress = new String[list.size()];
			for (int i = 0; i <list.size(); i++) {
				OfficeOraddress[i]=list.get(i).item;
			}
			
			title.setText(mContext.getString(R.string.choose_compny));
			initWheelViewOffice();
			break;
		case 7:
			OfficeOraddress=new String[list.size()];
			for (int i = 0; i <list.size(); i++) {
				OfficeOraddress[i]=list.get(i).item;
			}
			title.setText(mContext.getString(R.string.choose_work_address));
			initWheelViewOfficeAddress();
			break;
		}
	}
	/**
	 * 获得布局文件中的控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.select_value_title);
		layout=(LinearLayout) findViewById(R.id.dialog_linear_bitrth);
        cancel = (ImageView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        ok = (ImageView)findViewById(R.id.ok);
        ok.setOnClickListener(this);
		valueWheel = (WheelView) findViewById(R.id.select_value_wheel);
		 // This is only a starting position: each of modes 2, 3, 6 and 7 overrides it once its
		 // adapter is set, and mode 4 hides this wheel.
		 valueWheel.setCurrentItem(3);
		clockadd_year = (WheelView) findViewById(R.id.dialog_select_wv_year);
		clockadd_month = (WheelView) findViewById(R.id.dialog_select_wv_month);
		clockadd_day = (WheelView) findViewById(R.id.dialog_select_wv_day);
	}


	/**
	 * 设置公司的滚轮
	 */
	private void initWheelViewOffice() {
		valueWheel.setAdapter(new ArrayWheelAdapter<String>(OfficeOraddress));
		// The saved value is a position, not an item, so if the list order changes between
		// openings a different entry comes up; 3 is used before anything has been saved.
		valueWheel.setCurrentItem((Integer)(SPUtils.get(mContext, "officeCurrentItemToken", 3)));
	}
	private void initWheelViewOfficeAddress() {
		valueWheel.setAdapter(new ArrayWheelAdapter<String>(OfficeOraddress));
		valueWheel.setCurrentItem((Integer)(SPUtils.get(mContext, "officeaddressCurrentItemToken", 3)));
	}
	/**
	 * 设置身高的滚轮
	 */
	private void initWheelViewHeight() {
		height = mContext.getResources().getStringArray(R.array.height_cm);
		valueWheel.setAdapter(new ArrayWheelAdapter<String>(height));
		// Position 20 is the starting point until a height has been confirmed once.
		valueWheel.setCurrentItem((Integer)(SPUtils.get(mContext, "heightCurrentItem", 20)));
	}

	/**
	 * 设置体重的滚轮
	 */
	private void initWheelViewWeight() {
		weight = mContext.getResources().getStringArray(R.array.weight_kg1);
		valueWheel.setAdapter(new ArrayWheelAdapter<String>(weight));
		valueWheel.setCurrentItem((Integer) (SPUtils.get(mContext, "weightCurrentItem", 20)));
	}

    private void initWheelViewBirthday() {
        // Birthday mode swaps the single wheel for the three-wheel row in the same dialog.
        valueWheel.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        wheelMain = new WheelMain(clockadd_year,
                clockadd_month, clockadd_day);
        // Saved birthdays are the yyyyMMdd strings getBirth returns; the substrings below read
        // year, month and day from characters 0-3, 5-6 and 8-9 of the DateUtils form.
        String CurrentItemDate=(String) (SPUtils.get(mContext, "birthdayCurrentItem", "19800101"));
        int year = StringUtils.toInt(DateUtils.getDateTime(CurrentItemDate).substring(0, 4));
        int month = StringUtils.toInt(DateUtils.getDateTime(CurrentItemDate).substring(5, 7)) - 1;
        int day = StringUtils.toInt(DateUtils.getDateTime(CurrentItemDate).substring(8, 10));
        // initDateTimePicker takes the month as a zero-based index, hence the - 1.
        wheelMain.initDateTimePicker(year, month, day);
        // The dialog's own onChanged is empty; keeping the day range right for the chosen month
        // and year is done by the listeners WheelMain attached.
        clockadd_year.addChangingListener(this);
        clockadd_month.addChangingListener(this);
        clockadd_day.addChangingListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Stays null if the mode matches no case below, and the listener still receives it.
			String value = null;
			if (mListener != null) {
				switch (flag) {
				case 2:
					SPUtils.put(mContext, "heightCurrentItem",valueWheel.getCurrentItem());
					value =height[valueWheel.getCurrentItem()];
					break;
				case 3:
					SPUtils.put(mContext, "weightCurrentItem",valueWheel.getCurrentItem());
                    value =weight[valueWheel.getCurrentItem()];

					break;
                case 4:
                    value = wheelMain.getBirth();
                    // Stored as the full date string rather than a position, and read back by
                    // initWheelViewBirthday.
                    SPUtils.put(mContext, "birthdayCurrentItem",value);
                    break;
				case 6:
					SPUtils.put(mContext, "officeCurrentItemToken",valueWheel.getCurrentItem());
                    value =OfficeOraddress[valueWheel.getCurrentItem()];
					break;
				case 7:
					SPUtils.put(mContext, "officeaddressCurrentItemToken",valueWheel.getCurrentItem());
                    value =OfficeOraddress[valueWheel.getCurrentItem()];
					break;
				}
				mListener.OnSelectDialogListener(flag, value);
			}
			break;
		// Neither button dismisses the dialog in this class; closing it is left to the listener.
		case R.id.cancel:
			if (mListener != null) {
				mListener.OnSelectDialogListener();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 设置该监听器
	 * 
	 * @param listener
	 */
	public void setListener(SelectDialogItemListener listener) {
		mListener = listener;
	}

	/**
	 * 写了个自定义的监听器
	 * 
	 */
	public interface SelectDialogItemListener {
		/**
		 * Called when cancel is pressed.
		 */
		public void OnSelectDialogListener();

		/**
		 * Called when ok is pressed, with the dialog's mode and the chosen text.
		 */
		public void OnSelectDialogListener(int flag, String value);
	}

	/**
	 * Registered only on the three birthday wheels, and has no effect.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}
	
}
