/*
 * Shows SportJoiner entries with finish time, nickname and avatar in include_join_item rows,
 * reusing rows through a ViewHotel holder in the tag. The avatar is loaded either from the picture
 * field as a full URL, or from a URL built from the user image host, the joiner id and the picture
 * name.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseObjectListAdapter;
import com.ds.sm.entity.Entity;
import com.ds.sm.entity.SportJoiner;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SportFinishAdapter extends BaseObjectListAdapter {

    private ArrayList<SportJoiner> sevens;

    public SportFinishAdapter(Context context, List<? extends Entity> datas) {
        super(context, datas);

        // The parameter accepts any Entity list, but it must be an ArrayList or this cast throws;
        // elements that are not SportJoiner fail later in getView.
        sevens = (ArrayList<SportJoiner>) datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHotel hotel;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.include_join_item, null);
            hotel = new ViewHotel(convertView);
            convertView.setTag(hotel);
        }else{
            hotel = (ViewHotel) convertView.getTag();
        }
        SportJoiner mySeven = sevens.get(position);
        hotel.finishTime.setText(mySeven.add_date);
        hotel.name.setText(mySeven.nickname);

        // relative picture names are resolved against the user image host
        if (mySeven.picture.contains("http")) {
            ImageLoader.getInstance().displayImage(mySeven.picture, hotel.imageView);
        } else {
            ImageLoader.getInstance().displayImage(AppApi.getUserHeadViewURL + mySeven.id + "/" + mySeven.picture, hotel.imageView);
        }
        return convertView;
    }


    class ViewHotel{

        private HandyTextView name,finishTime;
        private CircleImageView imageView;

        public ViewHotel(View view) {

            name = (HandyTextView) view.findViewById(R.id.joiner_name);
            finishTime = (HandyTextView) view.findViewById(R.id.join_time);
            imageView = (CircleImageView) view.findViewById(R.id.joiner_picture);
        }
    }
}
