/*
 * Shows the fifth test question from index 4 of the application's test list, with a wheel whose
 * entries are every whole number from its minimum to its maximum. initViews finds the views that
 * initData then fills. Shown labels and returned values sit at the same index. getTest5Value
 * therefore turns the wheel position into the bare number.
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

public class Test5Step extends RegisterStep {
    private String labels[];
    private String values[];
    private WheelView mWheelViewValue;
    private HandyTextView topic;

    public Test5Step(RegisterActivity a, View rootView) {
        super(a, rootView);
        initViews();
        initData(a);

    }

    @Override
    public void initViews() {
        mWheelViewValue = (WheelView) findViewById(R.id.select_wv_text_value);
        topic = (HandyTextView) findViewById(R.id.htv_test_issue_1);
        HandyTextView num=(HandyTextView) findViewById(R.id.htv_test_num_1);
        num.setText("5");
        // 触屏事件，解决嵌套滑动事件的bug
        mWheelViewValue.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallowing interception keeps the parent from taking over drags on the wheel.
                // The listener returns false, so the wheel still handles the event.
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

        Test t=a.mApplication.tests.get(4);
        topic.setText(t.do_thing);
        // Slot count is max minus min plus one. For example, min 1 and max 5 give 5 slots.
        labels=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        values=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        int index=0;
        for(int i=StringUtils.toInt(t.min_value, 0);i<=StringUtils.toInt(t.max_value, 0);i++){
           // Label is min plus index followed by the unit. values below holds the same number
           // without it.
           labels[index]=(StringUtils.toInt(t.min_value, 0)+index)+t.unit;
           values[index]=(StringUtils.toInt(t.min_value, 0)+index)+"";
           index++;
        }

        mWheelViewValue.setVisibleItems(5);
        mWheelViewValue.setAdapter(new ArrayWheelAdapter<String>(labels));
        // The initial item is the centre slot. For 5 slots that is index 2, value 3 in the example
        // above.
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
        // After the base step's handling, the listener is told to go to the next step.
        mOnNextActionListener.next();
    }

    public String getTest5Value() {
        // The index is the wheel's current item, which matches a slot in values.
        return values[mWheelViewValue.getCurrentItem()];
    }

}
