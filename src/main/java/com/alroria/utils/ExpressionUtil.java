/*
 * Returns the text as a SpannableString in which each match of regex that is also the name of a
 * drawable in the app's package is covered by an ImageSpan of that drawable. Matches with no such
 * drawable stay plain text.
 */
package com.alroria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 把文本中的表情代码 (如 f000) 换成表情图片 */
public class ExpressionUtil {
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannable = new SpannableString(text);
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			// getIdentifier returns 0 when no drawable has that name; then no bitmap is decoded
			// and the match is skipped.
			int id = context.getResources().getIdentifier(m.group(), "drawable", context.getPackageName());
			Bitmap bitmap = id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
			if (bitmap != null) {
				spannable.setSpan(new ImageSpan(context, bitmap), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
