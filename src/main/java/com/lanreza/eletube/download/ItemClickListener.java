/*
 * Receives clicks on a row's download button or play area, along with its task.
 */
package com.lanreza.eletube.download;

import android.view.View;

interface ItemClickListener {
	void onItemButtonClick(View button, VideoTask task);
}
