/*
 * Shows photos in a list or grid and can swap the last slot for a clickable FooterView. The footer
 * is created lazily on first use, sized to the display width, and forwards clicks to the listener
 * set through setOnFooterViewClickListener. setFootreViewEnable decides whether that slot is a
 * footer, and setFooterViewStatus passes status values to the footer once it exists. Photo rows
 * are inflated from item_photo and reuse a holder from the view tag.
 */
package com.ds.sm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.entity.Photo;
import com.ds.sm.view.FooterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoViewAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private boolean footerViewEnable = false;
    private FooterView footerView;
    private ArrayList<Photo> photos;
    private Context context;
    private View.OnClickListener footerClickListener;

    public boolean isFooterViewEnable() {
        return footerViewEnable;
    }

    /**
     * A null list becomes an empty list, and the inflater is taken from the context once here.
     */
    public PhotoViewAdapter(ArrayList<Photo> photos, Context context) {
        if (photos != null) {
            this.photos = photos;
        } else {
            this.photos = new ArrayList<>();
        }
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The context must be an Activity, since getView casts it before calling this.
     */
    private int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    public void setFootreViewEnable(boolean enable) {
        this.footerViewEnable = enable;
    }

    public void setOnFooterViewClickListener(View.OnClickListener l) {
        this.footerClickListener = l;
    }


    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the last position shows the footer instead of a photo when enabled
        if (footerViewEnable && position == photos.size() - 1) {
            // A single footer instance is kept, so the same view is returned each time the last
            // slot is drawn.
            if (footerView == null) {
                footerView = new FooterView(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(getDisplayWidth((Activity) context), AbsListView.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(params);
                // The listener field is read at click time, so a listener set after the footer was
                // built still receives clicks.
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (footerClickListener != null) footerClickListener.onClick(v);
                    }
                });
            }
            // Each time the footer is drawn, its status is set to 1.
            setFooterViewStatus(1);
            return footerView;
        }

        Holter holter;
        // A recycled footer carries no Holter tag, so it is not reused as a photo row; a fresh row
        // is inflated instead.
        if (convertView == null || (convertView != null && convertView == footerView)) {
            convertView = inflater.inflate(R.layout.item_photo, parent, false);
            holter = new Holter(convertView);
            convertView.setTag(holter);
        } else {
            holter = (Holter) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(photos.get(position).image_url, holter.imageView);

        return convertView;
    }

    /**
     * Until the footer is first drawn, this does nothing.
     */
    public void setFooterViewStatus(int status) {
        if (footerView != null) footerView.setStatus(status);
    }

    public FooterView getFooterView() {
        return footerView;
    }

    class Holter {
        ImageView imageView;

        public Holter(View view) {
            imageView = (ImageView) view.findViewById(R.id.photo_image);
        }
    }
}
