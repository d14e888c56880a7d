/*
 * Shows a list of friends, each row with a round profile picture and a nickname, and supports fast
 * scrolling by letter. The section index is the character code of the first letter of a nickname.
 * getPositionForSection returns the first friend whose nickname starts with that letter.
 */
package com.ds.sm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.BaseObjectListAdapter;
import com.ds.sm.entity.Entity;
import com.ds.sm.entity.User;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseObjectListAdapter implements
		SectionIndexer {

	private Context context;
	private ArrayList<User> friends;

	@SuppressWarnings("unchecked")
	public FriendAdapter(Context context, List<? extends Entity> datas) {
		super(context, datas);
		this.context = context;
		// The list must be an ArrayList of User objects; any other entity type fails here or when
		// a row is bound.
		friends = (ArrayList<User>) datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Ignores convertView and inflates a new row with a new holder on every call.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.friend_list_item, null);
		holder = new ViewHolder(convertView);
		User friend = friends.get(position);
		holder.friend_name.setText(friend.nickname);
		// No display options are passed, so ImageLoader's defaults apply to these pictures.
		ImageLoader.getInstance().displayImage(friend.picture, holder.head_img);
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character's code as it stands; "anna" gives 97. An empty nickname
		// throws StringIndexOutOfBoundsException.
		return friends.get(position).nickname.charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that upper-cases each nickname's first letter and returns the first match;
		// section 65 matches "anna" at its index, and -1 means no friend starts with that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = friends.get(i).nickname;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	class ViewHolder {
		private CircleImageView head_img;
		private TextView friend_name;

		public ViewHolder(View convertView) {
			head_img = (CircleImageView) convertView
					.findViewById(R.id.head_img);
			friend_name = (TextView) convertView.findViewById(R.id.friend_name);
		}
	}
}
