/*
 * Lists the comments under one shared post as single lines of text, and lets the user reply to a
 * comment through a shared PopupWindow input. Tapping a row calls showDiscuss, which sets the
 * hint, shows the popup at the bottom, opens the keyboard and points the send button at that
 * comment. Sending runs replyMes on a worker thread, which posts the reply over HTTP through
 * DataService; on success it hands the data to the handler, which on the main thread appends a new
 * Comment to the post's comment list, refreshes the outer FDLVAdapter, clears the input and
 * dismisses the popup. Emoji picks and backspace from the emoji fragments are forwarded into the
 * same input.
 */
package com.ds.sm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.entity.Comment;
import com.ds.sm.entity.ShareFrDy;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.MyRelativeLayout;
import com.ds.sm.view.MyTextView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentFDAdapter extends BaseAdapter implements
		EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private LayoutInflater inflater;
	private ArrayList<Comment> comments;
	private PopupWindow editWindow;
	private ShareFrDy share;
	private EmojiconEditText replyEdit;
	private Button sendBtn;
	private LinearLayout topLayout;
	FDLVAdapter fdlvAdapter;
	Context context;

	public CommentFDAdapter(Context context, ArrayList<Comment> comments,
			PopupWindow editWindow, ShareFrDy share, FDLVAdapter fdlvAdapter) {
		this.context = context;
		this.comments = comments;
		inflater = LayoutInflater.from(context);
		this.editWindow = editWindow;
		this.share = share;
		this.fdlvAdapter = fdlvAdapter;
		// The input and send button live in the popup passed in, so its content view must contain
		// R.id.reply and R.id.send_msg.
		replyEdit = (EmojiconEditText) editWindow.getContentView()
				.findViewById(R.id.reply);
		sendBtn = (Button) editWindow.getContentView().findViewById(
				R.id.send_msg);
		// Used only as the anchor view passed to showAtLocation.
		topLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragmennt_frienddynamics, null);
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.indule_commentfdadapter,
					null);
			holder = new ViewHolder();
			holder.fd_tv = (MyTextView) convertView.findViewById(R.id.fd_tv);
			holder.layout_content = (MyRelativeLayout) convertView.findViewById(R.id.layout_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment comment = comments.get(position);
		String nickname = comment.nickname;
		String content = Utils.decodeContent(comment.content);
		// Same reply test as elsewhere: a non-null to_reply_id that is neither "null" nor empty
		// marks a reply.
		if(comment.to_reply_id != null && !comment.to_reply_id.equals("null") && !comment.to_reply_id.equals("")){
			String fd_String = nickname + " " + context.getString(R.string.reply)
					+ " " + comment.reply_name + ": " + content;
			// Offset of reply_name after the end of nickname: the reply string plus the two spaces
			// around it; e.g. with a five-character reply string this is 7, so for nickname "Ann"
			// the replied-to name starts at character 10.
			int index =context.getString(R.string.reply).length()+2;
			holder.fd_tv.sethfHtmlText(fd_String, nickname.length(),
					comment.reply_name.length(), comment.user_id,
					comment.to_reply_id,index);
		}else{
			String fd_String = nickname + ": " + content;
			holder.fd_tv.setHtmlText(fd_String, nickname.length(),comment.user_id);
		}
		
		//设置回复
		holder.layout_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row's click carries its own comment, so the reply goes to the author of the
				// tapped line.
				showDiscuss(comment);
			}
		});

		return convertView;
	}

	private void showDiscuss(final Comment comment) {
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		// The hint names the user being replied to.
		replyEdit.setHint(context.getString(R.string.reply)+" "+comment.nickname+":");
		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shown at the bottom of the screen, with the keyboard toggled right after and toggled
		// again when the popup is dismissed.
		editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
		final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Replaced on every showDiscuss, so Send always targets the comment tapped most recently.
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String share_txt = replyEdit.getText().toString();
				// Empty input sends nothing and leaves the popup open.
				if (!StringUtils.isEmpty(share_txt)) {
					// The text is encoded before sending; the same encoded form is later stored in
					// the new Comment, which getView decodes for display.
					replyMes(comment, Utils.encodeContent(share_txt));
				}
			}
		});
	}

	private void replyMes(final Comment comment, final String msg) {
		// Key input built from the API name and the stored user id, which falls back to "0"; it is
		// hashed again below for interfacekey.
		final String md5Str = Utils.md5Str(AppApi.replyUserShare,
				SPUtils.get(context, "userId", "0"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					com.ds.sm.net.Message message = new com.ds.sm.net.Message(AppApi.replyUserShare,
							new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;
								{
									put("interfacekey",
											Utils.getMD5Str(md5Str));
									// Current time in whole seconds.
									put("temptime",
											System.currentTimeMillis() / 1000 + "");
									put(
											"user_friend_news_id",
											share.user_friend_news_id);
									put("to_reply_user_id",
											comment.user_id);
									put("content", msg.trim());
									put(
											"client_user_id",
											(String) SPUtils.get(context, "userId",
													"0"));
								}
							});
					message.setType(MessageType.HTTP);
					// The network call blocks, so it runs on this worker thread rather than the UI
					// thread.
					Object object = DataService.getInstance().sendMessage(
							message, true);
					// Any exception here, including a null result, is caught and only printed, so
					// a failed send leaves the popup and its text as they were.
					if (StringUtils.isSuccess(object.toString())) {
						Message message2 = new android.os.Message();
						message2.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("message", msg);
						bundle.putString("reply_name", comment.nickname);
						bundle.putString("to_reply_id", comment.user_id);
						message2.setData(bundle);
						// UI changes must happen on the main thread, so the result goes through
						// the handler.
						handler.sendMessage(message2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				String content = bundle.getString("message");
				String reply_name = bundle.getString("reply_name");
				String to_reply_id = bundle.getString("to_reply_id");
				Comment mComment = new Comment();
				// The local copy is built from stored profile values rather than a server reply; a
				// missing nickname shows as "0".
				mComment.nickname  = (String) SPUtils.get(context, "nickname", "0");
				mComment.user_id = (String) SPUtils.get(context, "userId", "0");
				mComment.reply_name = reply_name;
				mComment.to_reply_id = to_reply_id;
				mComment.content = content.trim();
				// Adding to the post's own list and refreshing the outer adapter redraws this
				// comment list with the new reply at the end.
				share.list_Comments.add(mComment);
				fdlvAdapter.setnotifyDataSetChanged();
				replyEdit.setText("");
				editWindow.dismiss();
				break;
			}

		}
	};
	
	class ViewHolder {
		MyTextView fd_tv;
		MyRelativeLayout layout_content;
	}



	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes from the reply input, the only field the emoji callbacks act on.
		EmojiconsFragment.backspace(replyEdit);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(replyEdit, emojicon);
	}

}
