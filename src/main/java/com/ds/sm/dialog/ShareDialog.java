package com.ds.sm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.util.Constants;
import com.ds.sm.util.Flag;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a page through WeChat, into a chat or onto the Moments. The title comes with the
 * dialog, the text and the link with the ShareContent. WeChat answers through WXEntryActivity,
 * which tells a share (Flag.flag 1) from a sign-in.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private final String title;
	/** What is shared; the one caller passes 2, a web page. */
	private final int type;
	private ShareContent shareContent;

	public ShareDialog(Context context, int theme, int type, String title) {
		super(context, theme);
		this.type = type;
		this.title = title;
		setContentView(R.layout.dialog_share);
		((TextView) findViewById(R.id.share_title)).setText(title);
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_moments).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	public void setShareContent(ShareContent shareContent) {
		this.shareContent = shareContent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wechat:
			share(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.share_moments:
			share(SendMessageToWX.Req.WXSceneTimeline);
			break;
		default:
			break;
		}
		// Every button, cancel included, closes the dialog, after the share is sent.
		dismiss();
	}

	private void share(int scene) {
		// WeChat wants the app registered under its id before any request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(getContext(), Constants.APP_ID, false);
		api.registerApp(Constants.APP_ID);
		WXWebpageObject page = new WXWebpageObject();
		// setShareContent must have been called before a share button is tapped.
		page.webpageUrl = shareContent.getUrl();
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = shareContent.getContent();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time makes the tag differ per request; type 2 gives webpage2 followed by the current
		// milliseconds.
		req.transaction = "webpage" + type + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		// Set before sendReq, because the reply can arrive as soon as WeChat hands back.
		Flag.flag = 1;
		api.sendReq(req);
	}
}
