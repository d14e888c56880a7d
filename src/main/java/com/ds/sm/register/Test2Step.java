/*
 * Shows the second test question, taken from index 1 of the application's test list, with a wheel
 * of whole numbers from that test's minimum to its maximum. It uses the same view ids as the first
 * step, so each step needs its own root view. labels carry the unit and values the bare number at
 * the same index. getTest2Value reads values by the wheel position, and the wheel starts in the
 * middle of the range.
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

public class Test2Step extends RegisterStep {
    private String labels[];
    private String values[];
    private WheelView mWheelViewValue;
    private HandyTextView topic;


    public Test2Step(RegisterActivity a, View rootView) {
        super(a, rootView);
        initViews();
        initData(a);

    }

    @Override
    public void initViews() {
        mWheelViewValue = (WheelView) findViewById(R.id.select_wv_text_value);
        topic = (HandyTextView) findViewById(R.id.htv_test_issue_1);
        HandyTextView num=(HandyTextView) findViewById(R.id.htv_test_num_1);
        num.setText("2");
        // 触屏事件，解决嵌套滑动事件的bug
        mWheelViewValue.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps scrolling gestures on the wheel rather than the enclosing container.
                // Returning false lets the wheel handle the event itself.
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

        Test t=a.mApplication.tests.get(1);
        topic.setText(t.do_thing);
        // Both arrays get max minus min plus one slots. For example, min 3 and max 7 give 5 slots.
        labels=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        values=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        int index=0;
        for(int i=StringUtils.toInt(t.min_value, 0);i<=StringUtils.toInt(t.max_value, 0);i++){
           // index runs from 0 alongside i, so slot index holds min plus index with the unit as its
           // label.
           labels[index]=(StringUtils.toInt(t.min_value, 0)+index)+t.unit;
           // values mirrors labels without the unit. If the unit were "kg", slot 0 would hold
           // "3kg" in labels and "3" in values.
           values[index]=(StringUtils.toInt(t.min_value, 0)+index)+"";
           index++;
        }

        mWheelViewValue.setVisibleItems(5);
        mWheelViewValue.setAdapter(new ArrayWheelAdapter<String>(labels));
        // The wheel starts at the middle slot. For 5 slots, 5/2 is 2, the value min plus 2.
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
        // The base step is handled first, then the listener moves the flow on.
        super.doNext();
        mOnNextActionListener.next();
    }

    public String getTest2Value() {
        // values is read by the wheel position, matching the label shown from labels.
        return values[mWheelViewValue.getCurrentItem()];
    }

}
