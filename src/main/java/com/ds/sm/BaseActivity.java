package com.ds.sm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ds.sm.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the application, the screen size, toasts, the progress dialog and
 * the background tasks that end with the screen. Subclasses call initViews and initEvents
 * themselves after setContentView.
 */
public abstract class BaseActivity extends FragmentActivity {

	public AppContext mApplication;
	protected int mScreenWidth;
	protected int mScreenHeight;
	private CustomProgressDialog progressDialog;
	private final List<AsyncTask<Void, Void, ?>> asyncTasks = new ArrayList<AsyncTask<Void, Void, ?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only while AppContext is the manifest's application class; otherwise
		// every screen throws here.
		mApplication = (AppContext) getApplication();
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	public void showCustomToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showCustomProgressDialog(String msg) {
		showCustomProgressDialog(msg, true);
	}

	public void showCustomProgressDialog(String msg, boolean cancelable) {
		// One dialog per screen, built once; later calls only change its message and whether back
		// cancels it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		// A finishing screen cannot take a new window, so the dialog is only updated then, not
		// shown.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void dismissCustomProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** Runs the task now; it is cancelled if the screen is destroyed first. */
	protected void putAsyncTask(AsyncTask<Void, Void, ?> task) {
		asyncTasks.add(task);
		// An AsyncTask runs once; passing the same task again throws IllegalStateException.
		task.execute();
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the background work, and a cancelled task gets onCancelled
		// instead of onPostExecute, so no result reaches this destroyed screen.
		for (AsyncTask<Void, Void, ?> task : asyncTasks) {
			task.cancel(true);
		}
		asyncTasks.clear();
		// Dismissed before super.onDestroy so the dialog's window is gone with the screen.
		dismissCustomProgressDialog();
		super.onDestroy();
	}
}
