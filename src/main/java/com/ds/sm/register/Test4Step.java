/*
 * Shows the fourth test question from index 3 of the application's test list, as a wheel of whole
 * numbers covering its minimum to its maximum. The constructor looks up the views first and then
 * loads the data into them. The wheel shows labels with the unit, while getTest4Value reads values
 * at the same index. The starting selection is the middle of the range.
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

public class Test4Step extends RegisterStep {
    private String labels[];
    private String values[];
    private WheelView mWheelViewValue;
    private HandyTextView topic;

    public Test4Step(RegisterActivity a, View rootView) {
        super(a, rootView);
        initViews();
        initData(a);

    }

    @Override
    public void initViews() {
        mWheelViewValue = (WheelView) findViewById(R.id.select_wv_text_value);
        topic = (HandyTextView) findViewById(R.id.htv_test_issue_1);
        HandyTextView num=(HandyTextView) findViewById(R.id.htv_test_num_1);
        num.setText("4");
        // 触屏事件，解决嵌套滑动事件的bug
        mWheelViewValue.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over drags, so the wheel keeps scrolling while
                // nested in another scrolling view.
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

        Test t=a.mApplication.tests.get(3);
        topic.setText(t.do_thing);
        // The slot count is the inclusive span. For example, min 10 and max 20 give 11 slots.
        labels=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        values=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        int index=0;
        for(int i=StringUtils.toInt(t.min_value, 0);i<=StringUtils.toInt(t.max_value, 0);i++){
           // Each slot is min plus index, so min 10 fills slots 0 to 10 with 10 to 20.
           labels[index]=(StringUtils.toInt(t.min_value, 0)+index)+t.unit;
           values[index]=(StringUtils.toInt(t.min_value, 0)+index)+"";
           index++;
        }

        mWheelViewValue.setVisibleItems(5);
        mWheelViewValue.setAdapter(new ArrayWheelAdapter<String>(labels));
        // Starts at slot length/2. With 11 slots that is slot 5, value 15 in the example above.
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
        // The listener is called only after the base step's doNext has run.
        mOnNextActionListener.next();
    }

    public String getTest4Value() {
        // Value comes from values so the unit is not included.
        return values[mWheelViewValue.getCurrentItem()];
    }

}
