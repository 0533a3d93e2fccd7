/*
 * Holds one downloadable video or file as a map with string keys and string values, so the same
 * record can be filled from JSON, passed between Android components and written back out. Key
 * prefixes group the data: # marks page or video fields, @ marks file fields, and bare keys hold
 * download bookkeeping and statistics. Typed getters parse the stored strings when read, and
 * setters and counters write numbers back as text. setByInfo, the prefix-filtered JSON exporters
 * and the Parcel round trip all rely on this convention. makeHash and makeFileName build their
 * keys from fields that must already be set.
 */
package com.lanreza.eletube.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lanreza.eletube.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HashMap is raw, so keys and values are untyped, but every accessor casts values to String. A
 * value of another type under a key that is read throws ClassCastException when it is accessed.
 */
public class VideoItem extends HashMap implements Parcelable {
    private static final long serialVersionUID = -3448868530318778465L;
    public static final String kPageUrl = "pageUrl";

    /**
     * getUrl reads this key before kUrl, so setting it changes the URL used for downloads while
     * the file URL stays stored under kUrl.
     */
    public static final String kUrl302 = "url302";//真实的下载的URL
    public static final String kLastDownloadTime = "lastdt";
    public static final String kAnaManually = "manually";
    public static final String kAnaPlaytime = "playtime";
    public static final String kAnaPlaytimes = "playtimes";
    public static final String kAnaTotaltime = "totaltime";
    public static final String kAnaTotaltimes = "totaltimes";
    public static final String kCreateTime = "createTime";
    public static final String kAnaDownloadError = "errorinfo";
    public static final String kAnaDownloadErrorCode = "errorCode";
    public static final String kLimitDownload = "limitDownload";
    public static final String k200Only = "only_200";

    public static final String kApkVersion = "apk_version";
    public static final String kShareType = "share_type";
    public static final String kShareValue = "share_value";
    public static final String kIsPlayOneDownload = "is_pd";
    public static final String kIsHD = "is_hd";

    public static final String kTvChannelid = "channelid";
    public static final String kTvCategory = "category";
    public static final String kTvPosition = "position";
    public static final String kTvLinkid = "linkid";
    public static final String kTimeForAdd2 = "time_add2";
    public static final String kTimeForFirstError2 = "first_error2";
    public static final String kThreadCount = "thread_count";
    public static final String kResId = "res_id";
    public static final String kUA = "ua";
    public static final String kDns = "#dns";

    /**
     * Every key that starts with # is exported by toVideoinfoJsonString with the prefix removed,
     * including kDns, kAudioUrl, kCCUrl and kUrlReferer.
     */
    public static final String kVidaoUrl = "#url"; // page url
    public static final String kVidaoID = "#id"; // page id
    public static final String kTitle = "#title"; // page
    public static final String kDration = "#duration"; // page
    public static final String kVidaoCheckType = "#check_type";
    public static final String kThumURL = "#picture_default"; // page
    public static final String kThumURLBig = "#picture_big"; // page

    /**
     * Keys that start with @ are exported by toFileInfoJsonString; kSize and kName have no @
     * prefix and are left out of that export.
     */
    public static final String kFileID = "@f_id";
    public static final String kSize = "size"; // file, bytes
    public static final String kUrl = "@url"; // file
    public static final String kPlayUrl = "@play_url"; // file
    public static final String kFileFormat = "@format"; // file
    public static final String kFileHeight = "@height"; // file
    public static final String kFileWidth = "@width"; // file
    public static final String kFileQuality = "@quality"; // file
    public static final String kFileCookie = "@cookie"; // file
    public static final String kFileLength = "@length"; // file long, bytes
    public static final String kName = "n";//下载保存的名称
    public static final String kFileExt = "@ext";
    public static final String kFileIndex = "@index";// 该格式的第N个索引
    public static final String kFileTitle = "@title";//file title

    public static final String kFileSrcFormat = "@src_format";
    public static final String kAudioUrl = "#url_audio";
    public static final String kCCUrl = "#url_cc";
    public static final String kSiteDomain = "u";//站点,如：youku, ku6
    public static final String kFileReferer = "@referer";
    public static final String kFilePost = "@post";
    public static final String kHash = "h";//过滤附加字符串后计算Hash

    public static final String kUrlReferer = "#extra";
    public static final String kCloudID = "@cloudid";
    public static final String kCloudCreateTime = "*create_time";
    public static final String kFileSize = "@file_size";


    /**
     * setByInfo uses these lists, reading each key's JSON source name as the key without its first
     * character, so #title is read from title.
     */
    public static final String[] kKeysVideo = {kThumURL, kThumURLBig, kDration, kVidaoID, kTitle, kVidaoUrl};
    public static final String[] kKeysFile = {kFileFormat, kFileID, kFileQuality, kFileCookie, kFileID, kFileWidth, kFileHeight,
            kFileTitle, kFileLength, kUrl, kFileExt, kFilePost, kFileReferer, kFileSrcFormat};

    /**
     * These are plain fields, not map entries, so JSON output and Parcel copies leave them out.
     */
    public int mImageLoadedCount = 0;
    public int mPerLoadThumSize = 120;

    /**
     * Returns the kFileExt value whenever it is non-null, even an empty string, and falls back to
     * kTitle only when that key is absent.
     */
    public String getTitle() {
        String title = (String) get(kTitle);
        String ext = (String) get(kFileExt);
        return (ext == null ? title : ext);
    }

    /**
     * Builds kHash. When both the file ID and the video ID are non-empty, the hash is
     * vid.fid.domain, for example abc.18.site; otherwise it is u followed by the String hashCode
     * of the download URL.
     */
    public void makeHash(String siteDomain) {
        String fid = ((String) get(kFileID));
        String vid = (String) get(kVidaoID);
        String h = "";
        if (fid == null || fid.length() == 0 || vid == null || vid.length() == 0) {
            //下载单个文件. 需要用URL拼接
            try {
                // Any exception here, including one from a null URL returned by getUrl, is caught;
                // h stays empty and is still stored.
                h = "u" + String.valueOf(getUrl().hashCode());
                String urlVideo = getUrl();
                // For one site domain, the query part after the first ? is dropped before hashing,
                // so URLs that differ only in their query parameters get the same hash.
                if ("9game".equals(siteDomain) && urlVideo!=null && !urlVideo.equals("")) {
                    h = "u" + String.valueOf(urlVideo.split("\\u003F")[0].hashCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            h = vid + "." + fid + "." + siteDomain;
        }
        put(kHash, h);
    }

    /**
     * Parses kCCUrl as a JSON array of objects and turns each object into a NameValueList through
     * addByJson. Returns null when the key is absent or the text is not valid JSON, and an empty
     * list for [].
     */
    public List getCC() {
        List cc = null;
        String urlCC = (String) get(kCCUrl);
        try {
            if (urlCC == null) {
                return null;
            } else {
                JSONArray array = new JSONArray(urlCC);
                int count = array.length();
                cc = new ArrayList();
                for (int i = 0; i < count; i++) {
                    NameValueList nvl = new NameValueList();
                    nvl.addByJson(array.getJSONObject(i));
                    cc.add(nvl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return cc;
    }

    // 新的下载的URL
    public String getUrl() {
        // kUrl302 takes priority over kUrl; the result is null only when both keys are missing.
        String ret = (String) get(kUrl302);
        if (ret == null) {
            ret = (String) get(kUrl);
        }
        return ret;
    }

    /**
     * Falls back to the page-level #url key when pageUrl is absent.
     */
    public String getPageUrl() {
        String ret = (String) get(kPageUrl);
        if (ret == null) {
            ret = (String) get(kVidaoUrl);
        }
        return ret;
    }

    public String getSiteDomain() {
        return (String) get(kSiteDomain);
    }

    public String getPlayUrl() {  // get play url
        return (String) get(kPlayUrl);
    }

    /**
     * Stores the code as text so that getErrorCode and the error checks below can parse it back
     * with getLong.
     */
    public void setDowloadLastError(String error, int errorCode) {
        put(kAnaDownloadError, error);
        put(kAnaDownloadErrorCode, String.valueOf(errorCode));
    }

    public long getErrorCode() {
        return getLong(kAnaDownloadErrorCode, 0);
    }

    public String getCloudid() {
        return (String) get(kCloudID);
    }

    /**
     * True only when #dns parses to 1; a missing value defaults to -1 and gives false.
     */
    public boolean isUseXDns() {
        return getLong(kDns, -1) == 1;
    }

    // size or length, formatted. 998MB
    public String getSizeFromat() {
        // Uses kSize first and falls back to kFileLength when size parses to 0. Returns an empty
        // string when both are 0 or missing; otherwise returns the output of
        // StringUtils.formatSize.
        String text = "";
        long size = getLong(kSize, 0);
        if (size == 0) {
            size = getLong(kFileLength, 0);
        }
        if (size == 0) {
            text = "";
        } else {
            text = (StringUtils.formatSize(size));
        }
        return text;
    }

    public long getSize() {
        // Unlike getSizeFromat, this reads only kSize and does not fall back to kFileLength.
        return StringUtils.parseLong((String) get(kSize), 0);
    }

    public void setSize(long size) {
        put(kSize, String.valueOf(size));
    }

    public long getFileSize() {
        // Returns 0 when @file_size is empty, missing or not a valid long; the parse error is
        // printed and swallowed.
        String fileSize = (String) get(kFileSize);
        if (!TextUtils.isEmpty(fileSize)) {
            try {
                return Long.valueOf(fileSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getHash() {
        return ((String) get(kHash));
    }

    public String getName() {
        return (String) get(kName);
    }

    public void makeFileName() {
        // Sets kName to the trimmed kFileExt, or to kTitle when ext is empty, followed by a dot
        // and the format, with each base name cut to 80 characters. For example, a title of " Clip
        // " with no ext and no format gives Clip.mp4.
        String mTitle = ((String) get(kTitle));
        String mExt = ((String) get(kFileExt));
        String format = (String) get(kFileFormat);
        if (format == null)
            format = "mp4";
        else {
            // A non-null format is trimmed, passed through StringUtils.normalize and lowercased
            // before it is used as the extension.
            format = StringUtils.normalize(format.trim()).toLowerCase();
        }
        if (mTitle != null) {
            mTitle = mTitle.trim();
            if (mTitle.length() > 80)
                mTitle = mTitle.substring(0, 80);
        }
        if (mExt != null) {
            mExt = mExt.trim();
            if (mExt.length() > 80)
                mExt = mExt.substring(0, 80);
        }
        if (mExt != null && mExt.length() > 0) {
            put(kName, mExt + "." + format);
        } else {
            put(kName, mTitle + "." + format);
        }
    }

    public String getCookie() {
        return (String) get(kFileCookie);
    }

    public String getThumUrl() {
        return (String) get(kThumURL);
    }

    public String getThumUrlEx() {
        // Adds a leading @ to the thumbnail value when isUseXDns is true, so a stored value T
        // becomes @T.
        String url = (String) get(kThumURL);
        if (isUseXDns()) {
            return "@" + url;
        }
        return url;
    }

    /**
     * 获得用户指定参数value
     */
    public long getLong(String key, long defaultValue) {
        // Every numeric key is read here: the stored value is cast to String and passed to
        // StringUtils.parseLong together with defaultValue.
        return StringUtils.parseLong((String) get(key), defaultValue);
    }

    public void setLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    public long getCreateTime() {
        // Returns -1 when createTime is missing, unlike getLastDownloadTime, which returns 0.
        return getLong(kCreateTime, -1);
    }

    public long getLastDownloadTime() {
        return getLong(kLastDownloadTime, 0);
    }

    public void addLong(String key, long delta) {
        // This is a read-modify-write counter in which a missing key counts as 0, so the first
        // addLong(k, 1) stores "1". HashMap is not synchronized, so concurrent calls can lose
        // updates.
        long tm = getLong(key, 0) + delta;
        setLong(key, tm);
    }

    //当前是否是APK
    public boolean isAPK() {
        String format = (String) get(kFileFormat);
        // The format is lowercased before comparison, so the check ignores case; a null format
        // gives false.
        return (format != null && "apk".equals(format.toLowerCase()));
    }


    //当前是否是SO
    public boolean isSO() {
        String format = (String) get(kFileFormat);
        return (format != null && "so".equals(format.toLowerCase()));
    }

    //当前格式是否是mp3
    public boolean isMP3() {
        String format = (String) get(kFileFormat);
        // mp3, m4a and aac all count as MP3 here.
        return (format != null && ("mp3".equals(format.toLowerCase()) || "m4a".equals(format.toLowerCase()) || "aac"
                .equals(format.toLowerCase())));
    }


    //当前格式是否是VID
    public boolean isVID() {
        String format = (String) get(kFileFormat);
        return (format != null && "vid".equals(format.toLowerCase()));
    }

    public String getDuration() {
        return (String) get(kDration);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    public void setByInfo(String fileInfo, String videoInfo) {
        // Copies selected fields from two separate JSON texts, each in its own try block so that a
        // bad fileInfo still lets videoInfo be read. For example, {"format":"mp4"} in fileInfo
        // sets @format to mp4. Values are read with getString and stored as text.
        try {
            JSONObject jsonObj = new JSONObject(fileInfo);
            for (String keyNew : kKeysFile) {
                String keyOld = keyNew.substring(1);
                if (jsonObj.has(keyOld))
                    put(keyNew, jsonObj.getString(keyOld));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(videoInfo);
            for (String keyNew : kKeysVideo) {
                String keyOld = keyNew.substring(1);
                if (jsonObj.has(keyOld))
                    put(keyNew, jsonObj.getString(keyOld));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAudioUrl() {
        return (String) get(kAudioUrl);
    }

    public boolean is1080P() {
        // True whenever an audio URL is stored, whatever its content.
        String audioUrl = getAudioUrl();
        if (audioUrl != null)
            return true;
        return false;
    }

    public boolean is2MP3() {
        // True only when the format is mp3 and the source format is m4a, both compared ignoring
        // case.
        String format = (String) get(kFileFormat);
        String src_format = (String) get(kFileSrcFormat);
        if (format != null && format.equalsIgnoreCase("mp3") && src_format != null
                && src_format.equalsIgnoreCase("m4a"))
            return true;
        return false;
    }

    public int getFileIndex() {
        // Returns -1 when @index is missing; the long value is narrowed to int.
        return (int)getLong(kFileIndex, -1);
    }

    // ////////////////////////////////////////////////////////////////////
    public String toJsonStringWithPrefix(String prefix) {
        // With a prefix, this keeps only the keys that start with it and removes the prefix, so
        // @url becomes url under prefix @. With a null prefix, every entry is exported unchanged.
        // Entries that fail to convert are printed and skipped.
        JSONObject jsonObj = new JSONObject();
        Set entrys = this.entrySet();
        for (Iterator it = entrys.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            try {
                if (prefix != null) {
                    // Keys are cast to String; a key of another type throws ClassCastException,
                    // which the catch below turns into a skipped entry.
                    String key = ((String) entry.getKey());
                    if (key.startsWith(prefix)) {
                        jsonObj.put(key.substring(prefix.length()), entry.getValue());
                    }
                } else
                    jsonObj.put((String) entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObj.toString();
    }

    public NameValueList toNameValueList(String... names) {
        // Copies only the named keys that have non-null values and keeps their original names.
        NameValueList ret = new NameValueList();
        for (String name : names) {
            String value = (String) get(name);
            if (value != null) {
                ret.setValue(name, value);
            }
        }
        return ret;
    }

    public void fromJSONString(String text) {
        // Merges into the current map rather than replacing it. Null text is ignored, and a parse
        // failure is printed and stops the merge; keys put before the failure stay in the map.
        if (text == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(text);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toJSONString() {
        return toJsonStringWithPrefix(null);
    }

    public String toVideoinfoJsonString() {
        return toJsonStringWithPrefix("#");
    }

    public String toFileInfoJsonString() {
        return toJsonStringWithPrefix("@");
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    ////////////  Paracelable ///////////////

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public VideoItem() {
        super();
    }

    public VideoItem(String text) {
        // Parses the text as JSON into the new map; null or unparseable text leaves the item
        // empty.
        fromJSONString(text);
    }

    public VideoItem(Parcel in) {
        // Must read exactly what writeToParcel writes: one JSON string that holds every map entry.
        fromJSONString(in.readString());
    }
    public VideoItem(JSONObject jsonObject) {
        super();
        // Copies every key of the object as a string value; a key whose value cannot be read is
        // printed and skipped.
        for (Iterator it = jsonObject.keys(); it.hasNext(); ) {
            String key = (String)it.next();
            try {
                put(key, jsonObject.getString(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //更新下载时间
    public void updateLastDownloadTime(){
        // Stores the current epoch milliseconds as text; getLastDownloadTime reads it back and
        // defaults to 0.
        setLong(kLastDownloadTime, System.currentTimeMillis());
    }


    public boolean isM3U8() {
        String format = (String) get(kFileFormat);
        return (format != null && format.equalsIgnoreCase("m3u8"));
    }

    public boolean isCC() {
        return (get(kCCUrl) != null);
    }


    public boolean isCanDownloadPlay() {
        // True when either is_hd or is_pd holds exactly the string true.
        if ("true".equals(get(kIsHD))) {
            return true;
        }
        if ("true".equals(get(kIsPlayOneDownload))) {
            return true;
        }
        return false;
    }

    // 用户删除, 过期原因
    public boolean isLikeExpired() {
        // The error-code checks read kAnaDownloadErrorCode, which defaults to 0, so an item with
        // no recorded error matches none of them.
        long errorCode = getErrorCode();
        if (errorCode == -9002 || errorCode == -9003) {
            return true;
        }
        return false;
    }

    //当前错误是否是Timeout
    public boolean isTimeOut() {
        long errorCode = getErrorCode();
        if (errorCode == -9001) {
            return true;
        }
        return false;
    }

    public boolean isFileChange() {
        long errorCode = getErrorCode();
        if (errorCode == -2061) {
            return true;
        }
        return false;
    }

    // 磁盘已满
    public boolean isDiskFull() {
        if (getErrorCode() == -9011) {
            return true;
        }
        return false;
    }

    public void addDownloadUseTime(long tm) {
        // Adds the elapsed time to totaltime and logs the new total at warning level.
        addLong(kAnaTotaltime, tm);
        Log.w("VideoItem", "kTotaltime=" + get(kAnaTotaltime));
    }

    public void addDownloadCount() {
        addLong(kAnaTotaltimes, 1);
        Log.w("VideoItem", "kTotaltimes=" + get(kAnaTotaltimes));
    }

    public void addManuallyCount() {
        addLong(kAnaManually, 1);
        Log.w("VideoItem", "kManually=" + get(kAnaManually));
    }

    public void addPalyTime(long tm) {
        addLong(kAnaPlaytime, tm);
    }

    public void addPalyCount() {
        addLong(kAnaPlaytimes, 1);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Serializes the whole map as one JSON string; plain fields such as mImageLoadedCount are
        // not written.
        out.writeString(toJSONString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
