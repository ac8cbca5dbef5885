/*
 * Finds bracketed tokens that match the caller's regex and covers each one with an image span. The
 * drawable is the one named by the text inside the brackets, sized by the pl_emoji dimension.
 */
package com.dravenex.kejigongshe.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.dravenex.kejigongshe.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的 [emoji_N] 显示为表情图片；返回的文字与原文字符相同
 */
public class EmojiUtil {

	public static CharSequence getExpressionString(Context context, String text, String regex) {
		// A null text becomes an empty string; an empty text is returned as is.
		if (TextUtils.isEmpty(text)) {
			return text == null ? "" : text;
		}
		SpannableString spannable = new SpannableString(text);
		// The regex sits in group 1, so [emoji_3] looks up a drawable named emoji_3; matching
		// ignores case.
		Pattern pattern = Pattern.compile("\\[(" + regex + ")\\]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
		while (matcher.find()) {
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
			// Tokens with no matching drawable stay as plain text.
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
