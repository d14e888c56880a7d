/*
 * Lists the courses that have cached video files and deletes a course's files on tap. onCreate
 * asks the server for all courses; findCached matches each course's video_name_prefix against the
 * file names in the video directory and keeps the courses with matches in fileNames, which backs
 * PathListAdapter. showList runs after every load, failure and delete, switching between the list
 * and the empty text.
 */
package com.ds.sm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppDirConstants;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.PathListAdapter;
import com.ds.sm.entity.FileName;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存管理: the menu's cache manager. ptrainer1/deletePtrainerQuestList names the courses and the
 * prefix of their video files; the courses with cached videos in the video directory are listed,
 * and a tap on a row deletes that course's videos.
 */
public class DeleteFileActivity extends BaseActivity {

	private ImageView back_img;
	private ListView delete_list;
	private TextView delete_empty;
	/**
	 * Cleared and refilled in place and never reassigned, because the adapter was built with this
	 * very list.
	 */
	private List<FileName> fileNames = new ArrayList<FileName>();
	private PathListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_deletefile);
		initViews();
		initEvents();
		getDeletePtrainerQuestList();
	}

	@Override
	protected void initViews() {
		back_img = (ImageView) findViewById(R.id.back_img);
		delete_list = (ListView) findViewById(R.id.delete_list);
		delete_empty = (TextView) findViewById(R.id.delete_empty);
		adapter = new PathListAdapter(fileNames, this);
		delete_list.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		delete_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A missing file counts as deleted, and the loop tries every path even after a
				// failure; e.g. two paths where the first deletes and the second fails leave
				// deleted false, so the course stays listed and a later tap retries both.
				boolean deleted = true;
				for (String path : fileNames.get(position).pathNames) {
					File file = new File(path);
					deleted &= !file.exists() || file.delete();
				}
				if (deleted) {
					fileNames.remove(position);
					showCustomToast(getString(R.string.success_delete));
				} else {
					showCustomToast(getString(R.string.delete_failed));
				}
				showList();
			}
		});
	}

	private void getDeletePtrainerQuestList() {
		showCustomProgressDialog(getString(R.string.please_wait));
		// The key is built from the deletePtrainerQuestList URL and the stored user id, "0" when
		// none is stored.
		String str = Utils.md5Str(AppApi.deletePtrainerQuestList, SPUtils.get(this, "userId", "0"));
		RequestQueue queue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("interfacekey", Utils.getMD5Str(str));
		// Whole seconds since the epoch by integer division; e.g. 12,345 ms becomes "12".
		params.put("temptime", System.currentTimeMillis() / 1000 + "");
		params.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		JsonRequestWithAuth<List<FileName>> request = new JsonRequestWithAuth<List<FileName>>(AppApi.deletePtrainerQuestList,
				new TypeToken<List<FileName>>() {}.getType(), new Response.Listener<List<FileName>>() {
			@Override
			public void onResponse(List<FileName> response) {
				dismissCustomProgressDialog();
				findCached(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissCustomProgressDialog();
				// On failure the list is shown as it stands, which before any success is empty, so
				// the empty text appears.
				showCustomToast(getString(R.string.data_exception));
				showList();
			}
		}, params);
		queue.add(request);
	}

	/** Keeps the courses that have files in the video directory, with their paths. */
	private void findCached(List<FileName> courses) {
		// listFiles returns null when the directory is missing or unreadable; every course is then
		// skipped and the empty text shows.
		File[] files = new File(AppDirConstants.CACHE_APP_VIDEO_DIR).listFiles();
		fileNames.clear();
		for (FileName course : courses) {
			// Each course's paths come from this scan alone.
			course.pathNames.clear();
			// Any file name contains the empty string, so without this check a course with an
			// empty prefix would claim every cached file.
			if (files == null || course.video_name_prefix == null || course.video_name_prefix.equals("")) {
				continue;
			}
			for (File file : files) {
				// contains, not startsWith: the prefix may sit anywhere in the name, so prefix
				// "abc" matches "x_abc_1.mp4".
				if (file.getName().contains(course.video_name_prefix)) {
					course.pathNames.add(file.getPath());
				}
			}
			if (!course.pathNames.isEmpty()) {
				fileNames.add(course);
			}
		}
		showList();
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		// The empty text and the list always take opposite visibilities.
		delete_empty.setVisibility(fileNames.isEmpty() ? View.VISIBLE : View.GONE);
		delete_list.setVisibility(fileNames.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
