package net.lanranor.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.Normalizer;

/**
 * Normalizer needs API 9; the version check below guards the call.
 */
@SuppressLint("NewApi")
public class StringNormalizer {

	/**
	 * NFD splits accented letters into base letter plus combining mark, e.g. "é" becomes "e"
	 * followed by U+0301, and the marks are then dropped, so "São" becomes "Sao". Null and older
	 * devices return the input unchanged.
	 */
	public static String normalize(String value) {
		if (value == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return value;
		} else {
			return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		}
	}
}
