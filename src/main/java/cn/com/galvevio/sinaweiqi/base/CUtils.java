/*
 * Small helpers: localised text with a fallback, the fixed protocol charset name, and the
 * flag-drawable suffix for a country code.
 */
package cn.com.galvevio.sinaweiqi.base;

import android.content.res.Resources;

import cn.com.galvevio.sinaweiqi.COroBaduk;

public class CUtils {

	/** Suffixes of the nflag drawables, by the country code the servers send. */
	static final String[] NATIONS = {"kr", "cn", "jp", "tw", "us"};

	/**
	 * The resource's text, or the fallback when there is no such text or no home screen to read
	 * it from yet.
	 */
	public static String localString(int resId, String fallback) {
		COroBaduk root = COroBaduk.__getRootActivity();
		// Until the home's onCreate assigns the root, every call returns the fallback.
		if (root == null)	return fallback;
		try {
			return root.getString(resId);
		} catch (Resources.NotFoundException e) {
			return fallback;
		}
	}

	/** The charset of byte lengths and of the protocol's strings. */
	public static String getEncoder() {
		return "EUC-KR";
	}

	/** Suffix of the "nflag" drawable for a country code; "" (no drawable) for an unknown one. */
	public static String nationFlag(int country) {
		// Example: code 1 gives "cn", while 5 or -1 gives an empty string.
		return (country >= 0 && country < NATIONS.length) ? NATIONS[country] : "";
	}
}
