/*
 * Shows a list of video tasks and downloads the selected ones one at a time, in the order given by
 * a map from download step to list position. startDown begins the first step. Each completed
 * download marks its task finished and starts the next, and the host is told through
 * VideoUpDataTask as steps and progress advance. The adapter also registers itself as the
 * downloader's listener, so progress, completion and failure callbacks all come back here. The
 * host must call setDataTask before startDown. The context must be a VideoDetailsActivity, because
 * a failure casts it to show a toast and close the screen.
 */
package com.ds.sm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppDirConstants;
import com.ds.sm.entity.VideoTask;
import com.ds.sm.util.VideoDownUtils;
import com.ds.sm.video.VideoDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends BaseAdapter implements
		 VideoDownUtils.VideoUpDataValue {
	public List<VideoTask> videoTasks;
	private Context context;
	private VideoDownUtils downUtils;
	private VideoUpDataTask dataTask;
	private int videoIndex = 0;
	/**
	 * Keyed by download step starting at 0, holding the position in videoTasks to download at that
	 * step; videoIndex walks these keys.
	 */
	private HashMap<Integer, Integer> downTaskHashMap;

	@SuppressLint("UseSparseArrays")
	public VideoAdapter(Context context, List<VideoTask> joinList,
			HashMap<Integer, Integer> downTaskHashMap) {
		this.videoTasks = joinList;
		this.context = context;
		this.downTaskHashMap = downTaskHashMap;
	}

	@Override
	public int getCount() {
		return videoTasks == null ? 0 : videoTasks.size();
	}

	/**
	 * The first method receives the current download step (or the step count once all are done);
	 * the second receives the downloader's progress value.
	 */
	public interface VideoUpDataTask {
		void sendUpDataValueTask(int index);
		void sendUpDataValueTaskProgress(int index);
	}

	public void setDataTask(VideoUpDataTask dataTask) {
		this.dataTask = dataTask;
	}

	/**
	 * 开始下载
	 */
	public boolean startDown() {
		// Status 2 marks the task as downloading; the file goes to the app video cache under the
		// task's video_name.
		VideoTask task = videoTasks.get(downTaskHashMap.get(videoIndex));
		task.status = 2;
		String name = AppDirConstants.CACHE_APP_VIDEO_DIR + task.video_name;
		downUtils =  new VideoDownUtils(context, AppApi.videoServerAddress + task.action_video_url, name);
		downUtils.setDataValueListening(this);
		downUtils.start(); 
		dataTask.sendUpDataValueTask(videoIndex);
		notifyDataSetChanged();
		return true;
	}
	
	public void stopDown(){
		downUtils.stopDown();
	}

	@Override
	public Object getItem(int position) {
		return videoTasks == null ? null : videoTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.include_voide_item, null);
		VideoTask vTask = videoTasks.get(position);
		TextView tvName = (TextView) view
				.findViewById(R.id.voide_name);
		TextView tvDes = (TextView) view
				.findViewById(R.id.voide_des);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.voide_name_title);
		tvName.setText(vTask.action_name);
		tvDes.setText(vTask.des);
		tvTitle.setText(vTask.elements+" — ");
		ImageView imageAware = (ImageView) view
				.findViewById(R.id.voide_patternmaking);
		String new_action = vTask.action_picture_new1;
		// A thumbnail URL is built by inserting "_thumb" before each dot in the last path segment,
		// e.g. "a/b/pic.jpg" becomes "a/b/pic_thumb.jpg".
		int index = new_action.lastIndexOf("/");
		String picName = new_action.substring(index + 1);
		String replace = picName.replace(".", "_thumb.");
		String new_URL = new_action.replace(picName, replace);
		ImageLoader.getInstance().displayImage(new_URL,
				imageAware);
		TextView statusView = (TextView) view.findViewById(R.id.voide_status);
		statusView.setText(vTask.video_time+"s");
		return view;
	}

	/** 下载进度 */
	@Override
	public void sendUpDataValue(int progress) {
		dataTask.sendUpDataValueTaskProgress(progress);
	}

	/** 下载完成 */
	@Override
	public void downloadComplete(boolean ok) {
		if (ok) {
			// Marks the finished task with status 3 and advances the step; with 3 steps, finishing
			// step 2 makes videoIndex 3, equal to the map size, so the host gets 3 once as the
			// all-done signal.
			VideoTask task = videoTasks.get(downTaskHashMap.get(videoIndex));
			task.status = 3;
			videoIndex++;
			if (videoIndex >= downTaskHashMap.size()) {
				if (videoIndex == downTaskHashMap.size()) {
					dataTask.sendUpDataValueTask(videoIndex);
				}
			} else {
				dataTask.sendUpDataValueTask(videoIndex);
				
				// Starts the next download with a fresh downloader that reports back to this
				// adapter, repeating startDown's setup without notifying twice.
				VideoTask nextTask = videoTasks.get(downTaskHashMap.get(videoIndex));
				nextTask.status = 2;
				String name = AppDirConstants.CACHE_APP_VIDEO_DIR
						+ nextTask.video_name;
				downUtils = new VideoDownUtils(context, AppApi.videoServerAddress
						+ nextTask.action_video_url, name);
				downUtils.setDataValueListening(this);
				downUtils.start();
			}
			notifyDataSetChanged();
		}
	}

	/** 下载失败 */
	@Override
	public void downloadFailure() {
		((VideoDetailsActivity) context).showCustomToast(context.getString(R.string.check_network));
		// Stops the current downloader before closing the activity.
		stopDown();
		((VideoDetailsActivity) context).finish();
	}

	@Override
	public void downloadNotStarted() {
		
	}
}
