/*
 * Collects caption lines from per-language XML caption files and writes them out as one SAMI
 * subtitle file. loadFromCC or loadFromCCs has to run before saveToSmi, because saveToSmi writes
 * only what mList has gathered. Lines from each language are appended in load order, not merged by
 * time. Each ccTracks entry is a NameValueList giving "lc", plus "n" for the style block.
 */
package com.lanreza.eletube.model;

import android.util.Log;
import android.util.Xml;

import com.lanreza.eletube.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VideoCC {
	/**
	 * Shared by the loaders and saveToSmi; each load appends to it, so loading the same file twice
	 * duplicates its lines.
	 */
	ArrayList mList = new ArrayList();

	/**
	 * Each <text> element becomes one item carrying its start and dur attributes and the given lc.
	 * An exception stops the parsing but keeps the items read so far, and the finally block closes
	 * the stream.
	 */
	public void loadFromCC(String ccFn, String lc) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(ccFn);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			String tagName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if ("text".equals(tagName)) {
						VideoCCItem item = new VideoCCItem();
						item.mStart = parser.getAttributeValue(null, "start");
						item.mDur = parser.getAttributeValue(null, "dur");
						item.mLc = lc;
						// step onto the text content of the tag
						parser.next();
						// For an empty <text/> the current event is END_TAG here, so getText gives
						// null and mTxt stays null.
						item.mTxt = parser.getText();
						mList.add(item);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Each ccTracks entry must be a NameValueList with "lc". The file name is fn plus "." plus lc,
	 * e.g. "clip" and "en" give "clip.en".
	 */
	public void loadFromCCs(String fn, List ccTracks) {
		for (int i = 0; i < ccTracks.size(); i++) {
			NameValueList m = (NameValueList) ccTracks.get(i);
			String lc = m.getValue("lc");
			String ccFn = fn + "." + lc;
			loadFromCC(ccFn, lc);
		}
	}
	
	public void saveToSmi(String fn, List ccTracks) {
		int i;
		StringBuilder text = new StringBuilder();
		// head
		text.append("<sami><head><Title>");
		text.append("</Title>");
		text.append("<style type='text/css'><!--");
		// Emits one style class per track, named by its lc, so that each <P class=...> below picks
		// up its language.
		for (i = 0; i < ccTracks.size(); i++) {
			NameValueList m = (NameValueList) ccTracks.get(i);
			String lc = m.getValue("lc");
			text.append("." + lc + " { Name:" + m.getValue("n")
					+ " ;lang:" + lc + "; SAMIType:CC;}");
		}
		text.append("--></style></head><body>");
		// body
		for (i = 0; i < mList.size(); i++) {
			VideoCCItem item = (VideoCCItem) mList.get(i);
			// Turns the start seconds from text into whole milliseconds: "1.5" gives 1500. A null
			// or non-numeric mStart throws here.
			text.append("<SYNC Start="
					+ (int) (Float.parseFloat(item.mStart) * 1000)
					+ "><P class='" + item.mLc + "'>" + item.mTxt);
		}
		text.append("</body></sami>");
		Log.w("VideoCC", text.toString());
		StringUtils.writeToFile(new File(fn), text.toString());
	}
}
