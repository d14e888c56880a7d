/*
 * Edits a new notice whose pictures live in the static Bimp lists, shared with the picker screens.
 * Bimp is emptied on opening and on leaving without posting. The receiver is the only place
 * pictures are added or removed here, and each broadcast re-syncs Bimp.max to the number of
 * bitmaps before redrawing the grid. The audience type is fixed in initViews and changed by the
 * radio group. Publishing hands the text, Club_id and type to AnnunciateContent and closes without
 * clearing Bimp.
 */
package com.ds.sm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.Bimp;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.serve.AnnunciateContent;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

/**
 * The admin's "+" on the company notices (extras Is_club_admin, Is_app_admin, Club_id from
 * event/adminInfo): writes a new notice with up to 9 pictures and posts it through the
 * AnnunciateContent service without a notice_id, so a new one, for Club_id. A club's admin chooses
 * whether its members only (type "1") or everyone (type "0") sees it and can open the club's members
 * and applicants (ClubApplyerActivity); the company's notices are for everyone. Pictures come as in
 * ChangeNoticeActivity: SelectPicActivity (come_mak "Change") answers with the "addpic" broadcast
 * into Bimp, and ChangePhotoActivity's "ChangePhoto" broadcast takes one out again.
 */
public class ShareMoreActivity extends BaseActivity {
	private EditText share_txt;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private RadioButton radioGroupButton1;
	private RadioButton radioGroupButton2;
	private Drawable club_gou;
	private Drawable club_hui;
	/**
	 * "1" shows the audience choice and the members entry; any other value hides the choice and
	 * fixes type at "0".
	 */
	private String Is_club_admin;
	private String Club_id;
	/**
	 * Always set during initViews, either by choose or to "0", so it is never null when the notice
	 * is published.
	 */
	private String type;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The decoded picture is only appended to bmp; drr is not touched on this path.
			// Nothing is added if BimpVideo.imagePath is null.
			if (AppApi.addpic.equals(intent.getAction()) && BimpVideo.imagePath != null) {
				Bimp.bmp.add(BimpVideo.decodePhoto(BimpVideo.imagePath));
			} else if ("ChangePhoto".equals(intent.getAction())) {
				int position = intent.getIntExtra("position", -1);
				// A missing position (-1) or one out of range is ignored, so a stale broadcast
				// can't throw.
				if (position >= 0 && position < Bimp.bmp.size()) {
					Bimp.bmp.remove(position);
				}
			}
			// Runs after every broadcast, even one that changed nothing, so max always equals the
			// bitmap count.
			Bimp.max = Bimp.bmp.size();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_sharemore);
		Is_club_admin = getIntent().getStringExtra("Is_club_admin");
		Club_id = getIntent().getStringExtra("Club_id");
		// Done before initViews so the grid's first draw shows only the add tile, not pictures
		// left over from another editor.
		clearPictures();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		share_txt = (EditText) findViewById(R.id.share_txt);
		noScrollgridview = (GridView) findViewById(R.id.gridview);
		radioGroupButton1 = (RadioButton) findViewById(R.id.radioGroupButton1);
		radioGroupButton2 = (RadioButton) findViewById(R.id.radioGroupButton2);
		club_gou = getResources().getDrawable(R.drawable.club_gou);
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set once
		// here before choose uses the drawables.
		club_gou.setBounds(0, 0, club_gou.getMinimumWidth(), club_gou.getMinimumHeight());
		club_hui = getResources().getDrawable(R.drawable.club_hui);
		club_hui.setBounds(0, 0, club_hui.getMinimumWidth(), club_hui.getMinimumHeight());
		if ("1".equals(Is_club_admin)) {
			findViewById(R.id.fw_Rl).setVisibility(View.VISIBLE);
			findViewById(R.id.member_tv).setVisibility(View.VISIBLE);
			// Club admins start on members-only; choose also sets type to "1".
			choose("1");
		} else {
			findViewById(R.id.fw_Rl).setVisibility(View.GONE);
			type = "0";
		}
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.discover_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The first button means members only ("1"); any other checked id means everyone
				// ("0").
				choose(checkedId == R.id.radioGroupButton1 ? "1" : "0");
			}
		});
		findViewById(R.id.member_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShareMoreActivity.this, ClubApplyerActivity.class)
						.putExtra("club_id", Club_id).putExtra("is_club_admin", Is_club_admin));
			}
		});
		findViewById(R.id.fb_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = share_txt.getText().toString().trim();
				// A notice that is blank after trimming is refused, and the text and pictures stay
				// as they are.
				if (content.equals("")) {
					showCustomToast(getString(R.string.enter_main_body));
					return;
				}
				// Only the text, Club_id and type go into the intent; the pictures stay in Bimp,
				// which this path does not clear.
				startService(new Intent(ShareMoreActivity.this, AnnunciateContent.class)
						.putExtra("content", content).putExtra("Club_id", Club_id).putExtra("type", type));
				finish();
			}
		});
		IntentFilter filter = new IntentFilter(AppApi.addpic);
		filter.addAction("ChangePhoto");
		// Registered here and unregistered in onDestroy, for as long as the screen lives.
		registerReceiver(receiver, filter);
	}

	/** "1" the club's members only, "0" everyone; the chosen one is ticked. */
	private void choose(String chosen) {
		type = chosen;
		// The chosen button gets club_gou on its right side and the other button gets club_hui.
		radioGroupButton1.setCompoundDrawables(null, null, chosen.equals("1") ? club_gou : club_hui, null);
		radioGroupButton2.setCompoundDrawables(null, null, chosen.equals("1") ? club_hui : club_gou, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key is consumed and routed through onBack, so it clears the
			// pictures just as the on-screen back button does.
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Leaving without posting drops the picked pictures, so the next editor starts empty. */
	private void onBack() {
		clearPictures();
		finish();
	}

	private void clearPictures() {
		Bimp.bmp.clear();
		// drr and max are reset together with bmp, so no stale path or count carries into the next
		// editor.
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** The picked pictures, then (below 9) the tile that adds one. */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// For example, 3 pictures give 4 cells (3 plus the add tile), while 9 pictures give
			// exactly 9 cells and no add tile.
			return Bimp.bmp.size() < 9 ? Bimp.bmp.size() + 1 : 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused; the image and click listener are set
				// again on every call, so a reused row never keeps an old position.
				convertView = LayoutInflater.from(ShareMoreActivity.this).inflate(R.layout.noticeimagegridviewadapter, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.ItemImage);
			// The cell at index bmp.size() is the add tile; with 9 pictures no position reaches 9,
			// so that tile disappears.
			if (position == Bimp.bmp.size()) {
				image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
			} else {
				image.setImageBitmap(Bimp.bmp.get(position));
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check is made again at tap time against the current size, since Bimp can
					// change after the cell was drawn.
					if (position == Bimp.bmp.size()) {
						startActivity(new Intent(ShareMoreActivity.this, SelectPicActivity.class).putExtra("come_mak", "Change"));
					} else {
						// The index passed here is the one the ChangePhoto broadcast sends back
						// for removal.
						startActivity(new Intent(ShareMoreActivity.this, ChangePhotoActivity.class).putExtra("position", position));
					}
				}
			});
			return convertView;
		}
	}
}
