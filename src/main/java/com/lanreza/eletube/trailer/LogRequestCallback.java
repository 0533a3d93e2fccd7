/*
 * Response handler that prints each response, prefixed with trailerActionRequest, to standard
 * output and returns false for every response.
 */
package com.lanreza.eletube.trailer;

import com.lanreza.eletube.net.ContentValidator;

final class LogRequestCallback implements ContentValidator {
	final TrailerListAdapter adapter;
	LogRequestCallback (TrailerListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public final boolean validate(String content) {
		System.out.println("trailerActionRequest " + content);
		return false;
	}
}
