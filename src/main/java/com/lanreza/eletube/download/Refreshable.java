/*
 * Callback the client calls after its task lists gain or lose entries.
 */
package com.lanreza.eletube.download;

public interface Refreshable {	
	void onRefresh();
}
