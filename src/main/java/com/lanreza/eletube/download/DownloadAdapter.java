/*
 * Runs a list adapter over download tasks, keeping its own copy of the task list and showing it
 * newest first. getView inflates or reuses a row, caches its child views in a ViewHolder and tags
 * each clickable view with the row position. It then calls bindView to fill in the status texts,
 * buttons and progress bars, and loads the thumbnail. onClick turns a tag back into a task through
 * getItem: download and play clicks go to the ItemClickListener, and share clicks are handled
 * here. Because rows carry positions rather than tasks, the list, selectMode and the drawn rows
 * stay in step only if rows are rebound after either one changes.
 */
package com.lanreza.eletube.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.share.ContentType;
import com.lanreza.eletube.share.ShareHelper;
import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.CircleBitmapDisplayer;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class DownloadAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * The adapter's own copy of the tasks, oldest first. getItem reads it back to front.
	 */
	public List items = null;
	/**
	 * When true, bindView shows only the check button on each row. Rows must be rebound for a
	 * change to show.
	 */
	public boolean selectMode = false;
	/**
	 * Also read by ViewHolder when it swaps progress drawables.
	 */
	Resources resources;

	/**
	 * Receives download and play clicks. It may be null, in which case those clicks are ignored.
	 */
	ItemClickListener listener;

	/**
	 * The list passed in is copied, so later changes to the caller's list do not reach the adapter
	 * until updateItems is called.
	 */
	public DownloadAdapter(Context context, List items, ItemClickListener listener) {
		super();

		this.context = context;
		this.listener = listener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = context.getResources();
		this.items = new ArrayList();
		
		if (items != null) {
			// If copying throws, the error is printed and the list stays empty or partly filled.
			try {
				this.items.addAll(items);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shares the task's own share target when both share_type and share_value are non-empty.
	 * Otherwise it shares the app itself. Both paths pass "download" as the referrer.
	 */
	private void shareTask(VideoTask task){
		VideoItem video = task.video;
		String shareType = (String)video.get("share_type");
		String shareValue = (String)video.get("share_value");
		if(shareType!=null && !shareType.equals("") && shareValue!=null && !shareValue.equals("")){
			ShareHelper shareHelper = new ShareHelper(context, shareType, shareValue, video.getTitle());
			shareHelper.shareWithReferrer("download");
		}else{
			ShareHelper shareHelper = new ShareHelper(context, ContentType.app.toString());
			shareHelper.shareWithReferrer("download");
		}
	}
	
	/**
	 * Fills a row's status texts, action buttons, CC icon and progress bars from the task. It does
	 * nothing if the row has no ViewHolder tag, so getView must set the tag first.
	 */
	public final void bindView(VideoTask task, View item) {

		ViewHolder holder = (ViewHolder) item.getTag();
		// Reused rows keep the previous task's texts and visibility, so these views are cleared
		// before each status branch shows only what it needs.
		if (holder != null) {
			holder.sizeText.setText("");
			holder.sizeText.setVisibility(View.GONE);
			holder.processText.setText("");
			holder.processText.setVisibility(View.GONE);
			holder.speedText.setText("");
			holder.speedText.setVisibility(View.GONE);
			holder.includeLayout.setVisibility(View.GONE);
			float process = task.getProgress();
			// Only one reason is prefixed, and disk full wins over link expired, which wins over
			// time out. A disk-full failure shows "(No space)Fail".
			if (task.status == TaskStatus.FAILURE) {
				String statusStr = "Fail";
				if(task.video.isDiskFull()){
					statusStr = "(No space)" + statusStr;
				}else if(task.video.isLikeExpired()){
					statusStr = "(Link expired)" + statusStr;
				}else if(task.video.isTimeOut()){
					statusStr = "(Time out)" + statusStr;
				}
				holder.sizeText.setText(statusStr);
				holder.sizeText.setVisibility(View.VISIBLE);
			} else if (task.status == TaskStatus.DONE) {
				holder.sizeText.setText(StringUtils.formatFileSize(task.totalSize));
				holder.sizeText.setVisibility(View.VISIBLE);

				// The format is shown in lower case in the process text slot, and only when it is
				// non-empty.
				String format = (String)task.video.get("@format");
				if(format!=null && !format.equals("")){
					holder.processText.setText(format.toLowerCase());
					holder.processText.setVisibility(View.VISIBLE);
				}
				
				// A create time of -1 means there is none, and no date is shown.
				long createTime =  task.video.getCreateTime();
				if(createTime!=-1){
					String date = AppUtils.formatDate(createTime);
					if(date!=null && !date.equals("")){
						holder.speedText.setText(date);
						holder.speedText.setVisibility(View.VISIBLE);	
					}
				}
				
				if(task.video.isVID()){
					holder.includeLayout.setVisibility(View.VISIBLE);
				}
			} else if (task.status == TaskStatus.DOWNLOADING) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);

				// The percentage uses at most two fraction digits, so a progress of 45.678 is
				// shown as "45.68%". It is hidden while the total size is still 0.
				if (task.totalSize != 0){
					holder.processText.setText(nf.format(process) + "%");
					holder.processText.setVisibility(View.VISIBLE);
				}
				
				String speed = task.getSpeedText();
				holder.speedText.setText(speed);
				holder.speedText.setVisibility(View.VISIBLE);
				if (task.totalSize > 0) {
					// For M3U8 the downloaded size is shown in place of the total size.
					if (task.video.isM3U8()) {
						holder.sizeText.setText(task.getDownloadedSizeText());
					} else {
						holder.sizeText.setText(task.getTotalSizeText());
					}
					holder.sizeText.setVisibility(View.VISIBLE);
				}
			} else {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);

				if (task.totalSize != 0){
					holder.processText.setText(nf.format(process) + "%");
					holder.processText.setVisibility(View.VISIBLE);
				}
				
					if (task.totalSize > 0) {
						if (task.video.isM3U8()) {
							holder.sizeText.setText(task.getDownloadedSizeText());
						} else {
							holder.sizeText.setText(task.getTotalSizeText());
						}
						holder.sizeText.setVisibility(View.VISIBLE);
					}
					if (task.status == TaskStatus.PAUSE) {
						holder.speedText.setText("pause");
					} else {
						holder.speedText.setText("waiting");
					}
					holder.speedText.setVisibility(View.VISIBLE);
			}

			// The new icon shows only for a task that is DONE and no longer active.
			if (task.isActive() || task.status != TaskStatus.DONE) {
				holder.newIcon.setVisibility(View.GONE);
			} else {
				holder.newIcon.setVisibility(View.VISIBLE);
			}

			if (task.status == TaskStatus.DOWNLOADING) {
				holder.speedText.setTextColor(resources.getColor(R.color.dtv_color4));
			} else {
				holder.speedText.setTextColor(resources.getColor(R.color.dtv_color3));
			}
			
			// Select mode hides all four action buttons, including share, even though getView made
			// share visible before calling here.
			if (selectMode) {

				holder.downloadButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.GONE);
				holder.shareButton.setVisibility(View.GONE);

				holder.checkButton.setVisibility(View.VISIBLE);
				holder.checkButton
						.setImageResource(task.selected ? R.drawable.ic_selected
								: R.drawable.ic_unselect);

			} else {

				holder.checkButton.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				holder.openButton.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.GONE);

				// Only download, open and install are reset above, so share keeps the visibility
				// getView gave it, except for DONE and CANCELED, which hide it.
				switch (task.status) {
				case PENDING:
				case DOWNLOADING:
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadButton.setImageResource(R.drawable.btn_download_pause);
					break;
				case PAUSE:
					 holder.downloadButton.setVisibility(View.VISIBLE);
					 holder.downloadButton.setImageResource(R.drawable.btn_download);
					break;
				case DONE:
				case CANCELED:
					 holder.shareButton.setVisibility(View.GONE);
					break;
				case FAILURE:
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadButton.setImageResource(R.drawable.btn_download_refresh);
					break;
				default:
					break;
				}
			}
			
			// Hidden first so a reused row does not keep the icon from an earlier task.
			holder.ccIcon.setVisibility(View.GONE);
			if(task.status == TaskStatus.DONE){
				// A subtitle file next to the video shows the CC icon
				String subFile = task.filePath+".smi";
				File sFile = new File(subFile);
				if(sFile.exists()){
					holder.ccIcon.setVisibility(View.VISIBLE);
				}
			}
			
			// Runs last so the progress bars match the final status of this bind.
			holder.updateProgressBars(task);

		}
	}

	/**
	 * Replaces the contents but keeps the same list object. A null argument leaves the adapter
	 * empty, and an exception is printed with the list possibly only partly refilled.
	 */
	final void updateItems(List items) {
		try {
			this.items.clear();
			if (items != null)
				this.items.addAll(items);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Position counts from the end of the list: with 5 items, position 0 gives index 4 and
	 * position 4 gives index 0.
	 */
	@Override
	public final Object getItem(int position) {
		Object object = null;

		if (items != null) {
			try {
				// Items are listed in reverse order, newest first
				object = items.get(items.size() - position - 1);
			} catch (Exception e) {
				// An out-of-range position yields null
			}

		}

		return object;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * The task is looked up before the row is bound. The row, its holder and its listeners are all
	 * set up against that task's position.
	 */
	@Override
	public final View getView(int position, View item, ViewGroup parent) {
		final VideoTask task = (VideoTask) getItem(position);
		if (item == null) {
			item = inflater.inflate(R.layout.download_item, null);
		}

		ViewHolder holder = (ViewHolder) item.getTag();

		// A new or untagged row gets a holder filled once from the download_item layout. Later
		// binds reuse that holder through the tag.
		if (holder == null) {
			holder = new ViewHolder(this);
			holder.thumb = (ImageView) item.findViewById(R.id.ivVideoThumb);
			holder.ccIcon = (ImageView) item.findViewById(R.id.ivVideoCC);
			holder.newIcon = (ImageView) item.findViewById(R.id.ivVideoNew);
			holder.title = (TextView) item.findViewById(R.id.tvVideoTitle);
			holder.sizeText = (TextView) item.findViewById(R.id.tvDownloadSize);
			holder.processText = (TextView) item.findViewById(R.id.tvDownloadProcess);
			holder.speedText = (TextView) item.findViewById(R.id.tvDownloadSpeed);
			holder.progressLayout = (ViewGroup) item.findViewById(R.id.pbDownloadLay);
			holder.downloadButton = (ImageView) item.findViewById(R.id.btnVideoDownload);
			holder.checkButton = (ImageView) item.findViewById(R.id.btnVideoCheck);
			holder.openButton = (ImageView) item.findViewById(R.id.btnVideoOpen);
			holder.installButton = (ImageView) item.findViewById(R.id.btnApkInstall);
			holder.shareButton = (ImageView) item.findViewById(R.id.btnVideoShare);
			holder.includeLayout = (LinearLayout)item.findViewById(R.id.include_download_item_child);
			holder.playLayout = (LinearLayout)item.findViewById(R.id.btn_download_play);
			holder.shareLayout = (LinearLayout)item.findViewById(R.id.btn_download_share);

			item.setTag(holder);
		}
		
		// The view id is set to the task's index.
		item.setId(task.index);
		holder.title.setText(task.video.getTitle());
		
		// Position tags let onClick find the task again through getItem, so they are reset on
		// every bind of a reused row.
		holder.downloadButton.setTag(Integer.valueOf(position));
		holder.downloadButton.setOnClickListener(this);
		// Share visibility is set before bindView, so bindView can still hide it in select mode or
		// for DONE and CANCELED tasks.
		if(!task.video.isSO()){
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setTag(Integer.valueOf(position));
			holder.shareButton.setOnClickListener(this);	
		}else{
			holder.shareButton.setVisibility(View.GONE);
		}
		// The check button gets a position tag but no click listener here.
		holder.checkButton.setTag(Integer.valueOf(position));
		
		bindView(task, item);
		
		holder.playLayout.setTag(Integer.valueOf(position));
		holder.playLayout.setOnClickListener(this);
		holder.shareLayout.setTag(Integer.valueOf(position));
		holder.shareLayout.setOnClickListener(this);
		
		// APK thumbnails get rounded corners with radius 20, MP3 thumbnails are drawn as circles,
		// and anything else uses the shared options with the music placeholder.
		DisplayImageOptions options = null;
		if(task.video.isAPK()){
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_default_apk)
			.showImageForEmptyUri(R.drawable.image_default_apk)
			.showImageOnFail(R.drawable.image_default_apk)
			.displayer(new RoundedBitmapDisplayer(20))
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}else if(task.video.isMP3()){
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_default_music)
			.showImageForEmptyUri(R.drawable.image_default_music)
			.showImageOnFail(R.drawable.image_default_music)
			.displayer(new CircleBitmapDisplayer())
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}else{
			options = ImageOptions.getOptions(R.drawable.image_default_music);
		}
		// These marker values show bundled drawables in place of loading an image from the
		// thumbnail URL.
		if("-1".equals(task.video.getThumUrl())){
			holder.thumb.setImageResource(R.drawable.ic_launcher);
		}else if("-2".equals(task.video.getThumUrl())){
			holder.thumb.setImageResource(R.drawable.icon_share_shareit);
		}else if("-3".equals(task.video.getThumUrl())){
			holder.thumb.setImageResource(R.drawable.icon_share_xender);
		}else{
			ImageLoader.getInstance().displayImage(
					task.video.getThumUrl(), holder.thumb, options);
		}

		return item;
	}

	/**
	 * A click with no tag, or one whose position no longer maps to a task, is ignored.
	 */
	@Override
	public final void onClick(View v) {
		if (v.getTag() == null) {
			return;
		}

		// The tag holds the position from the last bind, so the task found is whichever task sits
		// at that position in items now.
		final VideoTask task = (VideoTask) getItem(StringUtils.toInt(v.getTag().toString(), 0));
		if (task == null) {
			return;
		}
		// The download button and the play area both go to the listener, and both share views
		// share the same logic.
		switch (v.getId()) {
		case R.id.btnVideoDownload:
		case R.id.btn_download_play:

			if (listener != null) {
				listener.onItemButtonClick(v, task);
			}
			break;
		case R.id.btnVideoShare:
		case R.id.btn_download_share:
			// A file can be shared directly only when the task is DONE and its file still exists.
			// Any other case falls back to shareTask.
			if (task.status == TaskStatus.DONE) {
				File file = new File(task.filePath);
				if (file.exists()) {
					// VID tasks go through the downloaded-task share, and other files open the
					// share-file dialog.
					if(task.video.isVID()){
						ShareHelper shareHelper = new ShareHelper(context, ContentType.file.toString(), file.getAbsolutePath());
						shareHelper.shareDownloadedTask(task, "download", null);
					}else{
						ShareHelper shareHelper = new ShareHelper(context, ContentType.file.toString(), file.getAbsolutePath());
						shareHelper.showShareFileDialog("download");
					}
				} else {
					shareTask(task);
				}
			} else {
				shareTask(task);
			}
			break;
		default:
			break;
		}
	}

}
