/*
 * Toggles the tapped subtitle style's default flag, mirrors the result into the dialog's selection
 * map, redraws the list and tells the dialog's toggle listener so that language's playback starts
 * or stops. Enabling a language also logs an analytics event with its language value.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.media.player.subtitle.SubtitleStyle;

final class SubtitleItemClickListener implements AdapterView.OnItemClickListener {
	
	final SubtitleSelectDialog dialog;
	final SubtitleAdapter adapter;
	
	SubtitleItemClickListener (SubtitleSelectDialog dialog, SubtitleAdapter adapter){
		this.dialog = dialog;
		this.adapter = adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SubtitleStyle style = (SubtitleStyle) dialog.subtitles.get(position);
		
		// The position indexes dialog.subtitles, the same list the adapter displays.
		if(style != null){
			
			// 切换选中
			style.setDefault(!style.isDefault());
			
			// 维护状态
			if (dialog.selectionMap != null) dialog.selectionMap.put(style.getLang(), style.isDefault());
			
			// Redraw so the row's check icon matches the flipped flag.
			if (adapter != null) adapter.notifyDataSetChanged();
			
			// The listener receives the new state, so a second tap on the same row reverses the
			// first.
			if (dialog.listener != null) dialog.listener.onSubtitleToggled(style.getLang(), style.isDefault());
			
			// 统计
			if(style.isDefault()){
				Analytics.getInstance().log(
						"playercc", 
						"select", 
						style.getLang());
			}
		}
	}

}
