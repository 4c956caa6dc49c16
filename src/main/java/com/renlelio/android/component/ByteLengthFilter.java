package com.renlelio.android.component;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Limits a text field to maxBytes bytes in charset: input that would pass the limit is cut at the
 * last whole character that fits.
 */
public class ByteLengthFilter implements InputFilter {

	private final int mMaxBytes;
	private final Charset mCharset;

	public ByteLengthFilter(int maxBytes, String charset) {
		mMaxBytes = maxBytes;
		mCharset = Charset.forName(charset);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
		int room = mMaxBytes - bytes(kept);
		String input = source.subSequence(start, end).toString();
		if (bytes(input) <= room) return null;
		int cut = 0;
		while (cut < input.length()) {
			int next = input.offsetByCodePoints(cut, 1);
			if (bytes(input.substring(0, next)) > room) break;
			cut = next;
		}
		return input.substring(0, cut);
	}

	private int bytes(String text) {
		return text.getBytes(mCharset).length;
	}
}
