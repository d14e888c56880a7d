/*
 * Shows a list of comments, each with the decoded text, date, commenter name and avatar. A picture
 * path containing "img_interim" is read straight from local storage as a bitmap; any other value
 * is loaded through ImageLoader. A comment that replies to someone shows the commenter's name, the
 * app's reply string and the replied-to name. Tapping the avatar opens UserDetailsAvtivity for
 * that comment's author.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.activity.UserDetailsAvtivity;
import com.ds.sm.entity.Comment;
import com.ds.sm.util.Option;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Comment> comments;
    Context context;
    public CommentAdapter(Context context, ArrayList<Comment> comments) {
		// The list is kept by reference, so changes the caller makes to it show after the next
		// refresh.
		this.comments = comments;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
    
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once when a row layout is first inflated and reused from the holder
		// on recycling.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.include_comment, null);
			holder = new ViewHolder();
			holder.commentName = (HandyTextView) convertView.findViewById(R.id.comment_name);
			holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
			holder.commentTime = (HandyTextView) convertView.findViewById(R.id.comment_time);
			holder.mCircleImageView = (CircleImageView) convertView.findViewById(R.id.comment_user_picture);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Comment comment = comments.get(position);
		String share_txt = Utils.decodeContent(comment.content);
		holder.commentContent.setText(share_txt);
		holder.commentTime.setText(comment.add_date);
		if(comment.picture.contains("img_interim")){
			// Decoded synchronously on the calling thread, unlike the ImageLoader branch.
			Bitmap bm = BitmapFactory.decodeFile(comment.picture);
			holder.mCircleImageView.setImageBitmap(bm);
		}else{
			ImageLoader.getInstance().displayImage(comment.picture,
					holder.mCircleImageView, Option.getOptions());
			
		}
		// A reply is recognised only when to_reply_id is non-null, not the literal text "null" and
		// not empty; any of those means a plain comment.
		if(comment.to_reply_id != null && !comment.to_reply_id.equals("null") && !comment.to_reply_id.equals("")){
			holder.commentName.setText(comment.nickname+context.getString(R.string.reply)+comment.reply_name);
		}else{
			holder.commentName.setText(comment.nickname);
		}
		// Set on every bind so a recycled row opens the user shown now.
		holder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, UserDetailsAvtivity.class).putExtra("userId", comment.user_id));
			}
		});
		return convertView;
	}

	
	class ViewHolder {
		CircleImageView mCircleImageView;
		HandyTextView commentName;
		TextView commentContent;
		HandyTextView commentTime;
	}

}
