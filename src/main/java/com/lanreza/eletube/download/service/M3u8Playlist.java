/*
 * Parses an HLS media playlist into its segment list, media sequence and key line. It maps each
 * segment, and the key, to files in a folder named after the playlist file. M3u8DownloadTask uses
 * it to find the next segment with no file on disk and to get the AES key and each segment's IV,
 * and MTVideoTask uses it for progress. rewriteM3u8Urls returns the playlist text with segment
 * URLs moved under a given prefix and the key line removed.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.utils.UrlUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public final class M3u8Playlist {
    /**
     * URI attribute of the last #EXT-X-KEY line; null when there is no key line.
     */
    String keyUri;
    String keyLine;
    /**
     * Set only when keyUri is present: the segment folder followed by "key".
     */
    String keyPath;
    ArrayList<M3u8Segment> segments;
    /**
     * Segments found on disk by the last nextPendingSegment call, counted up to the first missing
     * one.
     */
    int completedCount;
    /** AES-128 key read from keyPath by loadKey, null while there is none. */
    byte[] aesKey;
    /** IV attribute of the key line, or null: each segment then uses its sequence number. */
    byte[] aesIv;
    /**
     * Sequence number of the first segment, from #EXT-X-MEDIA-SEQUENCE; 0 when absent or
     * unparsable.
     */
    long mediaSequence;

    /**
     * Reads the 16-byte key once KeyFileFetchTask has saved it, and the IV=0x... attribute.
     */
    final void loadKey() {
        // Does nothing until the key file exists. After one successful read aesKey is set, and
        // every later call returns at once.
        if (keyPath == null || aesKey != null || !new File(keyPath).exists())
            return;
        try {
            byte[] key = new byte[16];
            DataInputStream input = new DataInputStream(new FileInputStream(keyPath));
            try {
                // readFully throws if the file is shorter than 16 bytes. The exception is logged
                // and aesKey stays null, so the next call tries again.
                input.readFully(key);
            } finally {
                input.close();
            }
            String iv = StringUtils.getAttribute(keyLine, "IV");
            if (iv != null && iv.trim().length() > 2) {
                // Drops the two-character 0x prefix and fills bytes from the end: IV=0x0A0B gives
                // aesIv[14]=0x0A and aesIv[15]=0x0B.
                iv = iv.trim().substring(2);
                aesIv = new byte[16];
                // Right-aligned, so a short hex value is padded with leading zeros.
                for (int i = iv.length(), j = 15; i > 0 && j >= 0; i -= 2, j--)
                    aesIv[j] = (byte) Integer.parseInt(iv.substring(Math.max(0, i - 2), i), 16);
            }
            aesKey = key;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The IV for one segment: the key line's IV, else its media sequence number as a 16-byte
     * big-endian value (HLS).
     */
    final byte[] ivFor(M3u8Segment segment) {
        if (aesIv != null)
            return aesIv;
        byte[] iv = new byte[16];
        // indexOf matches by identity, since M3u8Segment doesn't override equals, so the segment
        // must come from this list. Sequence 7 and index 2 give an IV whose last byte is 9.
        long sequence = mediaSequence + segments.indexOf(segment);
        for (int j = 15; j >= 8; j--, sequence >>>= 8)
            iv[j] = (byte) sequence;
        return iv;
    }

    /**
     * For /a/b/video.m3u8 this returns /a/b/video/. The name is cut at its first dot; a name with
     * no dot, or one starting with a dot, is kept whole.
     */
    static String buildSegmentDir(String m3u8Path) {
        File m3u8File = new File(m3u8Path);
        String playlistName = m3u8File.getParent();
        String baseName = m3u8File.getName();
        int pos = baseName.indexOf(".");
        if (pos > 0)
            baseName = baseName.substring(0,pos);
        return playlistName + "/" + baseName + "/";
    }

    /**
     * Returns null when the file can't be read or lists no segments. Otherwise it also creates the
     * segment folder through assignLocalPaths.
     */
    public static M3u8Playlist loadFromPath(String filePath){
        String content = StringUtils.readText(new File(filePath));
        if (content == null)
            return null;
        M3u8Playlist playlist = new M3u8Playlist();
        if (playlist.parseContent(content) == false)
            return null;
        playlist.assignLocalPaths(filePath);
        return playlist;
    }

    public static String rewriteM3u8Urls(String m3u8Path,String prefixUrl)
    {
        String content = StringUtils.readText(new File(m3u8Path));
        if (content == null)
            return null;
        M3u8Playlist playlist = new M3u8Playlist();
        if (playlist.parseContent(content) == false)
            return null;

        playlist.assignLocalPaths(m3u8Path);

        // Every URL line follows an #EXTINF line; the newline added at the end closes the last one.
        content = content + "\n";
        for (M3u8Segment segment: playlist.segments){
            // When getPathAndQuery returns a value, its first character is dropped before it is
            // appended to the prefix; otherwise the segment URL is appended as written.
            String path = UrlUtils.getPathAndQuery(segment.url);
            String localUrl;
            if (path == null){
                localUrl = prefixUrl + segment.url;
            } else {
                localUrl = prefixUrl + path.substring(1);
            }
            // Whole lines only, so a URL that is the tail of a longer one leaves that one alone.
            content = content.replace("\n" + segment.url + "\n", "\n" + localUrl + "\n");
        }

        if (playlist.keyLine != null){
            // Removes the key line and its newline, so the rewritten playlist names no key.
            content = content.replace(playlist.keyLine + "\n", "");
        }

        return content;
    }



    public final String findLocalPath(String url){
        for (M3u8Segment segment: segments){
            if (segment.url.endsWith(url)){
                return segment.localPath;
            }
        }
        return null;
    }

    /**
     * Percent of segments counted by the last nextPendingSegment call: 3 of 12 gives 25.0.
     */
    final float getProgress(){
        return ((float)completedCount/segments.size())*100;
    }

    /**
     * Scans in list order and caches any file it finds in the downloaded flag. Returns the first
     * segment without a file, or null when every file exists.
     */
    final M3u8Segment nextPendingSegment(){
        completedCount = 0;
        for (M3u8Segment m3u8Segment : segments){
            boolean isDownloaded = m3u8Segment.downloaded;
            if (isDownloaded == false){
                File tsFile = new File(m3u8Segment.localPath);
                isDownloaded = tsFile.exists();
                if (isDownloaded)
                    m3u8Segment.downloaded  = true;
            }
            if (isDownloaded == false){
                return m3u8Segment;
            } else {
                completedCount++;
            }
        }
        return null;
    }


    private boolean parseContent(String content) {
        segments = new ArrayList<>();
        String lines[] = content.split("\n");
        for (int i=0;i<lines.length;i++){
            String line = lines[i];
            // The line after each #EXTINF is taken as that segment's URL and skipped.
            if (line.startsWith("#EXTINF:")){
                M3u8Segment segment = new M3u8Segment();
                segment.extInfo = line;
                segment.url = lines[i+1];
                i++;
                segments.add(segment);
            }
            // 22 is the length of the tag, so the rest of the line is the number.
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:"))
                mediaSequence = StringUtils.parseLong(line.substring(22).trim(), 0L);
            // A later key line replaces an earlier one, so only the last key is used.
            if (line.startsWith("#EXT-X-KEY:")){
                keyLine = line;
                keyUri  = StringUtils.getAttribute(keyLine,"URI");
            }
        }
        return segments.size() > 0;
    }

    private void assignLocalPaths(String filePath){
        String playlistName = buildSegmentDir(filePath);
        // Uses mkdir, not mkdirs, so only the last folder level is created, and the result isn't
        // checked.
        new File(playlistName).mkdir();
        int pos = 0;
        for (M3u8Segment segment : segments){
            segment.url.hashCode();
            pos++;
            // Files are numbered from 1 by list position: the third segment is saved as 3.ts
            // whatever its URL.
            segment.localPath = playlistName + pos + ".ts";
        }
        if (keyUri != null){
            keyPath = playlistName + "key";
        }
    }
}
