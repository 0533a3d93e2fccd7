/*
 * Drives on-screen subtitles for several languages at once. A track set through setSource, or
 * pulled from the source by refresh, supplies per-language styles and cue lines. For each enabled
 * language it adds a TextView tagged with that language, a SubtitleTimerThread and a
 * SubtitleHandler, kept in two maps keyed by language. A timer calls showSubtitle, which posts
 * message 16 to show the text; displaySubtitle then schedules a 17 ack after the cue's duration,
 * and the ack wakes the timer for its next cue. enabledLangs is shared with the timers and the
 * selection dialog, so toggles reach running threads.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.media.player.subtitle.Subtitle;
import com.lanreza.eletube.media.player.subtitle.SubtitleStyle;
import com.lanreza.eletube.media.player.subtitle.SubtitleTrack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class SubtitleManager implements SubtitleProvider, SubtitleToggleListener {
	
	/**
	 * Language to Boolean enabled flag, shared by reference with every timer thread and the
	 * selection dialog; reset keeps it, and only clear empties it, so refresh can restore earlier
	 * choices.
	 */
	private HashMap enabledLangs = new HashMap();
	
	/**
	 * Language to its timer thread; each enabled language has at most one live entry, replaced
	 * when a language is enabled again.
	 */
	private LinkedHashMap workers = new LinkedHashMap();
	
	private LinkedHashMap handlers = new LinkedHashMap();
	
	private Context context;
	
	/**
	 * Playback source that position, duration, active state and current track are delegated to;
	 * when it is null they fall back to 0, 0, false and null.
	 */
	private SubtitleProvider source;
	
	private SubtitleTrack track;
	
	/**
	 * Package-private so SubtitleHandler can pass it to displaySubtitle.
	 */
	LinearLayout container;
	
	private LayoutInflater inflater;
	
	public SubtitleManager(Context context, SubtitleProvider source, LinearLayout container){
		this.context = context;
		this.source = source;
		this.container = container;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Removes pending display and ack messages for one language only, leaving the other languages'
	 * queues untouched.
	 */
	private void cancelMessages(String lang) {
		
		if(handlers != null && !handlers.isEmpty() && handlers.containsKey(lang)){
			
			SubtitleHandler handler = (SubtitleHandler) handlers.get(lang);
			
			if (handler != null) {
				// 16: show subtitle, 17: subtitle ack
				handler.removeMessages(16);
				handler.removeMessages(17);
			}
		}
	}
	
	/**
	 * Builds a view, a timer and a handler for each style with a non-empty language, a set default
	 * flag and a non-empty line list, but starts no threads; start() does that.
	 */
	private void startTracks(){
		// check current track
		if(context == null || track == null || container == null){
			return;
		}
		List subtitles = track.getStyles();
		if(subtitles == null || subtitles.isEmpty()){
			return;
		}
		HashMap subtitlesPool = track.getLinesByLang();
		if(subtitlesPool == null || subtitlesPool.isEmpty()){
			return;
		}
		
		// show multi languages video subtitle
		for(int i = 0; i < subtitles.size(); i++){
			SubtitleStyle style = (SubtitleStyle) subtitles.get(i);
			String lang = style.getLang();
			// Languages whose default flag is off get nothing, so they have no view, worker or
			// handler until toggled on.
			if(TextUtils.isEmpty(lang) || !style.isDefault()){
				continue;
			}
			
			List lines = (List) subtitlesPool.get(lang);
			if(lines == null || lines.isEmpty()){
				continue;
			}
			
			// 1. 初始化文字视图
			if(inflater == null){
				inflater = LayoutInflater.from(context);
			}
			TextView subtitleView = (TextView) inflater.inflate(R.layout.subtitle_tv_layout, null);
			// displaySubtitle and onSubtitleToggled later find this view by its language tag.
			subtitleView.setTag(lang);
			container.addView(subtitleView);
			
			// 2. 创建定时器
			SubtitleTimerThread worker = new SubtitleTimerThread(lines, this, enabledLangs, lang);
			workers.put(lang, worker);
			
			// 3. 创建消息处理
			SubtitleHandler handler = new SubtitleHandler(this);
			handlers.put(lang, handler);
			
		}
	}
	
	/**
	 * Tears everything down in order: stop timers, drop their queued messages, forget handlers,
	 * remove views, drop the track.
	 */
	private void reset(){
		
		// 1. 终结线程
		if (workers != null && !workers.isEmpty()) {
			Set langs = workers.keySet();
			for (Object object : langs) {
				String lang = (String) object;
				SubtitleTimerThread worker = (SubtitleTimerThread) workers.get(lang);
				if(worker != null){
					worker.stopTimer();
				}
			}
			workers.clear();
		}
		// Must run before handlers.clear below, because it finds each handler through that map.
		cancelPending();
		if(handlers != null){
			handlers.clear();
		}
		// 2. 清空视图
		if(container != null){
			container.removeAllViews();
		}
		// 3. 清空字幕provider
		track = null;
	}
	
	private void cancelPending(){
		if (handlers != null && !handlers.isEmpty()) {
			Set langs = handlers.keySet();
			for (Object object : langs) {
				String lang = (String) object;
				SubtitleHandler handler = (SubtitleHandler) handlers.get(lang);
				if (handler != null) {
					handler.removeMessages(16);
					handler.removeMessages(17);
				}
			}
		}
	}

	@Override
	public long getCurrentPosition() {
		return source != null ? source.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		return source != null ? source.getDuration() : 0;
	}

	@Override
	public boolean isActive() {
		return source != null ? source.isActive() : false;
	}

	@Override
	public Subtitle getCurrentTrack() {
		return source != null ? source.getCurrentTrack() : null;
	}
	
	/**
	 * Drops any queued messages, then starts threads that are not yet alive and resumes all of
	 * them.
	 */
	public void start() {
		cancelPending();
		if(workers != null && !workers.isEmpty()){
			Set langs = workers.keySet();
			for (Object object : langs) {
				String lang = (String) object;
				SubtitleTimerThread worker = (SubtitleTimerThread) workers.get(lang);
				if (worker != null) {
					// A thread that has already finished is not alive either; starting it again
					// throws IllegalThreadStateException, which is caught here.
					if(!worker.isAlive()){
						try {
							worker.start();
						} catch (IllegalThreadStateException e) {
							e.printStackTrace();
						}
					}
					// resumeTimer notifies the lock, so a thread left waiting for an ack that
					// cancelPending removed above still wakes.
					worker.resumeTimer();
				}
			}
		}
	}

	/**
	 * do wake up, called by the ack message handler
	 * */
	public void notifyWorker(Message msg) {
		// Handles the 17 ack by waking the language's timer, which then moves on to its next cue.
		Bundle data = msg.getData();
		String lang = data.getString("lang");
		// For a disabled language nothing is woken; its thread stays waiting until stopTimer
		// interrupts it.
		if (!TextUtils.isEmpty(lang) && enabledLangs.containsKey(lang) && (Boolean) enabledLangs.get(lang)) {

			if (!TextUtils.isEmpty(lang) && workers != null) {
				SubtitleTimerThread worker = (SubtitleTimerThread) workers.get(lang);
				if (worker != null) {
					worker.wake();
				}
			}
		}
	}

	/**
	 * Handles message 16 by setting the text on the view tagged with the language, then scheduling
	 * the ack after dur milliseconds; e.g. dur 2500 keeps the line up for 2.5 s before the timer
	 * is woken.
	 */
	public void displaySubtitle(Message msg, LinearLayout container) {
		
		Bundle data = msg.getData();
		String lang = data.getString("lang");
		String text = data.getString("text");
		long dur = data.getLong("dur");
		
		if(TextUtils.isEmpty(lang) || !enabledLangs.containsKey(lang) || !(Boolean)enabledLangs.get(lang)){
			return;
		}

		if (container != null) {
			View view = container.findViewWithTag(lang);
			if (view != null && view instanceof TextView) {
				TextView subtitleView = (TextView) view;
				// do display
				subtitleView.setText(text);
			}
		}
		if (handlers != null && !handlers.isEmpty()) {
			SubtitleHandler handler = (SubtitleHandler) handlers.get(lang);
			if (handler != null) {
				// Uses the same language's handler, so cancelMessages for that language also
				// removes this ack.
				Message newMsg = handler
						.obtainMessage(17);
				Bundle bundle = new Bundle();
				bundle.putString("lang", lang);
				newMsg.setData(bundle);
				// send ack msg after time
				handler.sendMessageDelayed(newMsg, dur);
			}
		}
	}

	/**
	 * Replaces the current track; the source must be a SubtitleTrack, or the cast throws.
	 */
	public void setSource(Subtitle source) {
		// reset
		reset();
		
		if(source != null) {
			track = (SubtitleTrack) source;
		}
		
		if(track != null){
			List styles = track.getStyles();
			if(styles != null){
				for(int i = 0; i < styles.size(); i++){
					SubtitleStyle style = (SubtitleStyle) styles.get(i);
					// Each style's default flag overwrites any earlier choice stored for its
					// language.
					this.enabledLangs.put(style.getLang(), style.isDefault());
				}
				// While the provider is inactive the track is only stored; refresh builds it
				// later.
				if(isActive()){
					startTracks();
					start();
				}
			}
		}
	}

	/**
	 * Called from timer threads; posting through the handler moves the view update onto that
	 * handler's thread, and a language without a handler is dropped.
	 */
	@Override
	public void showSubtitle(String lang, long duration, String content) {
		
		if(handlers == null || handlers.isEmpty()){
			return;
		}
		SubtitleHandler handler = (SubtitleHandler) handlers.get(lang);
		
		if(handler == null){
			return;
		}
		// Clears any older display or ack still queued for this language, so it cannot fire after
		// the new line.
		cancelMessages(lang);
		Message msg = handler.obtainMessage();
		msg.what = 16;
		Bundle data = new Bundle();
		data.putString("lang", lang);
		data.putString("text", content);
		data.putLong("dur", duration);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * Starts or stops one language's playback; the enabled flag itself was already updated by the
	 * caller.
	 */
	@Override
	public void onSubtitleToggled(String lang, boolean enable) {
		
		if (!TextUtils.isEmpty(lang)) {
			// 创建文字播放
			if (enable) {

				if (!isActive()) {
					return;
				}
				if(track == null || container == null){
					return;
				}
				HashMap subtitlesPool = track.getLinesByLang();
				if(subtitlesPool == null || subtitlesPool.isEmpty()){
					return;
				}
				
				List lines = (List) subtitlesPool.get(lang);
				if(lines == null || lines.isEmpty()){
					return;
				}
				if(inflater == null){
					inflater = LayoutInflater.from(context);
				}
				TextView subtitleView = (TextView) inflater.inflate(R.layout.subtitle_tv_layout, null);
				subtitleView.setTag(lang);
				container.addView(subtitleView);
				// 开启消息循环
				SubtitleHandler handler = new SubtitleHandler(this);
				// Stored before the worker starts, since the worker's first showSubtitle looks
				// this handler up and would otherwise be dropped.
				handlers.put(lang, handler);
				// begin play
				SubtitleTimerThread worker = new SubtitleTimerThread(lines, this, enabledLangs, lang);
				workers.put(lang, worker);
				if (!worker.isAlive()) {
					try {
						worker.start();
					} catch (IllegalThreadStateException e) {
						e.printStackTrace();
					}
				}
				worker.resumeTimer();

			} else {
				// 消除文字播放
				// remove worker
				if (workers != null && !workers.isEmpty()) {
					
					if (workers.containsKey(lang)) {
						SubtitleTimerThread worker = (SubtitleTimerThread) workers.get(lang);
						if (worker != null) {
							worker.stopTimer();
						}
					}
					workers.remove(lang);
				}
				
				// Runs before handlers.remove below, because it needs the map entry to find the
				// handler.
				cancelMessages(lang);
				
				if (handlers != null) {
					handlers.remove(lang);
				}
				
				// remove view
				if (container != null) {
					View view = container.findViewWithTag(lang);
					if (view != null && view instanceof TextView) {
						TextView subtitleView = (TextView) view;
						container.removeView(subtitleView);
					}
				}
			}
		}
	}

	/**
	 * Drops queued messages and flags each timer as paused; a running thread blocks at the top of
	 * its loop until start() resumes it.
	 */
	public void pauseWorkers() {
		// cancel pending message
		cancelPending();
		if(workers != null && !workers.isEmpty()){
			Set langs = workers.keySet();
			for (Object object : langs) {
				String lang = (String) object;
				SubtitleTimerThread worker = (SubtitleTimerThread) workers.get(lang);
				if (worker != null) {
					worker.pause();
				}
			}
		}
	}

	/**
	 * Rebuilds from the source's current track and restores the remembered flags onto its styles,
	 * the reverse of setSource; e.g. after "fr" was switched off, enabledLangs holds fr=false, so
	 * that style is set off and startTracks skips it.
	 */
	public void refresh() {
		reset();
		
		// check current source
		if (isActive()) {
			// 1. init provider
			Subtitle track = getCurrentTrack();
			if(track != null){
				this.track = (SubtitleTrack) track;
				List styles = this.track.getStyles();
				if(styles == null || styles.isEmpty()){
					return;
				}
				for(int i = 0; i < styles.size(); i++){
					SubtitleStyle subtitleStyle = (SubtitleStyle) styles.get(i);
					if(subtitleStyle == null){
						continue;
					}
					String lang = subtitleStyle.getLang();
					// Languages never seen before keep the style's own default flag.
					if(enabledLangs.containsKey(lang)){
						Boolean flag = (Boolean) enabledLangs.get(lang);
						if(flag != null){
							subtitleStyle.setDefault(flag);
						}
					}
				}
				// 2. init subtitle
				startTracks();
				// 3. start subtitle
				start();
			}

		}

	}
	
	/**
	 * Does nothing without a track that has at least one style.
	 */
	public void showSelectionDialog() {
		if(track == null){
			return;
		}
		List styles = track.getStyles();
		if(styles == null || styles.isEmpty()){
			return;
		}
		// The dialog's context must be an Activity, since the dialog casts it to read display
		// metrics.
		new SubtitleSelectDialog(context, track.getStyles(), enabledLangs, this).show();
	}
	
	/**
	 * Beyond reset, also forgets every per-language choice, so the next track starts from its
	 * styles' defaults.
	 */
	public void clear() {
		reset();
		if(enabledLangs != null){
			enabledLangs.clear();
		}
	}

}
