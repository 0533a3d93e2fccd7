/*
 * One caption entry: text, start and dur strings, and a language code.
 */
package com.lanreza.eletube.model;

class VideoCCItem {
	public String mTxt;
	public String mStart;// second float
	public String mDur;
	public String mLc;
}
