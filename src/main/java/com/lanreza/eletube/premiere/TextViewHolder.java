/*
 * Holds a row's title and subtitle text views for reuse.
 */
package com.lanreza.eletube.premiere;

import android.widget.TextView;

final class TextViewHolder {

	TextViewHolder() {
	}

	TextView titleText, subtitleText;
}
