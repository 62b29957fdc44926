/*
 * Turns smiley codes in text into image spans. The constructor loads the code strings and joins
 * them, each quoted, into one alternation regex. replace finds matches and maps each back, by its
 * position in the string array, to DEFAULT_SMILEY_RES_IDS, so both lists must keep the same order.
 * getImageSpan builds a single smiley by index. getLastLength measures a trailing code.
 */
package com.eltalor.platform.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.eltalor.platform.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: 文字代码(R.array.default_smiley_texts)与图片(R.drawable.f000..)按序号一一对应
 */
public class SmileyParser {
	/** 表情图片, 与default_smiley_texts同序 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = { R.drawable.f000, R.drawable.f001, R.drawable.f002,
			R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008,
			R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014,
			R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020,
			R.drawable.f021, R.drawable.f022, R.drawable.f023, R.drawable.f024, R.drawable.f025, R.drawable.f026,
			R.drawable.f027, R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032,
			R.drawable.f033, R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038,
			R.drawable.f039, R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043, R.drawable.f044,
			R.drawable.f045, R.drawable.f046, R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051,
			R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057,
			R.drawable.f058, R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063,
			R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069,
			R.drawable.f070, R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076,
			R.drawable.f077, R.drawable.f078, R.drawable.f080, R.drawable.f081, R.drawable.f082, R.drawable.f083,
			R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087, R.drawable.f088, R.drawable.f089,
			R.drawable.f090, R.drawable.f091, R.drawable.f092, R.drawable.f093, R.drawable.f094 };

	private Context mContext;
	private String[] mSmileyTexts;
	private Pattern mPattern;

	public SmileyParser(Context context) {
		mContext = context;
		mSmileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
		StringBuilder sb = new StringBuilder();
		for (String s : mSmileyTexts) {
			// Pattern.quote makes codes containing regex characters such as "[" or "(" match
			// literally. The regex tries alternatives left to right, so when one code is a prefix
			// of another, the earlier one in the array wins.
			sb.append(sb.length() == 0 ? "" : "|").append(Pattern.quote(s));
		}
		mPattern = Pattern.compile(sb.toString());
	}

	/**
	 * A linear search returning the first equal entry. Every match from mPattern equals some
	 * entry, so replace never gets -1 here.
	 */
	private int indexOf(String text) {
		for (int i = 0; i < mSmileyTexts.length; i++) {
			if (mSmileyTexts[i].equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/** 把文字中的表情代码换成图片 */
	public CharSequence replace(String text) {
		// The text stays as it is and the spans draw over the code characters, so copying the
		// result still yields the codes.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			builder.setSpan(new ImageSpan(mContext, DEFAULT_SMILEY_RES_IDS[indexOf(matcher.group())]),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/** 第face个表情: 其代码文字, 显示为图片 */
	public CharSequence getImageSpan(int face) {
		// face must be a valid index in both mSmileyTexts and DEFAULT_SMILEY_RES_IDS.
		SpannableString ss = new SpannableString(mSmileyTexts[face]);
		ss.setSpan(new ImageSpan(mContext, DEFAULT_SMILEY_RES_IDS[face]), 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** 末尾是表情代码时返回代码长度, 否则1(空串为0) */
	public int getLastLength(CharSequence text) {
		String s = text.toString();
		// Codes are checked in array order and the first one that ends the text wins. With a code
		// "/wx", "hi/wx" gives 3, "hi" gives 1 and "" gives 0.
		for (String smiley : mSmileyTexts) {
			if (s.endsWith(smiley)) {
				return smiley.length();
			}
		}
		return s.length() > 0 ? 1 : 0;
	}
}
