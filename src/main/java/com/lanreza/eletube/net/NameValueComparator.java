/*
 * Orders NameValue entries by name for ApiRequest.sign, using case-sensitive String.compareTo. If
 * either entry is null, the pair counts as equal.
 */
package com.lanreza.eletube.net;

import com.lanreza.eletube.model.NameValue;

import java.util.Comparator;

final class NameValueComparator implements Comparator {
	public final int compare(Object first, Object second) {
		NameValue firstValue = (NameValue) first;
		NameValue secondValue = (NameValue) second;
		if (firstValue != null && secondValue != null)
			return firstValue.name.compareTo(secondValue.name);
		return 0;
	}

}
