/*
 * Holds a substitution table read from the serialized "domain.db" file and rewrites URLs with it.
 * replaceDomains changes nothing until loadDomains has succeeded, so URLs pass through unchanged.
 */
package com.lanreza.eletube.share;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.model.NameValue;
import com.lanreza.eletube.model.NameValueList;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;

public final class DomainMapper {

	private static NameValueList domains;

	public static NameValueList loadDomains() {
		NameValueList loaded;
		try {
			FileInputStream fis = AppConfig.openInput("domain.db");
			ObjectInputStream input = new ObjectInputStream(fis);
			domains = (NameValueList) input.readObject();
			input.close();
			loaded = domains;
		} catch (Throwable throwable) {
			// Any failure, such as a missing file or a class mismatch, returns null, and the
			// static table keeps whatever it held before.
			loaded = null;
		}
		return loaded;
	}

	public static String replaceDomains(String url) {
		try {
			if (domains != null && !domains.isEmpty()) {
				// only the first matching domain is replaced
				for (Iterator iterator = domains.iterator(); iterator.hasNext(); ) {
					NameValue nvpair = (NameValue) iterator.next();
					if (url.contains(nvpair.name)) {
						url = url.replace(nvpair.name, nvpair.value);
						break;
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return url;
	}
}
