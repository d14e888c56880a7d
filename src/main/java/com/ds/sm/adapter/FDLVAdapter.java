/*
 * Shows a scrolling feed of shared posts, each with its author, text, picture, likes and comments,
 * and lets the user comment on a post or like or unlike it. The caller fills the feed through
 * addItemLast or setItemLast and then asks for a redraw. For each row, getView binds the post and
 * gives the nested comment list fresh copies of that post's comments. Tapping a row's reply icon
 * opens the small action popup, which either opens the comment editor or sends a like request. A
 * comment is sent on a worker thread and comes back through the Handler, while a like goes through
 * the Volley queue; both change the post in place and then redraw the feed.
 */
package com.ds.sm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppContext;
import com.ds.sm.activity.EditImgActivity;
import com.ds.sm.activity.UserDetailsAvtivity;
import com.ds.sm.entity.Comment;
import com.ds.sm.entity.Praise;
import com.ds.sm.entity.ShareFrDy;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.VolleyError;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.MyListView;
import com.ds.sm.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed adapter: each row shows one shared post with its likes and comments, and the shared popup
 * windows handle replying and liking. The share field is overwritten by every bound row, so the
 * reply and like requests take the tapped row's post from the popup's tag instead.
 */
public class FDLVAdapter extends BaseAdapter implements EmojiconGridFragment.OnEmojiconClickedListener ,EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	InputMethodManager inputMethodManager;
	private ArrayList<ShareFrDy> infoList;
	private Context context;
	/**
	 * Small action popup holding the discuss and favuor items; showDialog gives them new listeners
	 * and tags on every tap.
	 */
	private PopupWindow window;
	/**
	 * Set to each row's post in getView just before bindData reads it, and set again by showDialog
	 * to the tapped post.
	 */
	private ShareFrDy share;
	private ArrayList<Comment> comments;
	private Comment comment;
	/**
	 * Comment editor popup; its content view must contain R.id.reply and R.id.send_msg, which the
	 * constructor looks up once.
	 */
	private PopupWindow editWindow;
	private EmojiconEditText replyEdit;
	private Button sendBtn;
	/**
	 * Inflated once in the constructor and never added to the screen; it is used only as the
	 * anchor passed when editWindow is shown.
	 */
	private LinearLayout topLayout;
	/**
	 * Set from the tapped post's is_praise in showDialog and read when the like response arrives,
	 * which picks between removing a like and adding one; the response then flips it.
	 */
	private boolean mIsPraise;
	/**
	 * Replaced on every bind, so it holds the nested adapter of whichever row was bound last.
	 */
	private CommentFDAdapter adapter;
	/** The app's shared queue, for the likes. */
	private RequestQueue requestQueue;

	/**
	 * The application context must be an AppContext, or the cast that fetches the request queue
	 * throws ClassCastException.
	 */
	public FDLVAdapter(Context context, PopupWindow window,
			PopupWindow editWindow) {
		inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		infoList = new ArrayList<ShareFrDy>();
		this.context = context;
		this.window = window;
		this.editWindow = editWindow;
		replyEdit = (EmojiconEditText) editWindow.getContentView()
				.findViewById(R.id.reply);
		sendBtn = (Button) editWindow.getContentView().findViewById(
				R.id.send_msg);
		topLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragmennt_frienddynamics, null);
		requestQueue = ((AppContext) context.getApplicationContext()).getRequestQueue();
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the current list without redrawing; the caller must call setnotifyDataSetChanged
	 * afterwards.
	 */
	public void addItemLast(List<ShareFrDy> datas) {
		infoList.addAll(datas);
	}
	/**
	 * Keeps the caller's list itself instead of a copy, so a later addItemLast changes that list
	 * too; any list that is not an ArrayList fails the cast.
	 */
	public void setItemLast(List<ShareFrDy> datas) {
		infoList = (ArrayList<ShareFrDy>) datas;
	}
	/**
	 * Returns the live backing list, so changes to it show on the next redraw.
	 */
	public ArrayList<ShareFrDy> getShares() {
		return infoList;
	}
	public void setnotifyDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fdlvadapter, null);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (infoList != null) {
			// bindData reads the share field instead of a parameter, so this assignment must come
			// first.
			share = infoList.get(position);
			bindData(holder,position);
		}

		return convertView;
	}

	private ViewHolder getHolder(View inflate) {
		ViewHolder holder = new ViewHolder();
		holder.head_IMG = (ImageView) inflate.findViewById(R.id.head_IMG);
		holder.nickName = (TextView) inflate.findViewById(R.id.nickName);
		holder.content = (EmojiconTextView) inflate.findViewById(R.id.content);
		holder.my_IMG = (ScaleImageView) inflate.findViewById(R.id.my_IMG);
		holder.date = (TextView) inflate.findViewById(R.id.date);
		holder.replyIcon = (ImageButton) inflate.findViewById(R.id.reply_icon);
		holder.favourName = (TextView) inflate.findViewById(R.id.favuor_name);
		holder.fd_listView = (MyListView) inflate.findViewById(R.id.fd_listView);
		holder.favourTemp = (LinearLayout) inflate.findViewById(R.id.favour_temp);
		holder.praiseline = inflate.findViewById(R.id.praise_line);
		holder.replyContent = (LinearLayout) inflate.findViewById(R.id.reply_content);
		return holder;
	}

	/**
	 * The click listeners look the post up again with infoList.get(position) when tapped, so they
	 * act on the post at that position at tap time.
	 */
	private void bindData(ViewHolder holder,final int position) {
		if (share != null) {
			ImageLoader.getInstance().displayImage(share.picture,
					holder.head_IMG, Option.getOptions());
			holder.head_IMG.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The author of the post bound to this row, not of the one bound or tapped last.
					context.startActivity(new Intent(context, UserDetailsAvtivity.class).putExtra("userId", infoList.get(position).user_id));
				}
			});
			holder.nickName.setText(share.nickname);
			String contents = Utils.decodeContent(share.content);
			holder.content.setText(contents);
			ImageLoader.getInstance().displayImage(share.image_url,
					holder.my_IMG, Option.getOptions());
			holder.my_IMG.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareFrDy fd = infoList.get(position);
					Intent intent = new Intent(context, EditImgActivity.class);
					intent.putExtra("MARK_ID", "FD");
					// Opens the image viewer on orginal_url, while the row itself shows image_url.
					intent.putExtra("url", fd.orginal_url);
					context.startActivity(intent);
				}
			});
			holder.date.setText(share.add_date);

			// 点赞为0
			if (share.praise_num.equals("0")) {
				holder.favourTemp.setVisibility(View.GONE);
				holder.favourName.setText("");
			} else {
				holder.favourTemp.setVisibility(View.VISIBLE);

				// The divider between the like names and the comments shows only when the post has
				// both likes and replies.
				if (share.reply_num.equals("0")) {
					holder.praiseline.setVisibility(View.GONE);
				} else {
					holder.praiseline.setVisibility(View.VISIBLE);
				}
				
				String praiseNames = "";
				
				if (share.list_Praises.size() != 0) {
					for (int i = 0; i < share.list_Praises.size(); i++) {
						// Each nickname is followed by the separator, so likers A and B give the
						// text "A、B、".
						praiseNames += share.list_Praises.get(i).getNickname() + "、";
					}
				}
				holder.favourName.setText(praiseNames);
			}

			// Built again on every bind; the nested adapter gets copies of each comment's user_id,
			// content, nickname, to_reply_id and reply_name, but not add_date or picture.
			comments = new ArrayList<Comment>();

			adapter = new CommentFDAdapter(context, comments,
					editWindow, share,this);

			holder.fd_listView.setAdapter(adapter);

			// 回复数为非0
			if (!share.reply_num.equals("0")) {
				holder.fd_listView.setVisibility(View.VISIBLE);
				// reply_num decides whether the list is visible, but the size of list_Comments
				// decides how many rows it gets; for example, reply_num "2" with an empty list
				// shows an empty list view.
				for (int i = 0; i < share.list_Comments.size(); i++) {
					String user_id = share.list_Comments.get(i).user_id;
					String content = share.list_Comments.get(i).content;
					String nickname = share.list_Comments.get(i).nickname;
					String to_reply_id = share.list_Comments.get(i).to_reply_id;
					String reply_name = share.list_Comments.get(i).reply_name;

					comment = new Comment();
					comment.user_id = user_id;
					comment.content = content;
					comment.nickname = nickname;
					comment.to_reply_id = to_reply_id;
					comment.reply_name = reply_name;

					comments.add(comment);
				}
				adapter.notifyDataSetChanged();
			} else {
				holder.fd_listView.setVisibility(View.GONE);
			}
			
			// The whole likes and comments block is hidden only when both counts are the string
			// "0".
			if(share.praise_num.equals("0") && share.reply_num.equals("0")){
				holder.replyContent.setVisibility(View.GONE);
			}else{
				holder.replyContent.setVisibility(View.VISIBLE);
			}

			// The post travels on this tag to showDialog and from there to the popup items, so the
			// reply and like actions stay tied to the tapped row after other rows are bound.
			holder.replyIcon.setTag(share);
			holder.replyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.reply_icon:
						showDialog(v,position);
						break;
					}
				}
			});
		}
	}

	/**
	 * v is the popup's discuss item, whose tag showDialog set to the tapped post.
	 */
	private void showDiscuss(View v) {

		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		
		replyEdit.setHint(context.getString(R.string.comment));
		
		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// PopupWindow keeps only the last mode set, so the editor runs with
		// SOFT_INPUT_ADJUST_RESIZE.
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
		final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling shows the keyboard when it is hidden; the dismiss listener toggles it again to
		// hide it when the editor closes.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		// Read here, before the listener is built, so each send goes to this post; every
		// showDiscuss replaces the send button's listener.
		final ShareFrDy post = (ShareFrDy) v.getTag();
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String share_txtS = replyEdit.getText().toString();
				// Blank input is ignored. Text is run through Utils.encodeContent before it is
				// sent, and the untouched text is what appears locally after a successful send.
				if (!StringUtils.isEmpty(share_txtS)) {
					sendMes(post, Utils.encodeContent(share_txtS));
				}
			}
		});

		// Closes the action popup once the editor is open.
		window.dismiss();
	}

	private void showDialog(View view, int position) {
		int width = view.getWidth();
		// Overwrites the shared field with the tapped post, taken from the icon's tag.
		share = (ShareFrDy) view.getTag();
		// 获取点击View的坐标
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Places the popup to the left of the icon: from the icon's left edge it subtracts
		// Utils.dip2px of the icon width, the width itself and 250 more pixels. For an icon at 900
		// px that is 60 px wide, x is 900 minus dip2px(60), minus 60, minus 250. y sits 20 px
		// above the icon's top.
		int x = location[0] - Utils.dip2px(context, width) - width - 250;
		int y = location[1] - 20;

		View contentView = window.getContentView();
		TextView discuss = (TextView) contentView.findViewById(R.id.discuss);
		TextView favuor = (TextView) contentView.findViewById(R.id.favuor);

		// An is_praise of "1" means the user already likes the post, so the item offers unlike;
		// any other value offers like.
		if(share.is_praise.equals("1")){
			mIsPraise=true;
			favuor.setText(context.getString(R.string.unlike));
		}else{
			mIsPraise=false;
			favuor.setText(context.getString(R.string.like));
		}

		discuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiscuss(v); 
			}
		});

		favuor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the post from the item's tag when tapped; the tags are set just below,
				// before the popup is shown.
				praise((ShareFrDy) v.getTag());
				window.dismiss();
			}
		});

		
		discuss.setTag(view.getTag());
		favuor.setTag(view.getTag());

		window.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	private class ViewHolder {
		public ImageView head_IMG;
		public TextView nickName;
		public EmojiconTextView content;
		public ScaleImageView my_IMG;
		public TextView date;
		public ImageButton replyIcon;
		public TextView favourName;
		public MyListView fd_listView;
		public LinearLayout favourTemp;
		public View praiseline;
		public LinearLayout replyContent;
	}

	/**
	 * The request key is built on the calling thread, and the send then runs on a new thread. Only
	 * a successful result posts a message, with what = 1, the post in obj and the sent text in the
	 * bundle. A failure or exception only prints a stack trace, so the editor stays open with its
	 * text.
	 */
	private void sendMes(final ShareFrDy post, final String msg) {
		final String md5Str = Utils.md5Str(AppApi.replyUserShare,
				SPUtils.get(context, "userId", "0"));
		
		new Thread(new Runnable() {
			@SuppressWarnings("serial")
			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(AppApi.replyUserShare,
							new HashMap<String, String>() {
								{
									put("interfacekey", Utils.getMD5Str(md5Str));
									// Whole seconds since the epoch, as text; 12,345,678 ms gives
									// "12345".
									put("temptime", (System.currentTimeMillis()/ 1000) + "");
									// The post whose reply icon was tapped, whatever rows were bound since.
									put("user_friend_news_id",post.user_friend_news_id);
									// msg already holds the encoded text, so the trim acts on the
									// encoded form.
									put("content", msg.trim());
									put("client_user_id",
											(String) SPUtils.get(context,
													"userId", "0"));
								}
							});
					message.setType(MessageType.HTTP);
					String result = DataService.getInstance().sendMessage(
							message, true).toString();
					if (StringUtils.isSuccess(result)) {
						 android.os.Message msg2 = new android.os.Message();
					      msg2.what = 1;
					      msg2.obj = post;
					      Bundle bundle = new Bundle();
				          bundle.putString("message", msg);
				          msg2.setData(bundle);
					      handler.sendMessage(msg2); 	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * A Handler created with no Looper argument belongs to the thread that builds the adapter, so
	 * handleMessage runs there and not on the sending thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		  public void handleMessage(android.os.Message msg) {
		         switch (msg.what) {
		           case 1:
		        	   // This is the same encoded text that was sent, so the local comment stores
		        	   // the encoded content.
		        	   String content = msg.getData().getString("message");
		        	   ShareFrDy post = (ShareFrDy) msg.obj;
		        	   Comment mComment = new Comment();
		        	   mComment.add_date = context.getString(R.string.just_now);
		        	   mComment.content = content.trim();
		        	   mComment.user_id = (String) SPUtils.get(context, "userId", "");
		        	   mComment.picture = (String) SPUtils.get(context, "picture", "");
		        	   mComment.nickname = (String) SPUtils.get(context, "nickname", "");
		        	   mComment.to_reply_id = "";
		        	   mComment.reply_name = "";
		        	   
		        	   // Appends to the post's own list and takes reply_num from its new size, so
		        	   // two comments become "3"; the redraw then rebuilds the row's comment
		        	   // copies from this list.
		        	   post.list_Comments.add(mComment);
		        	   post.reply_num = post.list_Comments.size() + "";
		        	   notifyDataSetChanged();
		        	   
		        	   // The editor is cleared and closed only after a successful send.
		        	   replyEdit.setText("");
		        	   
		        	   editWindow.dismiss();
		        	   break;
		           default:
		              break;
		         }
		      };
		  };

	/**
	 * mIsPraise is read when the response arrives, not when the request is made, so it reflects
	 * the last popup opened.
	 */
	private void praise(final ShareFrDy post) {
		StringRequest request = new StringRequest(AppApi.praiseUserShare,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {

						// Only a body of exactly "1" changes anything; the error listener is
						// empty, so a failure leaves the post and mIsPraise as they were.
						if (str.equals("1")) {
							if (mIsPraise) {
								// 取消赞
								int i = Integer.parseInt(post.praise_num);
								post.praise_num = (i - 1) + "";
								post.is_praise = "0";
								
								String userid = (String) SPUtils.get(context, "userId", "");
								// Removes the current user's entries from the like names shown on
								// the next redraw.
								for (int j = 0; j < post.list_Praises.size(); j++) {
									if(post.list_Praises.get(j).getUser_id().equals(userid)){
										post.list_Praises.remove(j);
									}
								}
								
								mIsPraise = false;
							} else {
								int i = Integer.parseInt(post.praise_num);
								post.praise_num = (i + 1) + "";
								post.is_praise = "1";
								
								String userid = (String) SPUtils.get(context, "userId", "");
								String nickname = (String) SPUtils.get(context, "nickname", "");
								
								// Adds a like entry with the stored user id and nickname, so that
								// nickname appears in the names line on the next redraw.
								Praise praise = new Praise();
								praise.setUser_id(userid);
								praise.setNickname(nickname);
								post.list_Praises.add(praise);
								
								mIsPraise = true;
							}
							notifyDataSetChanged();	
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				final String md5Str = Utils.md5Str(AppApi.praiseUserShare,
						SPUtils.get(context, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", (System.currentTimeMillis() / 1000) + "");
				// Always "0", because a like is on the post and not in reply to a user.
				map.put("to_reply_user_id","0");
				map.put("user_friend_news_id",post.user_friend_news_id);
				map.put("client_user_id",(String) SPUtils.get(context, "userId","0"));
				return map;
			}
		};
		requestQueue.add(request);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Sends the emoji keyboard's backspace and picked emoji to the comment editor's field.
		EmojiconsFragment.backspace(replyEdit);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(replyEdit, emojicon);
	}
}
