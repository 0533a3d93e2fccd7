/*
 * Shows a cancelable, untitled dialog that lists subtitle styles through SubtitleAdapter. Taps go
 * to SubtitleItemClickListener, which reads the package-private subtitles, selectionMap and
 * listener fields. The window is sized to a fraction of the screen width.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreza.eletube.R;

import java.util.HashMap;
import java.util.List;

public final class SubtitleSelectDialog {

    // UI
    private Context context;

	// data
	List subtitles;
	/**
	 * Language to enabled flag, updated in place by each toggle; the manager passes its own map
	 * here.
	 */
	HashMap selectionMap;
	
	// tools
	SubtitleToggleListener listener;
	
    /**
     * Only stores its arguments; nothing is built until show().
     */
    public SubtitleSelectDialog(Context context, List subtitles, HashMap selectionMap, SubtitleToggleListener listener){
    	this.context = context;
    	this.subtitles = subtitles;
    	this.selectionMap = selectionMap;
    	this.listener = listener;
    }
    
    public void show(){
    	
		View v = LayoutInflater.from(context).inflate(R.layout.subtitle_select_dialog, null);
		
		Dialog d = new Dialog(context, R.style.DialogCCStyle);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		d.setContentView(v);
		// The context is cast to Activity below to read the display metrics, so a non-Activity
		// context throws.
		DisplayMetrics outMetrics =new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		LayoutParams lp = d.getWindow().getAttributes();
	    // 80% of the screen width, truncated; e.g. 1080 px gives 864.
	    lp.width = (int) (outMetrics.widthPixels * 0.8);
		
		TextView title = (TextView) d.findViewById(R.id.title);
		title.setText("Subtitle");
		
		ListView list = (ListView) d.findViewById(R.id.subtitle_list);
		
		SubtitleAdapter adapter = new SubtitleAdapter(context, subtitles);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new SubtitleItemClickListener(this, adapter));
		
        d.show();
        
    }
}
