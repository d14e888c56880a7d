/*
 * Shows the third test question from index 2 of the application's test list, as a wheel of whole
 * numbers from its minimum to its maximum. initViews must run before initData because initData
 * fills the topic text and the wheel's adapter. labels and values share length and order, so
 * getTest3Value returns the bare number behind the label under the wheel.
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

public class Test3Step extends RegisterStep {
    private String labels[];
    private String values[];
    private WheelView mWheelViewValue;
    private HandyTextView topic;

    public Test3Step(RegisterActivity a, View rootView) {
        super(a, rootView);
        initViews();
        initData(a);

    }

    @Override
    public void initViews() {
        mWheelViewValue = (WheelView) findViewById(R.id.select_wv_text_value);
        topic = (HandyTextView) findViewById(R.id.htv_test_issue_1);
        HandyTextView num=(HandyTextView) findViewById(R.id.htv_test_num_1);
        num.setText("3");
        // 触屏事件，解决嵌套滑动事件的bug
        mWheelViewValue.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallowing parent interception keeps the wheel's vertical drags from being
                // taken by a scrolling parent.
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

        Test t=a.mApplication.tests.get(2);
        topic.setText(t.do_thing);
        // The range is inclusive at both ends. A min of 0 and a max of 0 still gives one slot.
        labels=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        values=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        int index=0;
        for(int i=StringUtils.toInt(t.min_value, 0);i<=StringUtils.toInt(t.max_value, 0);i++){
           // index walks from 0, so slot index holds min plus index. i only counts the loop.
           labels[index]=(StringUtils.toInt(t.min_value, 0)+index)+t.unit;
           values[index]=(StringUtils.toInt(t.min_value, 0)+index)+"";
           index++;
        }

        mWheelViewValue.setVisibleItems(5);
        mWheelViewValue.setAdapter(new ArrayWheelAdapter<String>(labels));
        // Integer division centres the start position. For 4 slots it starts at index 2.
        mWheelViewValue.setCurrentItem(labels.length/2);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public boolean isChange() {
        return true;
    }

    @Override
    public void doNext() {
        super.doNext();
        // Advances by notifying the listener after the base class's doNext.
        mOnNextActionListener.next();
    }

    public String getTest3Value() {
        // Uses the wheel index straight into values, which lines up with labels because both were
        // filled in one loop.
        return values[mWheelViewValue.getCurrentItem()];
    }

}
