/*
 * Names the two search tabs; each constant's toString serves as a tab title.
 */
package com.lanreza.eletube.search;

public enum SearchEngine {
	
	YOUTUBE,
	GOOGLE;
}
