/*
 * Keeps an ordered list of name/value pairs, filled from JSON, URL-encoded form bodies or
 * delimited strings, and written back out as a query string or a path. Every lookup by name goes
 * through findNV, which returns the first match, so getValue, put, setValue and remove act on the
 * earliest pair with that name, while add appends duplicates freely. Values can be URL-encoded as
 * they are added or all at once with encodeAllValues; toString and toPathString encode nothing
 * themselves.
 */
package com.lanreza.eletube.model;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.utils.PrefsHelper;
import com.lanreza.eletube.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class NameValueList extends ArrayList<NameValue> {

	private static final long serialVersionUID = -6631846409206270206L;

	public NameValueList() {

	}

	public void add(String name, int value) {
		this.add(name, String.valueOf(value));
	}	
	public void add(String name, String value) {
		this.add(new NameValue(name, value));
	}

	/**
	 * A key whose getString call throws is logged and skipped, and the loop goes on with the
	 * remaining keys.
	 */
	public void addByJson(JSONObject obj) {
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				this.add(key, obj.getString(key));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void addByJsonStr(String s) {
		try {
			addByJson(new JSONObject(s));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addEncrypt(String name, String src) {
		try {
			String encSrc = XEncode.Encode(src);
			this.add(name, encSrc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If UTF-8 is reported as unsupported, the pair is not added at all.
	 */
	public void addUrlEncode(String name, String v) {
		try {
			v = URLEncoder.encode(v, "utf-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		this.add(new NameValue(name, v));		
	}

	/**
	 * Encodes in place, so a second call double-encodes: "a b" becomes "a+b", then "a%2Bb". Pairs
	 * with a null name or value are left untouched.
	 */
	public void encodeAllValues() {
		try {
			for (NameValue nv : this) {
				if (nv.value != null && nv.name != null) {
					nv.value = URLEncoder.encode(nv.value, "utf-8");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Scans linearly and returns the first pair whose name equals the argument, or null when
	 * nothing matches.
	 */
	NameValue findNV(String name) {
		for (NameValue i : this) {
			if (i.name.equals(name))
				return i;
		}
		return null;
	}

	/**
	 * If parsing throws IOException, the empty list is kept and nothing is appended.
	 */
	public void fromHttpEntity(HttpEntity ent) {
		List<NameValuePair> prms = new ArrayList<NameValuePair>();
		try {
			prms = URLEncodedUtils.parse(ent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (NameValuePair item : prms) {
			this.add(new NameValue(item.getName(), item.getValue()));
		}
	}

	public void fromPostStr(String s) {
		ArrayList<NameValuePair> items = new ArrayList<NameValuePair>();
		// Parses s as a URL-encoded form body with HttpClient's URLEncodedUtils and appends every
		// resulting pair in order.
		URLEncodedUtils.parse(items, new Scanner(s), null);
		for (NameValuePair pair : items) {
			this.add(new NameValue(pair.getName(), pair.getValue()));
		}
	}

	/**
	 * pairSep is a regular expression for String.split, while kvSep is found literally and only
	 * its first occurrence counts: with "&" and "=", "a=1&b&c=x=y" gives a="1", b=null, c="x=y".
	 */
	public void fromStr(String params, String pairSep, String kvSep) {
		String[] pairs = params.split(pairSep);
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i];
			int j = pair.indexOf(kvSep);
			if (j < 0) {
				this.add(pair, null);
			} else {
				this.add(pair.substring(0, j), pair.substring(j + 1));
			}
		}
	}

	public String getValue(String name) {
		NameValue p = findNV(name);
		return (p != null) ? p.value : null;
	}

	/**
	 * A missing name returns defVal without parsing; a present value is parsed with the same
	 * default.
	 */
	public int getValueInt(String name, int defVal) {
		String v = getValue(name);
		return (v != null) ? StringUtils.parseInt(v, defVal) :  defVal;
	}

	public long getValueLong(String name, long defVal) {
		String v = getValue(name);
		return (v != null) ? StringUtils.parseLong(v, defVal) :  defVal;
	}

	/**
	 * Replaces the value of the first pair with this name, or appends a new pair when none exists.
	 */
	public void put(String name, String value) {
		NameValue p = findNV(name);
		if (p != null) {
			p.value = value;
		} else {
			this.add(name, value);
		}
	}

	/**
	 * Each field name is looked up in the AppConfig settings; only "clientid" has a fallback, the
	 * stored preference "key_clientid". Fields still without a value are left out rather than
	 * added as null.
	 */
	public void addSettings(String... flds) {
		for (String f : flds) {
			String v = AppConfig.getSetting(f);
			if (v == null) {
				if ("clientid".equals(f)) {
					v = PrefsHelper.getString("key_clientid");
				}
			}
			if (v != null) {
				this.add(f, v);
			}
		}
	}

	/**
	 * Removes only the first pair with this name.
	 */
	public void remove(String name) {
		NameValue p = findNV(name);
		super.remove(p);
	}
	public void setValue(String name, long value) {
		this.setValue(name, String.valueOf(value));
	}
	public void setValue(String name, String value) {
		NameValue p = findNV(name);
		if (p == null) {
			this.add(name, value);
		} else {
			p.value = value;
		}
	}

	/**
	 * Each pair becomes "/name/value", so a=1, b=2 gives "/a/1/b/2"; a null value prints as
	 * "null".
	 */
	public String toPathString() {
		if (this.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (NameValue i : this) {
			sb.append('/');
			sb.append(i.name);
			sb.append('/');
			sb.append(i.value);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		if (this.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (NameValue i : this) {
			sb.append(i.name);
			sb.append('=');
			sb.append(i.value);
			sb.append('&');
		}
		// Drops the trailing '&', so a=1, b=2 gives "a=1&b=2"; the empty check above keeps this
		// from shortening an empty builder.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	public String toUrlGetParams() {
		return toString();
	}
}
