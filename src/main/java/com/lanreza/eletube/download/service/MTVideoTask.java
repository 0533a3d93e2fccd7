/*
 * Download task record that extends VideoTask with state for two kinds of download. One splits a
 * single file into a SegmentList of byte ranges; the other reads progress back from an HLS
 * playlist's segment files. splitIntoSegments builds or extends the ranges once the total size is
 * known. recountDownloaded and updateResumePoint derive byte counts from the ranges, and
 * updateSegmentStats copies per-range ratios into VideoTask's fields.
 */
package com.lanreza.eletube.download.service;

import android.util.Log;

import com.lanreza.eletube.download.VideoTask;

import java.io.File;

public class MTVideoTask extends VideoTask {

    MTVideoTask(){

    }

    MTVideoTask(VideoTask task){
        super(task);
    }




    long lastSaveTime = System.currentTimeMillis();
    long lastTime = System.currentTimeMillis();


    SegmentList segments = null;
    /**
     * With totalSize 1000 and splitCount 3, partLength is 333 and the ranges are 0–333, 333–666
     * and 666–999. The last range always ends at totalSize-1.
     */
    public final synchronized void splitIntoSegments(int splitCount) {

        //已经分段了...修正
        if (segments != null && segments.size() > 1){
            for (ByteRange range:segments){
                if (range.endOffset == 0 && range.startOffset == 0){
                    resetSegments();
                    break;
                }
            }
        }
        long endPosition = 0;

        // An unknown size (0 or less) forces one range and drops any existing ones: totalSize -1
        // gives a single range 0–0.
        if (totalSize > 0){
            endPosition = totalSize -1;
        } else {
            totalSize = 0;
            splitCount = 1;
            segments = null;
        }

        //when received total size first, then create ranges.
        if (segments == null){
            segments = new SegmentList(this);
            long partLength = (endPosition+1)/splitCount;
            long start = 0;
            //先按大小均分
            for(int i=0; i<splitCount; i++)
            {
                ByteRange segment = new ByteRange();
                segment.currentOffset = start;
                segment.startOffset = start;
                segment.endOffset = start + partLength;
                start += partLength;
                if(i == splitCount-1){
                    segment.endOffset = endPosition;
                }
                segments.add(segment);
            }
        }

        //已经创建segment,但分段数改变,需要均分最后一个
        else if (segments.size() == 1){
            if (splitCount != 1){
                long partLength = (endPosition+1)/splitCount;
                long start = partLength;
                segments.get(0).endOffset = start;
                for(int i=1; i<splitCount; i++)
                {
                    ByteRange segment = new ByteRange();
                    segment.currentOffset = start;
                    segment.startOffset = start;
                    segment.endOffset = start + partLength;
                    start += partLength;
                    if(i == splitCount-1){
                        segment.endOffset = endPosition;
                    }
                    segments.add(segment);
                }
            }
        }
    }

    /**
     * Keeps the video's size and totalSize in step.
     */
    final void setTotalLength( long totalBytes ) {
        video.setSize(totalBytes);
        totalSize = totalBytes;
    }

    /**
     * Replaces any existing ranges with ones parsed from the playlist file, then refreshes the
     * ratio fields.
     */
    final void initFromM3u8(String filePath) {
        segments = new SegmentList(this);
        segments.parse(filePath);
        updateSegmentStats();
    }

    //update segment status
    final void updateSegmentStats() {
        //reset
        if (segments == null){
            // Without ranges the task counts as one segment with ratio 0.
            segmentCount = 1;
            segmentRatio0 = 0;
            return;
        }

        // Copies up to six values, segments.getRatio(0..5), into segmentRatio0..5 by position. A
        // field with no matching index keeps its old value.
        segmentCount = segments.size();

        if (segmentCount > 0){
            segmentRatio0 = segments.getRatio(0);
        }

        if (segmentCount >= 2){
            segmentRatio1 = segments.getRatio(1);
        }

        if (segmentCount >= 3){
            segmentRatio2 = segments.getRatio(2);
        }

        if (segmentCount >= 4){
            segmentRatio3 = segments.getRatio(3);
        }

        if (segmentCount >= 5){
            segmentRatio4 = segments.getRatio(4);
        }

        if (segmentCount >= 6){
            segmentRatio5 = segments.getRatio(5);
        }
    }

    final void updateM3u8Info() {


        // Adds up the sizes of the segment files saved in order, stopping at the first missing
        // one, and uses the sum as total, resume point and downloaded bytes. Files of 100 and 200
        // bytes followed by a gap give 300. Errors are only logged.
        try {
            Log.w("updataM3U8Info",filePath);
            M3u8Playlist playlist = M3u8Playlist.loadFromPath(filePath);
            if (playlist != null) {
                // Called first so that completedCount, and so getProgress below, reflect the files
                // on disk.
                playlist.nextPendingSegment();
                long downloadedTotal = 0;
                for (M3u8Segment segment: playlist.segments){
                    File tsFile = new File(segment.localPath);
                    if (tsFile.exists()){
                        downloadedTotal += tsFile.length();
                    } else {
                        break;
                    }
                }
                totalSize = downloadedTotal;
                resumeOffset = totalSize;
                downloadedBytes = totalSize;

                progress = playlist.getProgress();
            }
        } catch (Exception e) {
            Log.w("MTVideoTask",e.toString());
        }


    }

    //recount the downloaded bytes
    final void recountDownloaded() {
        if (segments == null){
            downloadedBytes = 0;
            return;
        }
        downloadedBytes = 0;
        for(ByteRange segment : segments){
            // Each range adds the bytes between its start and its current offset: ranges at 0→50
            // and 333→400 give 117.
            downloadedBytes += segment.currentOffset - segment.startOffset;
        }
    }

    final void resetSegments() {
        segments = null;
        downloadedBytes = 0;
        setTotalLength( -1 );
        video.setLong("only_200", 0);
    }

    /**
     * Resumes at the current offset of the first unfinished range in list order, or at
     * downloadedBytes when every range is complete. With no ranges the resume point is 0.
     */
    public final void updateResumePoint(){
        if( segments == null ) {
            resumeOffset =0;
            return;
        }

        for( ByteRange segment: segments ) {
            if (!segment.isComplete()) {
                resumeOffset = segment.currentOffset;
                return;
            }
        }
        resumeOffset = downloadedBytes;


    }

    /**
     * Expects segments to be set; an empty list counts as all done.
     */
    final boolean isAllSegmentsDone() {
        for(ByteRange segment:segments){
            if(segment.isComplete() == false )
                return false;
        }
        return true;
    }
}
