/*
 * Lists the user's saved courses with a title and a remotely loaded picture; each row's delete
 * icon opens an action sheet with two choices. The first asks the server to remove the course and,
 * when the reply is the string "1", drops the row locally. The second fetches the course's video
 * file-name prefixes and deletes matching files from the app's video cache directory. The tapped
 * row index lives in selectedPosition, set by the click handler before the sheet opens and read
 * later by both requests and their callbacks.
 */
package com.ds.sm.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppContext;
import com.ds.sm.AppDirConstants;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.FileName;
import com.ds.sm.entity.MyMines;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.ActionSheet;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinesAdapter extends BaseAdapter implements ActionSheet.ActionSheetListener {
	private ArrayList<MyMines> myMines;
	private List<FileName> fileNames;
	private int selectedPosition;// 全局变量
	private Activity context;
	/** The app's shared queue, for the course lists' requests. */
	private RequestQueue requestQueue;

	public MinesAdapter(BaseActivity context,
			ArrayList<MyMines> myMines) {
		this.context = context;
		this.myMines = myMines;
		// Requests go on the application-wide Volley queue, so the application object must be an
		// AppContext.
		requestQueue = ((AppContext) context.getApplicationContext()).getRequestQueue();
	}

	@Override
	public int getCount() {
		return myMines.size();
	}

	@Override
	public Object getItem(int position) {
		return myMines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.include_homepage, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.seven_tv.setText(myMines.get(position).getTitle());
		ImageLoader.getInstance().displayImage(
				myMines.get(position).getImage_url(), vh.voideHeadImageView);

		// The listener is set on every bind, not only when the view is created, so a recycled
		// row's icon captures the position it now shows.
		vh.delete_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = position;

				showActionSheet();

			}

		});

		return convertView;
	}

	class ViewHolder {
		private ImageView voideHeadImageView;
		private ImageView delete_img;
		private TextView seven_tv;

		public ViewHolder(View convertView) {
			voideHeadImageView = (ImageView) convertView
					.findViewById(R.id.iv_fitness_voideo_picture);
			delete_img = (ImageView) convertView.findViewById(R.id.delete_img);
			seven_tv = (TextView) convertView.findViewById(R.id.seven_tv);
		}
	}

	public void showActionSheet() {
		// The theme is applied to the activity before the sheet is built; the cast below requires
		// the activity given to the constructor to be a FragmentActivity.
		context.setTheme(R.style.ActionSheetStyleIOS7);

		ActionSheet
				.createBuilder(context,
						((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle(context.getString(R.string.cancel))
				.setOtherButtonTitles(
						context.getString(R.string.delete_course),
						context.getString(R.string.delete_cache))
				.setCancelableOnTouchOutside(true).setListener(this).show();

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the delete-course button and 1 the delete-cache button, in the order they
		// were passed to setOtherButtonTitles.
		switch (index) {
		case 0:
			getDeleteMyPtrainerQuest();
			break;
		case 1:
			getDeletePtrainerQuestList();
			break;
		default:
			break;
		}

	}
	
	private void getDeleteMyPtrainerQuest() {
		final String url = AppApi.deleteMyPtrainerQuest;
		StringRequest sq = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only the exact reply "1" counts as success; any other body, or a network
						// error, leaves the list unchanged.
						if (response.equals("1")) {
							myMines.remove(selectedPosition);
							MinesAdapter.this.notifyDataSetChanged();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the request body, so these values,
				// including the course id at selectedPosition, are read at send time. The key is
				// Utils.getMD5Str over Utils.md5Str of the URL and the stored userId, which
				// defaults to "0".
				String str = Utils.md5Str(url,
						SPUtils.get(context, "userId", "0"));
				Map<String, String> params = new HashMap<String, String>();
				params.put("interfacekey", Utils.getMD5Str(str));
				// temptime is the current time in whole seconds; for example 12,345 ms gives "12".
				params.put("temptime",
						((System.currentTimeMillis()) / 1000) + "");
				params.put("client_user_id",
						(String) SPUtils.get(context, "userId", "0"));
				params.put("collect_quest_id", myMines.get(selectedPosition)
						.getCollect_quest_id());
				return params;
			}

		};
		requestQueue.add(sq);
	}

	// fetch the course's file names, then delete the cached videos
	private void getDeletePtrainerQuestList() {
		final String url = AppApi.deletePtrainerQuestList;
		String str = Utils.md5Str(url,
				SPUtils.get(context, "userId", "0"));
		// Unlike the delete request, these parameters are built at once, using the course at
		// selectedPosition when the choice is made.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("interfacekey", Utils.getMD5Str(str));
		params.put("temptime", ((System.currentTimeMillis()) / 1000) + "");
		params.put("client_user_id", (String) SPUtils.get(context, "userId", "0"));
		params.put("collect_quest_id", myMines.get(selectedPosition).getCollect_quest_id());

		Type classType = new TypeToken<List<FileName>>() {
		}.getType();
		JsonRequestWithAuth<List<FileName>> userRequest = new JsonRequestWithAuth<List<FileName>>(
				url, classType, new Response.Listener<List<FileName>>() {
					@Override
					public void onResponse(List<FileName> response) {
						// The reply is kept in fileNames, which deleteFile reads, so deleteFile
						// depends on a reply having set it first.
						fileNames = response;
						deleteFile();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("", ("response" + error.getMessage()), error);
					}

				}, params);
		requestQueue.add(userRequest);
	}

	public void deleteFile() {
		File oldPath = new File(AppDirConstants.CACHE_APP_VIDEO_DIR);

		if (oldPath.isDirectory()) {
			File[] files = oldPath.listFiles(); // 获取文件目录
			for (int j = 0; j < fileNames.size(); j++) {
				for (int i = 0; i < files.length; i++) {
					// Matching uses contains, not a prefix test: for the prefix "ab", both
					// "ab_1.mp4" and "xab.mp4" are deleted. Every file is tested against every
					// prefix.
					if (files[i].getName().contains(
							fileNames.get(j).video_name_prefix)) {
						// The path is joined by plain concatenation, so the directory constant
						// must end with a separator to name the listed file.
						File file = new File(AppDirConstants.CACHE_APP_VIDEO_DIR
								+ files[i].getName());
						file.delete();
					}
				}

			}
		}
	}
}
