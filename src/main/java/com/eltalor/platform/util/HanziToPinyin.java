/*
 * Splits text into tokens for indexing. Each Han character becomes an uppercase pinyin token
 * through an ICU Transliterator. Each run of other characters becomes one unchanged token, with
 * the original order kept. A lazily created shared instance holds the Transliterator.
 */
package com.eltalor.platform.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音(用于联系人字母索引)
 */
public class HanziToPinyin {
	private static HanziToPinyin sInstance;
	/**
	 * "Han-Latin/Names" uses name readings, and "Latin-ASCII" then strips tone marks, so 张 becomes
	 * "zhang" before uppercasing.
	 */
	private final Transliterator mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");

	public static class Token {
		/** 1: 非汉字原样, 2: 拼音 */
		public int type;
		/** 原字符 */
		public String source;
		/** 拼音(大写), 非汉字同source */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/** 每个汉字一个拼音Token, 相连的其他字符合为一个Token */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder other = new StringBuilder();
		// Works per UTF-16 char. A character outside the BMP is two surrogate chars; neither is
		// HAN, so both go into the other run.
		for (int i = 0; i < input.length(); i++) {
			String c = input.substring(i, i + 1);
			if (Character.UnicodeScript.of(input.charAt(i)) == Character.UnicodeScript.HAN) {
				// The pending run is flushed before the Han token to keep order: "A张B" gives [A],
				// [ZHANG], [B].
				if (other.length() > 0) {
					tokens.add(new Token(1, other.toString(), other.toString()));
					other.setLength(0);
				}
				tokens.add(new Token(2, c, mTransliterator.transliterate(c).toUpperCase()));
			} else {
				other.append(c);
			}
		}
		// Flushes a run that reaches the end of the input.
		if (other.length() > 0) {
			tokens.add(new Token(1, other.toString(), other.toString()));
		}
		return tokens;
	}
}
