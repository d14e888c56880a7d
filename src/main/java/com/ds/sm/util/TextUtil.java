/*
 * Scans post text for @mentions, bracketed @ forms and #topic# tags and attaches spans so a
 * TextView can colour them and react to taps. Mentions get a clickable, non-underlined coloured
 * span whose click only logs. A #topic# is coloured and made clickable only when its full matched
 * text, hashes included, equals the name of a TagInfo in the supplied list. A click on such a
 * topic opens HotTopicDetailActivity with that tag's id and name.
 */
package com.ds.sm.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.ds.sm.activity.HotTopicDetailActivity;
import com.ds.sm.entity.TagInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 富文本内容的格式化提取
 */
public class TextUtil {
	/**
	 * 从富文本中筛选出@和话题识别的部分着色
	 */
	public static SpannableString formatContent(CharSequence text,
			final List<TagInfo> list, final Context context) {
		SpannableString spannableString = new SpannableString(text);
		/** (?:pattern)， java中与js中不同 ,这里没有捕获组 */
		String regxStr = "@[^\\s:：]+[:：\\s]|\\[[^0-9]{1,4}\\|@[^\\s: ]+[: \\s]|#{1}[^\\s:#]+#{1}|#{1}[一-龥_a-zA-Z0-9_/ /g]+#{1}";
		// The alternatives cover a @name ending in a colon or whitespace, a [..|@name form, and
		// text enclosed by # marks.
		Pattern pattern = Pattern.compile(regxStr);
		Matcher matcher = pattern.matcher(spannableString);

		// Matches are found left to right without overlapping, and each is classified by its first
		// character.
		while (matcher.find()) {
			final String match = matcher.group();
			if (match.startsWith("@")) {
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Log.i("at", "点击了@");
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Calling setARGB after the base call overrides the link colour the base
						// class applies.
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
						ds.setARGB(255, 0x4f, 0x94, 0xcd);
					}
				}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else if (match.startsWith("[")) {
				match.substring(1, match.length() - 1);// 头尾[ ]
			} else if (match.startsWith("http://")) {
				spannableString.setSpan(new ForegroundColorSpan(0xff0077ff),
						matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (match.startsWith("#")) {
				// 取得 # 内的值
				String keyWords = text.toString().substring(matcher.start(),
						matcher.end());
				// Each tag whose name matches adds its own pair of spans, so duplicate names in
				// the list stack spans over the same range.
				for (int i = 0; i < list.size(); i++) {
					final String tagid = list.get(i).getTag_id();
					final String tagname = list.get(i).getTag_name();
					if (keyWords.equals(tagname)) {
						// 加蓝
						spannableString.setSpan(new ForegroundColorSpan(
								0x4f94cd), matcher.start(), matcher.end(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						// 设置可以点击事件
						spannableString.setSpan(new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								// The click uses the Context captured when the text was formatted.
								Intent intent = new Intent(context,
										HotTopicDetailActivity.class);
								intent.putExtra("tagid", tagid);
								intent.putExtra("tagname", tagname);
								context.startActivity(intent);

							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
								ds.setARGB(255, 0x4f, 0x94, 0xcd);
							}
						}, matcher.start(), matcher.end(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}
		}
		return spannableString;
	}
}
