/*
 * Shows a grid of notice image thumbnails and opens EditImgActivity for the tapped one. Each cell
 * loads its thumbnail URL through the shared ImageLoader singleton. Its click listener reads the
 * id and full image URL of the same list entry and packs them into the launch intent. The list
 * must be non-null, because getCount calls size on it directly.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.activity.EditImgActivity;
import com.ds.sm.entity.NoticeImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NoticeImageGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NoticeImageInfo> noticeImageInfoList;

    public NoticeImageGridViewAdapter(Context context, ArrayList<NoticeImageInfo> noticeImageInfoList) {
        this.context = context;
        this.noticeImageInfoList = noticeImageInfoList;
    }

    @Override
    public int getCount() {
        return this.noticeImageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.noticeImageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.noticeimagegridviewadapter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The thumbnail URL of the entry at this position is handed to ImageLoader, which fills
        // ItemImage.
        ImageLoader.getInstance().displayImage(this.noticeImageInfoList.get(position).getThumb_url(), viewHolder.ItemImage);

        // A new listener is set on every bind and replaces the one from the cell's previous
        // position, so a tap always reads the entry for the position most recently bound.
        viewHolder.ItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries a fixed MARK_ID value plus the entry's id and full-size image
                // URL, and startActivity is called on the adapter's own context.
                Intent intent = new Intent(context, EditImgActivity.class);
                intent.putExtra("MARK_ID", "Aunn");
                intent.putExtra("notice_image_id", noticeImageInfoList.get(position).getId());
                intent.putExtra("url", noticeImageInfoList.get(position).getNotice_image());

                NoticeImageGridViewAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageView ItemImage;
        public ViewHolder(View view){
            ItemImage = (ImageView)view.findViewById(R.id.ItemImage);
        }
    }
}
