/*
 * Binds each seven-day task to a row with its name, finish count, description and image, using a
 * holder cached in the view's tag to skip repeated view lookups.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.BaseObjectListAdapter;
import com.ds.sm.entity.Entity;
import com.ds.sm.entity.MySeven;
import com.ds.sm.view.HandyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MySevenAdapter extends BaseObjectListAdapter {

	private ArrayList<MySeven> sevens;
	
	public MySevenAdapter(Context context, List<? extends Entity> datas) {
		super(context, datas);
		// The cast keeps a typed reference to the list passed in, so the caller must pass an
		// ArrayList of MySeven.
		sevens = (ArrayList<MySeven>) datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHotel vh = null ;
		if (convertView==null) {
			// mInflater comes from BaseObjectListAdapter; a new row is inflated only when no view
			// is offered for reuse.
			convertView = mInflater.inflate(R.layout.my_seven, null);
			vh = new ViewHotel(convertView) ;
			convertView.setTag(vh);
		}else {
			vh = (ViewHotel) convertView.getTag() ;
		}
		MySeven seven = sevens.get(position);
		
		vh.finishNum.setText(seven.finish_num);
		vh.name.setText(seven.quest_name);
		vh.finishContent.setText(seven.des);
		ImageLoader.getInstance().displayImage(seven.image, vh.imageView);
		return convertView;
	}

	class ViewHotel {
		private HandyTextView name;
		private HandyTextView finishNum;
		private HandyTextView finishContent;
		private ImageView imageView;
		
		public ViewHotel(View view) {
			name = (HandyTextView) view.findViewById(R.id.my_tv_title);
			finishNum = (HandyTextView) view.findViewById(R.id.tv_fitness_index);
			finishContent = (HandyTextView) view.findViewById(R.id.my_tv_subhead);
			imageView = (ImageView) view.findViewById(R.id.my_iv_title);
		}
	}
}
