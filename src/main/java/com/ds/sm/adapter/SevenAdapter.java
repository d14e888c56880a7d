/*
 * Lists PtrainerGroupQuest entries with a cover image, title and participant count in
 * include_seven rows. mInflater comes from BaseObjectListAdapter. Each getView call inflates a new
 * row and builds a fresh holder, so convertView is not reused.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.BaseObjectListAdapter;
import com.ds.sm.entity.PtrainerGroupQuest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SevenAdapter extends BaseObjectListAdapter {

    private ArrayList<PtrainerGroupQuest> mPtrainerGroupQuests;

    Context context;
    public SevenAdapter(Context context, List<PtrainerGroupQuest> datas) {
        super(context, datas);

        // The list must be an ArrayList, or this cast throws ClassCastException; the same list
        // object is passed to the superclass and kept here.
        mPtrainerGroupQuests = (ArrayList<PtrainerGroupQuest>) datas;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = mInflater.inflate(R.layout.include_seven, null);

        ViewHolder viewHolder = new ViewHolder(convertView);
        PtrainerGroupQuest ptrainerGroupQuest = mPtrainerGroupQuests.get(position);

        // image_url is loaded as given, with no host prefix.
        ImageLoader.getInstance().displayImage(ptrainerGroupQuest.image_url,viewHolder.voideHeadImageView);
        viewHolder.seven_tv.setText(ptrainerGroupQuest.title);
        // The count is joined directly to the participation string, so join_num 12 yields 12
        // followed by that string's text.
        viewHolder.person_tv.setText(ptrainerGroupQuest.join_num+context.getString(R.string.participation));
        return convertView;

    }

    class ViewHolder{

        private ImageView voideHeadImageView;
        private TextView person_tv,seven_tv;
        private ImageView delete_img;
        private RelativeLayout jion_rl;

        public ViewHolder(View view) {
            voideHeadImageView = (ImageView) view.findViewById(R.id.iv_fitness_voideo_picture);
            jion_rl = (RelativeLayout) view.findViewById(R.id.jion_rl);
            person_tv = (TextView) view.findViewById(R.id.person_tv);
            delete_img = (ImageView) view.findViewById(R.id.delete_img);
            seven_tv = (TextView) view.findViewById(R.id.seven_tv);
        }
    }
}
