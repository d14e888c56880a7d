/*
 * Sets a SpannableString whose name ranges carry NameSpan click spans, then handles its own
 * touches. spanAt maps the touch point to a character offset and looks up a span there. Touches on
 * a span are consumed and the span fires on ACTION_UP; returning false for all other touches lets
 * the parent row take the tap.
 */
package com.ds.sm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ds.covestro.R;

/**
 * A comment line, "nick: content" or "nick reply name: content". The names are coloured and a
 * tap on one opens that user's page; taps elsewhere go to the parent.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHtmlText(String text, int nicknameLen, String userId) {
		SpannableString s = new SpannableString(text);
		// nicknameLen must not exceed the text length; the span covers characters 0 up to
		// nicknameLen.
		s.setSpan(new NameSpan(userId), 0, nicknameLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(s);
	}

	/** The replied-to name starts replyNameOffset characters after the nickname. */
	public void sethfHtmlText(String text, int nicknameLen, int replyNameLen, String userId,
			String toReplyId, int replyNameOffset) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new NameSpan(userId), 0, nicknameLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// E.g. "Ann reply Bob: hi" with nicknameLen 3 and replyNameOffset 7 starts the second span
		// at 10 and, with replyNameLen 3, ends it at 13.
		int start = nicknameLen + replyNameOffset;
		s.setSpan(new NameSpan(toReplyId), start, start + replyNameLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(s);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ClickableSpan span = spanAt(event);
		// Returning false on ACTION_DOWN off a name means no later events of that gesture come
		// here, so the parent gets the click.
		if (span == null) {
			return false;
		}
		// Down and move over a name are consumed to keep the gesture here; only the lift opens the
		// page.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			span.onClick(this);
		}
		return true;
	}

	private ClickableSpan spanAt(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null || !(getText() instanceof Spanned)) {
			return null;
		}
		// Touch coordinates become layout coordinates by removing the padding and adding the
		// scroll.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// Past the end of a line, getOffsetForHorizontal would give the last character, so a tap
		// on blank space after a name would still hit it.
		if (x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		// Takes the first span found at that offset, or none.
		return spans.length > 0 ? spans[0] : null;
	}

	private class NameSpan extends ClickableSpan {
		private String userId;

		NameSpan(String userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View widget) {
			Context context = getContext();
			// The activity is named by a string, so it is resolved only when it is started.
			Intent intent = new Intent().setClassName(context, "com.ds.sm.activity.UserDetailsAvtivity");
			// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent.putExtra("userId", userId));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Names are drawn blue without the default link underline.
			ds.setColor(getResources().getColor(R.color.blue));
			ds.setUnderlineText(false);
		}
	}
}
