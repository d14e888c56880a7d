/*
 * Shows the sixth and last test question from index 5 of the application's test list, on the same
 * kind of range wheel as the earlier tests. When there is a connection, doNext sends the stored
 * profile fields and all six chosen numbers to the finishBodyTest endpoint on a pool thread. A
 * response other than "0" is kept in result and signalled to the handler. The handler saves it
 * under "totalid", starts AnthropometerActivity and finishes the registration activity. result is
 * written by the worker thread and read by the handler, so it must be set before message 1 is
 * sent.
 */
package com.ds.sm.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.activity.AnthropometerActivity;
import com.ds.sm.adapter.ArrayWheelAdapter;
import com.ds.sm.entity.Test;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.ThreadPool;
import com.ds.sm.util.Utils;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.WheelView;

import java.util.HashMap;

public class Test6Step extends RegisterStep {
    private String labels[];
    private String values[];
    private WheelView mWheelViewValue;
    private HandyTextView topic;
    private RegisterActivity activity;
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				
				// result was assigned before sendEmptyMessage(1), so it holds the response that
				// triggered this message.
				SPUtils.put(activity, "totalid", result);
				activity.startActivity(new Intent(activity,AnthropometerActivity.class));
				activity.finish();
				break;

			default:
				break;
			}
			
			
		}
    	
    };
    /**
     * Holds the latest response text from sendTestValueInfo for the handler to store.
     */
    private String result;

    public Test6Step(RegisterActivity a, View rootView) {
        super(a, rootView);
        activity=a;
        initViews();
        initData(a);

    }

    @Override
    public void initViews() {
        mWheelViewValue = (WheelView) findViewById(R.id.select_wv_text_value);
        topic = (HandyTextView) findViewById(R.id.htv_test_issue_1);
        HandyTextView num=(HandyTextView) findViewById(R.id.htv_test_num_1);
        num.setText("6");
        // 触屏事件，解决嵌套滑动事件的bug
        mWheelViewValue.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps drags on the wheel from being intercepted by the parent.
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

        Test t=a.mApplication.tests.get(5);
        topic.setText(t.do_thing);
        // The range is inclusive. Min 0 and max 9 give 10 slots.
        labels=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        values=new String[StringUtils.toInt(t.max_value, 0)-StringUtils.toInt(t.min_value, 0)+1];
        int index=0;
        for(int i=StringUtils.toInt(t.min_value, 0);i<=StringUtils.toInt(t.max_value, 0);i++){
           labels[index]=(StringUtils.toInt(t.min_value, 0)+index)+t.unit;
           values[index]=(StringUtils.toInt(t.min_value, 0)+index)+"";
           index++;
        }

        mWheelViewValue.setVisibleItems(5);
        mWheelViewValue.setAdapter(new ArrayWheelAdapter<String>(labels));
        // The wheel starts at the middle slot, index 5 for 10 slots.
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
        // Without a connection nothing is sent and the user stays on this step. The toast says
        // there is no network connection.
        if(activity.mApplication.isNetworkConnected()){
        	sendTestValueInfo();
        }else{
        	activity.showCustomToast("网络无连接");	
        }
        
    }

    public String getTest6Value() {
        return values[mWheelViewValue.getCurrentItem()];
    }
    private void sendTestValueInfo() {
		// md5Str is built from the endpoint and the stored userId, which defaults to "0". It is
		// hashed again with getMD5Str for the interfacekey field.
		final String md5Str = Utils.md5Str(
				
				AppApi.finishBodyTest,
				SPUtils.get(activity, "userId", "0"));
		// The network call runs on a pool thread, so the request and its wait stay off the calling
		// thread.
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				com.ds.sm.net.Message message;
				try {
					message = new com.ds.sm.net.Message(AppApi.finishBodyTest,
							new HashMap<String, String>() {

								private static final long serialVersionUID = 1L;

								{
									put("interfacekey", Utils.getMD5Str(md5Str));
									put("age",(String) SPUtils.get(
											activity, "age", "0"));
									put("weight",(String) SPUtils.get(
											activity, "weight", "0"));
									put("height",(String) SPUtils.get(
											activity, "height", "0"));
									put("birthday",(String) SPUtils.get(
											activity, "birthday", "0"));
									put("temptime",(System.currentTimeMillis()/1000)+"");
									// The six wheel selections are read on the worker thread when
									// the map is built.
									put("body_test_values",bodyTestValues());
									put("difficulty","0");
									put("gender",(String) SPUtils.get(
											activity, "sex", "0"));
									put("client_user_id",(String) SPUtils.get(
											activity, "userId", "0"));
								}
							});
					message.setType(MessageType.HTTP);
					result = DataService.getInstance().sendMessage(message,
							true).toString();
					
					// Only a non-"0" response moves on. A "0" response or an exception leaves the
					// screen as it is, with the stack trace printed.
					if (!result.equals("0")) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Joins the six chosen numbers in test order with "|" between them, for example 3|5|2|4|1|6.
	 * There is no trailing separator after the last value.
	 */
	private String bodyTestValues() {
		StringBuffer sb=new StringBuffer();
		sb.append(((StaminaConclusionStep)activity).test1Step.getTest1Value()+"|");
		sb.append(((StaminaConclusionStep)activity).test2Step.getTest2Value()+"|");
		sb.append(((StaminaConclusionStep)activity).test3Step.getTest3Value()+"|");
		sb.append(((StaminaConclusionStep)activity).test4Step.getTest4Value()+"|");
		sb.append(((StaminaConclusionStep)activity).test5Step.getTest5Value()+"|");
		sb.append(getTest6Value());
		return sb.toString();
	}

}
