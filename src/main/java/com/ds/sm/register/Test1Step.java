/*
 * Shows the first test question and a wheel of whole numbers, built from the first entry of the
 * application's test list. The constructor calls initViews before initData because initData writes
 * into the topic view and the wheel that initViews looks up. labels and values are filled in step
 * with each other, so the wheel's current index also picks the matching bare number in
 * getTest1Value. The wheel starts at the middle of the range.
 */
package com.ds.sm.register;

import android.view.MotionEvent;
import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.adapter.ArrayWheelAdapter;
import com.ds.sm.entity.Test;
import com.ds.sm.util.StringUtils;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.WheelView;

public class Test1Step extends RegisterStep {
    private String labels[];
    private String values[];
    private WheelView mWheelViewValue;
    private HandyTextView topic;
    private RegisterActivity activity;

    public Test1Step(RegisterActivity a, View rootView) {
        super(a, rootView);
        activity=a;
        initViews();
        initData(a);
    }

    @Override
    public void initViews() {
        topic = (HandyTextView) findViewById(R.id.htv_test_issue_1);
        HandyTextView num=(HandyTextView) findViewById(R.id.htv_test_num_1);
        num.setText("1");
        mWheelViewValue = (WheelView) findViewById(R.id.select_wv_text_value);

        // 触屏事件，解决嵌套滑动事件的bug
        mWheelViewValue.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stopping the parent from intercepting keeps drags on the wheel. Returning false
                // leaves the event for the wheel's own scrolling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:
                    break;
                }

                return false;
            }
        });
    }

    public void initData(RegisterActivity a) {
       Test t=activity.mApplication.tests.get(0);
       topic.setText(t.do_thing);
       // Slot count is max minus min plus one, so a range of 1 to 10 gives 10 slots. Each bound is
       // parsed with 0 passed as the fallback.
       labels=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
       values=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
       // i runs over the real values, and subtracting min turns each one into an index from 0.
       for(int i=StringUtils.toInt(t.min_value, 0);i<=StringUtils.toInt(t.max_value, 0);i++){
          // labels holds the shown label with the unit appended, e.g. "3" plus the unit.
          labels[i-StringUtils.toInt(t.min_value, 0)]=i+t.unit;
          // values holds the bare number at the same index, which is what gets sent.
          values[i-StringUtils.toInt(t.min_value, 0)]=i+"";
       }
        mWheelViewValue.setVisibleItems(5);
        mWheelViewValue.setAdapter(new ArrayWheelAdapter<String>(labels));
        // Integer division picks the middle slot. With 10 slots the wheel starts at index 5, which
        // holds min plus 5.
        mWheelViewValue.setCurrentItem(labels.length/2);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public boolean validate() {
        // validate and isChange both return true, so this step never blocks moving on.
        return true;
    }

    @Override
    public boolean isChange() {
        return true;
    }

    @Override
    public void doNext() {
        // The base step's handling runs first, then the listener is told to advance.
        super.doNext();
        mOnNextActionListener.next();
    }

    public String getTest1Value() {
        // The wheel index is valid for values because both arrays share length and order.
        return values[mWheelViewValue.getCurrentItem()];
    }

}
