/*
 * Reads an HTTP Content-Range header, given as text or taken from a connection, into the start and
 * total offsets, and keeps the raw header text for toString.
 */
package com.lanreza.eletube.model;

import com.lanreza.eletube.utils.StringUtils;

import java.net.HttpURLConnection;

public class ContentRange {	
	public long start;
	public long end;
	public long total;
	
	String mContentRange;
	public boolean parse(String r)
	{
		mContentRange = r;
		int startIndex = r.indexOf("bytes ");
		int startEnd = r.indexOf("-");
		int endTotal = r.indexOf("/");
		if (startIndex >= 0 && startEnd >= 0 && endTotal >= 0)
		{
			// For "bytes 100-199/1000", start gets "100" and total gets "1000"; the numbers are
			// parsed with 0 passed as the fallback.
			start = StringUtils.parseLong(r.substring(startIndex + 6, startEnd), 0L);			
			total = StringUtils.parseLong(r.substring(endTotal + 1), 0L);
			return true;
		}
		return false;
	}
	
	public boolean parse(HttpURLConnection con)
	{
		String r = con.getHeaderField("Content-Range");
		if (r == null)
		{
			return false;
		}
		return parse(r);
	}
	
	@Override
	public String toString()
	{
		return mContentRange;
	}
}
