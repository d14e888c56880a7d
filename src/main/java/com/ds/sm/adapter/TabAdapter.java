/*
 * Feeds a FancyCoverFlow with one ring-and-icon item per drawable id in images, where item 0 also
 * serves as a lesson progress display. startDown switches item 0 into text mode, and setStartIndex
 * advances its progress one step per call; both trigger notifyDataSetChanged so the cover flow
 * rebinds. Progress runs against a maximum of allVideo+1, and once index is one past allVideo,
 * item 0 shows the play icon again. The bo flag picks how the other items' rings are filled.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.FancyCoverFlow;
import com.ds.sm.view.FancyCoverFlowAdapter;
import com.ds.sm.view.RoundProgressBar;

import java.util.ArrayList;

public class TabAdapter extends FancyCoverFlowAdapter{

    private Context mContext ;
    private int index = 0;
    private boolean isDown = false;
    private int allVideo;//全部课程数量
    private int[] images;
    /**
     * When false, every item's ring starts at progress 1; when true, items other than 0 are reset
     * to 0.
     */
    boolean bo;
    String image_url;
    private ArrayList<String> mImageList;

    /**
     * all becomes allVideo, and images supplies one drawable resource id per cover-flow item,
     * which fixes getCount.
     */
    public TabAdapter(Context mContext,int all, int[] images,boolean bo) {
        this.mContext = mContext;
        this.allVideo = all;
        this.images = images;
        this.bo = bo;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id boxed as an Integer, which getCoverFlowItem casts back.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call advances index by one and asks the cover flow to rebind.
     */
    public void setStartIndex(int index){
        this.index++;
        notifyDataSetChanged();
    }

    /**
     * isDown is set to true only here; from then on, item 0 shows progress text.
     */
    public void startDown(){
        isDown = true;
        notifyDataSetChanged();
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        CustomViewGroup customViewGroup = null;

        // A recycled view is cast to CustomViewGroup, since every view this method creates is one;
        // new ones are 150 dp wide and match the parent's height.
        if (reusableView != null) {
            customViewGroup = (CustomViewGroup) reusableView;
        } else {
            customViewGroup = new CustomViewGroup(parent.getContext());
            customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(Utils.dip2px(mContext, 150), ViewGroup.LayoutParams.MATCH_PARENT));
        }

        customViewGroup.getImageView().setImageResource( (Integer)getItem(position) );
        // The maximum is allVideo+1, so the ring is full one step after the last lesson; with
        // allVideo 3, the maximum is 4.
        customViewGroup.getHoloCircularProgressBar().setMax(allVideo+1);//课程进度
        customViewGroup.getHoloCircularProgressBar().setTextIsDisplayable(isDown);//文字
        if(!bo){
            customViewGroup.getHoloCircularProgressBar().setProgress(1);//课程进度

        }

        Log.d("", "xxxxxxxxxx1"+allVideo);
        // In down mode, item 0 hides the icon, shows the text view and sets progress to index.
        // With allVideo 3, after four setStartIndex calls index is 4 and index-1 equals 3, so the
        // ring is full at 4 of 4, the play icon returns and the ring text is turned off.
        switch (position){
            case 0:
                if(isDown){
                    Log.d("", "xxxxxxxxxx2");
                    customViewGroup.getImageView().setVisibility(View.GONE);
                    customViewGroup.getTextView().setVisibility(View.VISIBLE);
                    customViewGroup.getHoloCircularProgressBar().setTextIsDisplayable(isDown);//文字
                    customViewGroup.getHoloCircularProgressBar().setProgress(index);//课程进度

                    if(index-1==allVideo){
                        customViewGroup.getImageView().setVisibility(View.VISIBLE);
                        customViewGroup.getImageView().setImageResource(R.drawable.ic_play);
                        customViewGroup.getHoloCircularProgressBar().setTextIsDisplayable(false);//文字
                    }
                }
                break;
            default:
                // A view recycled from position 0 shows a plain item again.
                customViewGroup.getImageView().setVisibility(View.VISIBLE);
                customViewGroup.getTextView().setVisibility(View.GONE);
                if(bo){
                    customViewGroup.getHoloCircularProgressBar().setProgress(0);
                }
                break;
        }

        return customViewGroup;
    }




    /**
     * Builds one cover-flow item from a 180 dp circle image, a 30 dp icon, a text view sharing the
     * circle's 180 dp params and a 150 dp progress ring, all centred. Children are added in that
     * order, so the ring is drawn on top.
     */
    public static class CustomViewGroup extends RelativeLayout {
        private RoundProgressBar holoCircularProgressBar;
        private ImageView imageView;
        private TextView textView;
        private boolean textIsDisplayable;

        private CircleImageView circleImageView;
        /**
         * The private constructor is still callable from TabAdapter because nested classes share
         * private access; the text view starts hidden, white and centred.
         */
        private CustomViewGroup(Context context) {
            super(context);

            this.circleImageView = new CircleImageView(getContext());
            this.imageView = new ImageView(context);
            this.textView = new TextView(context);
            holoCircularProgressBar = new RoundProgressBar(context);

            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 180), Utils.dip2px(getContext(), 180));
            circleParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 30), Utils.dip2px(getContext(), 30));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

            RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 150), Utils.dip2px(getContext(), 150));
            ringParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

            holoCircularProgressBar.setLayoutParams(ringParams);
            this.imageView.setLayoutParams(iconParams);
            this.circleImageView.setLayoutParams(circleParams);
            this.textView.setLayoutParams(circleParams);

            this.textView.setGravity(Gravity.CENTER);
            this.textView.setTextColor(Color.WHITE);//文字颜色
            this.textView.setVisibility(View.GONE);
            // setTextSize(unit, size): the sp2px value lands in the unit argument and 2 is the size.
            this.textView.setTextSize(Utils.sp2px(getContext(),16), 2);//字体大小

            addView(circleImageView);
            addView(this.imageView);
            addView(textView);
            addView(holoCircularProgressBar);

        }

        /**
         * These accessors are private but reachable from the outer adapter through nested-class
         * access.
         */
        private ImageView getImageView() {
            return this.imageView;
        }
        private RoundProgressBar getHoloCircularProgressBar() {
            return this.holoCircularProgressBar;
        }
        private CircleImageView getCircleImageView() {
            return this.circleImageView;
        }
        private TextView getTextView() {
            return this.textView;
        }

    }

}
