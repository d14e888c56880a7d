/*
 * Shows a post fetched by friend_news_id and lets the user comment on it, praise it or delete it.
 * onCreate starts the post and comment requests side by side; showShare fills the header and then
 * asks for the tag list so topic names in the text become links. Every request gets its fields
 * from params, which adds the post id to the user fields. On success a comment refetches the
 * comments, praise updates the held share and redraws it, and a delete announces itself and
 * closes.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.CommentAdapter;
import com.ds.sm.entity.Comment;
import com.ds.sm.entity.ShareFrDy;
import com.ds.sm.entity.TagInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.serve.DeleteContent;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.TextUtil;
import com.ds.sm.util.Utils;
import com.ds.sm.view.MyListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One post: picture, text, author, praise and comments. Its author can delete it; the
 * DeleteContent service then tells the lists to reload.
 */
public class DynamicDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the launching intent and sent with every request from this screen.
	 */
	private String friend_news_id;
	/**
	 * Null until getShareInfo answers, which is why the avatar and praise clicks check it first.
	 */
	private ShareFrDy share;
	private RequestQueue requestQueue;
	private CircleImageView head_image;
	private TextView nickname, add_date, content, favuor, delet_tv;
	private ImageView my_IMG;
	private MyListView comment_list;
	private EditText reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_dynamicdetails);
		friend_news_id = getIntent().getStringExtra("friend_news_id");
		requestQueue = Volley.newRequestQueue(this);
		initViews();
		initEvents();
		// The two requests run independently, so comments may appear before the post.
		getShareInfo();
		getReplyList();
	}

	@Override
	protected void initViews() {
		head_image = (CircleImageView) findViewById(R.id.head_image);
		nickname = (TextView) findViewById(R.id.nickname);
		add_date = (TextView) findViewById(R.id.add_date);
		content = (TextView) findViewById(R.id.content);
		my_IMG = (ImageView) findViewById(R.id.my_IMG);
		favuor = (TextView) findViewById(R.id.favuor);
		delet_tv = (TextView) findViewById(R.id.delet_tv);
		comment_list = (MyListView) findViewById(R.id.fd_listView);
		reply = (EditText) findViewById(R.id.reply);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.send_msg).setOnClickListener(this);
		head_image.setOnClickListener(this);
		favuor.setOnClickListener(this);
		delet_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.head_image:
			if (share != null) {
				startActivity(new Intent(this, UserDetailsAvtivity.class).putExtra("userId", share.user_id));
			}
			break;
		case R.id.favuor:
			if (share != null) {
				praise();
			}
			break;
		case R.id.send_msg:
			// The trimmed text is passed through Utils.encodeContent; showShare shows post text
			// through the matching Utils.decodeContent.
			String text = reply.getText().toString();
			if (!StringUtils.isEmpty(text)) {
				sendReply(Utils.encodeContent(text.trim()));
			}
			break;
		case R.id.delet_tv:
			deleteShare();
			break;
		}
	}

	private Map<String, String> params(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(url, SPUtils.get(this, "userId", "0"))));
		map.put("temptime", Utils.getTempTime());
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		// Every call carries the post id, tagList included; the key is built from that call's own
		// URL, e.g. params(AppApi.praiseUserShare) keys on the praise URL.
		map.put(AppApi.user_friend_news_idToken, friend_news_id);
		return map;
	}

	/**
	 * The post, as a list of one; an empty list means it is gone.
	 */
	private void getShareInfo() {
		JsonRequestWithAuth<List<ShareFrDy>> request = new JsonRequestWithAuth<List<ShareFrDy>>(
				AppApi.shareInfo, new TypeToken<List<ShareFrDy>>() {
				}.getType(), new Response.Listener<List<ShareFrDy>>() {
					@Override
					public void onResponse(List<ShareFrDy> response) {
						if (response.size() == 0) {
							finish();
							return;
						}
						// Only the first element is used even if the server sends more.
						share = response.get(0);
						showShare();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params(AppApi.shareInfo));
		requestQueue.add(request);
	}

	private void showShare() {
		ImageLoader.getInstance().displayImage(share.picture, head_image, Option.getOptions());
		// The company is appended only when it is non-empty and not "0"; nickname "N" with company
		// "C" shows "N", two spaces, the come_from text and "C".
		if (share.company != null && !share.company.equals("") && !share.company.equals("0")) {
			nickname.setText(share.nickname + "  " + getString(R.string.come_from) + share.company);
		} else {
			nickname.setText(share.nickname);
		}
		add_date.setText(share.add_date);
		content.setText(Utils.decodeContent(share.content));
		// Runs after the text is reset to plain decoded content, because getTags formats whatever
		// content shows when the tags arrive; each showShare, including the one after a praise,
		// asks for the tags again.
		getTags();
		ImageLoader.getInstance().displayImage(share.image_url, my_IMG);
		// is_praise "1" with praise_num "5" shows the unlike text followed by " 5", and the view
		// is selected.
		favuor.setText(getString("1".equals(share.is_praise) ? R.string.unlike : R.string.like) + " " + share.praise_num);
		favuor.setSelected("1".equals(share.is_praise));
		// The delete action appears only when the post's user_id equals the stored user id.
		if (share.user_id.equals(SPUtils.get(this, "userId", "0"))) {
			delet_tv.setVisibility(View.VISIBLE);
		}
	}

	/** The topics, so that each #topic# of the text opens its page (TextUtil). */
	private void getTags() {
		requestQueue.add(new JsonRequestWithAuth<List<TagInfo>>(AppApi.tagList, new TypeToken<List<TagInfo>>() {
		}.getType(), new Response.Listener<List<TagInfo>>() {
			@Override
			public void onResponse(List<TagInfo> response) {
				List<TagInfo> tags = new ArrayList<TagInfo>();
				for (TagInfo tag : response) {
					// Each name is wrapped in #, so tag "run" matches "#run#" in the text.
					tags.add(new TagInfo(tag.getTag_id(), "#" + tag.getTag_name() + "#"));
				}
				content.setText(TextUtil.formatContent(content.getText(), tags, DynamicDetailsActivity.this));
				content.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, params(AppApi.tagList)));
	}

	private void getReplyList() {
		JsonRequestWithAuth<List<Comment>> request = new JsonRequestWithAuth<List<Comment>>(
				AppApi.shareReplyList, new TypeToken<List<Comment>>() {
				}.getType(), new Response.Listener<List<Comment>>() {
					@Override
					public void onResponse(List<Comment> response) {
						// A new adapter each time replaces the whole comment list.
						comment_list.setAdapter(new CommentAdapter(DynamicDetailsActivity.this,
								(ArrayList<Comment>) response));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params(AppApi.shareReplyList));
		requestQueue.add(request);
	}

	/**
	 * Posts a comment; on "1" the comment list is read again.
	 */
	private void sendReply(final String msg) {
		StringRequest request = new StringRequest(AppApi.replyUserShare,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (StringUtils.isSuccess(response)) {
							// The input is cleared only on success, so the text stays for another
							// try after a failure.
							reply.setText("");
							getReplyList();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = params(AppApi.replyUserShare);
				map.put("content", msg);
				return map;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * The same call praises and takes the praise back; "1" flips the state shown here.
	 */
	private void praise() {
		StringRequest request = new StringRequest(AppApi.praiseUserShare,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (StringUtils.isSuccess(response)) {
							// Flips locally without refetching; is_praise "0" with praise_num "3"
							// becomes "1" and "4", and the reverse subtracts one.
							boolean praised = "1".equals(share.is_praise);
							share.praise_num = (StringUtils.toInt(share.praise_num) + (praised ? -1 : 1)) + "";
							share.is_praise = praised ? "0" : "1";
							showShare();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = params(AppApi.praiseUserShare);
				// Praise always sends to_reply_user_id "0".
				map.put("to_reply_user_id", "0");
				return map;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * A delete from a tag, team or circle feed (delete_mark "PerDis") is announced as "Topic", which
	 * that feed reloads on; from the other lists as "Social", which the community tab and the profile's
	 * pages reload on (the messages list reloads on its own when it shows again).
	 */
	private void deleteShare() {
		StringRequest request = new StringRequest(AppApi.deleteShare201507,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (StringUtils.isSuccess(response)) {
							startService(new Intent(DynamicDetailsActivity.this, DeleteContent.class)
									.putExtra("content", "PerDis".equals(getIntent().getStringExtra("delete_mark")) ? "Topic" : "Social"));
							finish();
						} else {
							// A non-success answer gets a toast; a network error shows nothing and
							// the screen stays open.
							showShortToast(getString(R.string.delete_failed));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params(AppApi.deleteShare201507);
			}
		};
		requestQueue.add(request);
	}
}
