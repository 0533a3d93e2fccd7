/*
 * Mutable record of one video download: the item, target path, byte counts, speed, status and six
 * per-segment ratios. It can be copied field by field, or written to a Parcel in a fixed order and
 * rebuilt by VideoTaskCreator through the package-private Parcel constructor. Status travels as a
 * TaskStatus code. Text getters format sizes and speed for display.
 */
package com.lanreza.eletube.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanreza.eletube.model.VideoItem;
import com.lanreza.eletube.utils.StringUtils;

import java.io.Serializable;

public class VideoTask implements Parcelable, Serializable {

    public VideoItem video;
    public String filePath;
    /**
     * A negative value means unknown, so getProgress derives the percentage from byte counts.
     */
    public float progress = -1.0F;
    public float segmentRatio2 = 0.0F;
    public float segmentRatio3 = 0.0F;
    public float segmentRatio4 = 0.0F;
    public long resumeOffset = 0L;
    public TaskStatus status = TaskStatus.PENDING;
    public long totalSize;
    public String statusText;
    public float segmentRatio0 = 0.0F;
    public float segmentRatio1 = 0.0F;
    public float segmentRatio5 = 0.0F;

    public int segmentCount = 1;
    public int index;
    public long downloadedBytes = 0L;
    public boolean selected = false;
    public double speed = 0.0D;
    /**
     * Stays -1 until set; isActive is true for any value of 0 or more.
     */
    public int errorCode = -1;

    public static final Creator CREATOR = new VideoTaskCreator();

    public VideoTask() {
    }

    public VideoTask(VideoTask task) {
        // Copies every field. video is assigned by reference, so both tasks share one VideoItem.
        video = task.video;
        index = task.index;
        filePath = task.filePath;
        downloadedBytes = task.downloadedBytes;
        progress = task.progress;
        status = task.status;
        selected = task.selected;
        speed = task.speed;
        totalSize = task.totalSize;
        statusText = task.statusText;
        segmentRatio0 = task.segmentRatio0;
        segmentRatio1 = task.segmentRatio1;
        segmentRatio2 = task.segmentRatio2;
        segmentRatio3 = task.segmentRatio3;
        segmentRatio4 = task.segmentRatio4;
        segmentRatio5 = task.segmentRatio5;
        segmentCount = task.segmentCount;
        errorCode = task.errorCode;
        resumeOffset = task.resumeOffset;
    }

    public VideoTask(VideoItem video, String filePath) {
        this.video = video;
        this.filePath = filePath;
        // progress keeps -1, so the percentage is computed from downloadedBytes against this size.
        this.totalSize = video.getSize();
        this.index = 0;
    }

    public final boolean isActive() {
        return errorCode >= 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final float getProgress() {
        // For example, 25,000,000 of 100,000,000 bytes gives 25.0. A totalSize of 0 makes the
        // float division produce NaN or Infinity, not an exception.
        return progress >= 0 ? progress : (float) 100 * downloadedBytes / totalSize;
    }

    public final String getTotalSizeText() {
        return StringUtils.formatSize(totalSize);
    }

    public final String getDownloadedSizeText() {
        return StringUtils.formatSize(downloadedBytes);
    }

    public final String getSpeedText() {
        // A non-positive speed falls back to statusText, or to connecting when statusText is null.
        if (speed > 0)
            return StringUtils.formatSpeed(speed >= 0.0 ? speed : 0.0D);
        else
            return statusText == null ? "connecting" : statusText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. selected is not written, so
        // a parceled copy reads back false.
        dest.writeFloat(progress);
        dest.writeInt(index);
        dest.writeString(filePath);
        dest.writeDouble(speed);
        dest.writeLong(downloadedBytes);
        dest.writeLong(resumeOffset);
        dest.writeInt(TaskStatus.toCode(status));
        dest.writeInt(errorCode);
        dest.writeLong(totalSize);
        dest.writeString(statusText);
        dest.writeFloat(segmentRatio0);
        dest.writeFloat(segmentRatio1);
        dest.writeFloat(segmentRatio2);
        dest.writeFloat(segmentRatio3);
        dest.writeFloat(segmentRatio4);
        dest.writeFloat(segmentRatio5);
        dest.writeInt(segmentCount);
        // video goes last and is read back by new VideoItem(parcel), so its layout must match that
        // constructor.
        video.writeToParcel(dest, flags);
    }

    VideoTask(Parcel parcel) {
        progress = parcel.readFloat();
        index = parcel.readInt();
        filePath = parcel.readString();
        speed = parcel.readDouble();
        downloadedBytes = parcel.readLong();
        resumeOffset = parcel.readLong();
        status = TaskStatus.fromCode(parcel.readInt());
        errorCode = parcel.readInt();
        totalSize = parcel.readLong();
        statusText = parcel.readString();
        segmentRatio0 = parcel.readFloat();
        segmentRatio1 = parcel.readFloat();
        segmentRatio2 = parcel.readFloat();
        segmentRatio3 = parcel.readFloat();
        segmentRatio4 = parcel.readFloat();
        segmentRatio5 = parcel.readFloat();
        segmentCount = parcel.readInt();
        video = new VideoItem(parcel);
    }


}
