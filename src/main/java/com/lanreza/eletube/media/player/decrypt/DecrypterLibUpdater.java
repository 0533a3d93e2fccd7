/*
 * Fetches a newer decrypter native library when a remotely supplied version value is newer than
 * the one recorded in settings. checkUpdate builds the download URL and target path, then hands a
 * DownloadTask to DownloadManager along with a SoDownloadCallback. That callback records the
 * version and clears the downloader field when the download ends. The shared downloader field is
 * what stops a second download from starting while one is still running. getSoPath yields the same
 * file path that checkUpdate writes to, and NativeDecrypter loads the library from it.
 */
package com.lanreza.eletube.media.player.decrypt;

import com.UCMobile.Apollo.Apollo;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.net.DownloadManager;
import com.lanreza.eletube.net.DownloadTask;
import com.lanreza.eletube.share.DomainMapper;
import com.lanreza.eletube.utils.AppPaths;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.TimeUtils;

import java.io.File;
import java.util.UUID;

public class DecrypterLibUpdater {
    private static DecrypterLibUpdater instance = null;
    DownloadTask downloader = null;

    private DecrypterLibUpdater() {
    }

    /**
     * Created lazily on first call, with a locked second check so that concurrent first calls
     * build only one instance.
     */
    public static DecrypterLibUpdater getInstance() {
        if(instance == null) {
            synchronized (DecrypterLibUpdater.class) {
                if (instance == null) {
                    instance = new DecrypterLibUpdater();
                }
            }
        }

        return instance;
    }

    /**
     * Builds the data-dir path applibs/libdecrypter.so; checkUpdate assembles the identical path
     * inline, so both must change together.
     */
    public static String getSoPath() {
        android.content.Context context = BaseApplication.getAppContext();
        StringBuilder builder = new StringBuilder();
        builder.append(AppPaths.getDataDir(context)).append("applibs").append(File.separator).append("libdecrypter.so");
        return builder.toString();
    }

    public final void checkUpdate(String cloudctrlValue) {
        if(cloudctrlValue != null && !cloudctrlValue.equals("")) {
            // The value gains three trailing zeros and is then compared as a string, character by
            // character, with the stored setting. For example, 12 becomes 12000, which is greater
            // than a stored 11000, so a download starts.
            String version = cloudctrlValue + "000";
            String currSoTime = AppConfig.getSetting("decrypt_so_time");
            // When TimeUtils.isEmpty reports no stored value, any input counts as newer; an equal
            // or smaller value stops here.
            if(TimeUtils.isEmpty(currSoTime) || version.compareTo(currSoTime) > 0) {
                // Skips when offline or while an earlier download is still running; the callback
                // sets downloader back to null when that download finishes.
                if(AppUtils.isNetworkAvailable(BaseApplication.getAppContext()) && (this.downloader == null || !this.downloader.isDownloading())) {
                    int apolloType = Apollo.getApolloType();
                    // A reported Apollo type of -1 is replaced by 60, and the result becomes a
                    // path segment of the URL.
                    int libType = apolloType == -1?60:apolloType;

                    StringBuilder urlBuilder = new StringBuilder();
                    String downloadSoUrl = AppConfig.getSetting("url_downloadso");
                    // The path is the domain-mapped base URL, the library type and the file name,
                    // and the random UUID query makes every request URL differ.
                    urlBuilder.append(DomainMapper.replaceDomains(downloadSoUrl)).append(File.separator).append(libType).append(File.separator).append("libdecrypter.so").append("?").append(UUID.randomUUID().toString());
                    String url = urlBuilder.toString();
                    android.content.Context context = BaseApplication.getAppContext();
                    StringBuilder builder = new StringBuilder();
                    builder.append(AppPaths.getDataDir(context)).append("applibs").append(File.separator).append("libdecrypter.so");
                    String soPath = builder.toString();

                    // Creates the applibs directory first so the download has a place to write;
                    // mkdirs leaves an existing directory alone.
                    File libDir = new File(AppPaths.getDataDir(context) +  "applibs");
                    libDir.mkdirs();
                    android.util.Log.i("SimpleDownload", "start download so url:" + url + ",filePath:" + soPath);
                    // The callback carries the padded version so that only a successful download
                    // records it.
                    this.downloader = new DownloadTask(url, soPath, new SoDownloadCallback(this, version));
                    this.downloader.addHeader("Accept", "image/png, image/x-png, application/pdf, application/x-pdf, image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                    this.downloader.addHeader("Accept-Language", "en-GB");
                    this.downloader.addHeader("Charset", "UTF-8");
                    this.downloader.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                    this.downloader.addHeader("Connection", "Keep-Alive");
                    DownloadManager.getInstance().submit(this.downloader);
                }

            }
        }
    }
}
