package com.lanreza.eletube.search;

/**
 * Callback that receives a keyword picked from a history row's right area.
 */
public interface OnHistorySelectListener {
	void selectKeyword( String keyword );
}
