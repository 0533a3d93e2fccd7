/*
 * Checks reply text; false keeps a fresh reply out of the cache and makes a cached reply get
 * deleted.
 */
package com.lanreza.eletube.net;

public interface ContentValidator {
	public boolean validate(String content);
}
