/*
 * Lists Joiner entries as count-and-month rows in item_part, in reverse order so that position 0
 * shows the last entry. getView inflates a new row on each call and derives the month label from
 * the tail of each entry's levelContent. The constructor also builds image display options with a
 * rounded fallback head picture.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.Joiner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PartSuggestAdapter extends BaseAdapter{

    private Context context;

    public List<Joiner> joinList;
    private DisplayImageOptions options;

    public PartSuggestAdapter(Context context, List<Joiner> joinList) {
        this.joinList = joinList;
        this.context = context;
        if (joinList != null) {
            this.joinList = joinList;
        } else {
            new ArrayList<Joiner>();
        }
        // These options fall back to the headpicture drawable for an empty URI or a failed load.
        // They cache in memory and on disk, decode as RGB_565 and draw corners with radius 20.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.headpicture)
                .showImageOnFail(R.drawable.headpicture).cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }


    @Override
    public int getCount() {
        return joinList == null ? 0 : joinList.size();
    }

    @Override
    public Object getItem(int position) {
        return joinList == null ? null : joinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_part, null);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        TextView tv_month = (TextView) view.findViewById(R.id.tv_month);

        // Index size-1-position reverses the order: with five entries, position 0 reads entry 4
        // and position 4 reads entry 0.
        String month = joinList.get(joinList.size() - 1 - position).getLevelContent();
        // The last two characters of levelContent are taken as the month, so the value must be at
        // least two long or substring throws. A leading zero is dropped, so a value ending in 03
        // shows 3月 and one ending in 11 shows 11月.
        String subs = month.substring(month.length() - 2, month.length());
        if (subs.startsWith("0"))subs = subs.substring(1);

        tv_count.setText(joinList.get(joinList.size() - 1 - position).getCounts());
        tv_month.setText(subs + "月");

        return view;
    }

    /**
     * Shows the string between quote marks when it is non-null and non-empty, and hides the view
     * otherwise.
     */
    private void stringBuff(TextView textView, String string){
        if (string != null && !string.equals("")) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("“ " + string + " ”");
        } else {
            textView.setVisibility(View.GONE);
        }
    }

}
