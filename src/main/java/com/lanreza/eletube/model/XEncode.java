package com.lanreza.eletube.model;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The app-server protocol's encoding of "data" fields and "log_data": Base64 of the UTF-8 bytes,
 * both ways, no key. Malformed input throws IllegalArgumentException, which callers catch.
 */
public final class XEncode {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String Encode(String src) {
		return Base64.encodeToString(src.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String Decode(String src) {
		return new String(Base64.decode(src, Base64.DEFAULT), UTF8);
	}
}
