/*
 * Builds and runs the share flows for app, file, movie and video content. The constructors fix the
 * content type and, optionally, a file path or a server key and title. The public entry points
 * then show a menu, ask the server for a link first, or go straight to a target. Direct targets
 * reach shareTo, which logs the choice, closes open menus through dismissDialogs and builds an
 * intent from shareUrl plus a short ref tag. File-based targets use getShareFile, which falls back
 * to this app's own installed package when no path is set.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.more.ShareWebviewActivity;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.AsyncTaskHelper;
import com.lanreza.eletube.utils.FileNameUtils;
import com.lanreza.eletube.utils.ImageOptions;
import com.lanreza.eletube.widgets.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the state for one share session. The context, referrer, shareTarget and shareUrl fields
 * are package-visible, so other classes in this package, such as the listeners and callbacks
 * created here, can read or change them between steps.
 */
public final class ShareHelper {

    /**
     * Base link for the first two constructors. shareTo appends tags such as "&ref=fb" after the
     * trailing '?', giving a link that ends in "?&ref=fb".
     */
    private final String downloadUrl = "http://www.app-share.example/player.apk?";
    private final String fallbackUrl = "http://www.app-share.example/player.apk?";
    /**
     * Starts at fallbackUrl. The first two constructors replace it with downloadUrl, while the
     * key-and-title constructor leaves the initializer value in place.
     */
    String shareUrl = fallbackUrl;
    Context context;
    private String contentType;
    private String shareKey;
    private String shareTitle;
    /**
     * Set by every public entry point before sharing, and sent as the "from" value of the
     * analytics event that shareTo logs.
     */
    String referrer;
    /**
     * Last chosen target. shareToWithReferrer stores it before a server request, and
     * shareDownloadedTask uses null here to mean "show the file menu instead".
     */
    ShareTarget shareTarget;
    /**
     * Bottom menu built by showShareDialog or showShareFileDialog. The side menu from
     * showShareWindow lives in shareWindow, and dismissDialogs closes both.
     */
    private Dialog shareDialog;
    private Dialog shareWindow;

    /**
     * Web-share prefix that expects a URL-encoded link appended directly after "u=".
     */
    private static String facebookShareUrl = "https://www.facebook.com/sharer/sharer.php?u=";
    private static String twitterShareUrl = "https://mobile.twitter.com/compose/tweet?status=";
    private static String defaultShareText = "Vid.Mate, Click to Get Premiere HD Movies and Trailers!";
    /**
     * The %s is filled with "movies" or "videos" by shareTo, depending on contentType.
     */
    private static String movieShareTextFormat = "Vid.Mate, Click to Get Premiere HD Movies and Trailers of your favorite %s!";

    /**
     * Looks up the installed package with flags 0 and returns the path of its package file from
     * applicationInfo.sourceDir. Any failure, such as an unknown package name, is printed and
     * yields null. getShareFile relies on that null to decide there is nothing to send.
     */
    private static String getApkPath(Context context, String packageName) {
        String apkPath = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName,
                    0);
            if (null != packInfo) {
                apkPath = packInfo.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkPath;
    }

    /**
     * Path of a single file or a whole directory to send. getShareFile fills it with this app's
     * package path when it is null or empty, and shareDownloadedTask points it at a directory.
     */
    private String filePath;

    /**
     * Used for content with no file or key. shareUrl becomes downloadUrl, and filePath stays null
     * until getShareFile resolves it.
     */
    public ShareHelper(Context context, String contentType) {
        this.context = context;
        this.contentType = contentType;
        this.shareUrl = downloadUrl;
    }

    /**
     * The given path may name a file or a directory. Only the Bluetooth route expands a directory
     * into its files; other routes pass the File as one stream.
     */
    public ShareHelper(Context context, String contentType, String filePath) {
        this.context = context;
        this.contentType = contentType;
        this.filePath = filePath;
        this.shareUrl = downloadUrl;
    }

    /**
     * Keeps the key sent as "skey" by requestShareInfo and the title that prefixes SMS, system and
     * app-specific share texts. shareUrl is not touched here.
     */
    public ShareHelper(Context context, String contentType, String shareKey, String shareTitle) {
        this.context = context;
        this.contentType = contentType;
        this.shareKey = shareKey;
        this.shareTitle = shareTitle;
    }

    /**
     * Only a dialog that is currently showing is dismissed and has its field cleared; a dialog
     * that is not showing keeps its reference. Exceptions from dismiss are printed and swallowed,
     * so the calling shareTo case continues to build its intent.
     */
    final void dismissDialogs() {
        try {
            if (this.shareDialog != null && this.shareDialog.isShowing()) {
                this.shareDialog.dismiss();
                this.shareDialog = null;
            }
            if (this.shareWindow != null && this.shareWindow.isShowing()) {
                this.shareWindow.dismiss();
                this.shareWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clickView may be null when called from shareWithReferrer or shareToWithReferrer. The view,
     * the cancellable spinner and this helper all go to ShareLinkCallback. skey is null when a
     * constructor without a key was used.
     */
    private void requestShareInfo(View clickView) {
        // The spinner is shown before execute, so it is visible for the whole request. Because it
        // is cancelable, the user can close it without the request itself being stopped here.
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Getting share info, Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
        ApiRequest req = new ApiRequest();
        String urlKey = "url_share_link";
        // Passed to ApiRequest.configure together with the config key; the unit is defined by
        // ApiRequest.
        int requestTimeOut = 8;
        req.configure(urlKey, requestTimeOut, new ShareLinkCallback(
                this, progressDialog, clickView));
        req.params.add("type", this.contentType);
        // May be null when the helper was built with one of the first two constructors.
        req.params.add("skey", this.shareKey);
        req.execute();
    }

    /**
     * Static, so callers need no ShareHelper. tipType 0 shows the "downloading" texts and the "I
     * Got it" button; any other value shows the "completed" texts. A null task shows nothing.
     */
    public static void showShareTipDialog(Activity context, VideoTask task, int tipType) {
        if (task == null) return;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View shareTipView = inflater.inflate(R.layout.share_tip_dialog, null);

        final Dialog shareTipDialog = new Dialog(context, R.style.DialogTransparentStyle);
        shareTipDialog.setCancelable(true);
        shareTipDialog.setCanceledOnTouchOutside(true);
        shareTipDialog.setContentView(shareTipView);

        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Uses the shorter screen side so the width fits in either orientation. For example,
        // 720x1280 gives min 720 and a dialog width of (int)(720*0.9) = 648.
        int min = outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.heightPixels : outMetrics.widthPixels;
        WindowManager.LayoutParams params =
                shareTipDialog.getWindow().getAttributes();
        // The width is written into the window's current attribute object before show.
        params.width = (int) (min * 0.9);

        String dtitle;
        String dmsg;

        if (tipType == 0) {
            dtitle = task.video.getTitle() + " is downloading...";
            dmsg = "You can share this movie with friends without data traffic after downloaded.";
        } else {
            dtitle = task.video.getTitle() + " is completed.";
            dmsg = "Now you can share this movie with friends without data traffic.";
        }

        ((TextView) shareTipDialog.findViewById(R.id.dtitle)).setText(dtitle);
        ((TextView) shareTipDialog.findViewById(R.id.dmsg)).setText(dmsg);


        ImageView ivImage = ((ImageView) shareTipDialog.findViewById(R.id.iv_image));

        // Loads the thumbnail asynchronously, with image_default_movie as the placeholder or
        // fallback image from ImageOptions.
        ImageLoader.getInstance().displayImage(task.video.getThumUrl(), ivImage, ImageOptions.getOptions(R.drawable.image_default_movie));


        final Button btnCancel = (Button) shareTipView.findViewById(R.id.btnLeft);
        btnCancel.setText("Close");
        btnCancel.setOnClickListener(new DismissDialogClickListener(shareTipDialog));

        final Button btnOK = (Button) shareTipView.findViewById(R.id.btnRight);
        btnOK.setText(tipType == 0 ? "I Got it" : "Offline share new");
        // Receives the dialog, tipType, task and activity so the click handling can depend on
        // whether the download is still running.
        btnOK.setOnClickListener(new OpenVideoFileClickListener(shareTipDialog, tipType, task, context));

        shareTipDialog.show();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to dirPath/fileName.jpg, replacing any existing
     * file of that name. Any I/O error is printed and swallowed, so callers get no signal of
     * failure.
     */
    static void saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        try {
            File file = new File(dirPath, fileName + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving runs in SaveThumbnailTask through AsyncTaskHelper so disk I/O stays off the UI thread.
     */
    static void saveThumbnailInBackground(ShareHelper helper, Bitmap bitmap, String dirPath, String fileName, String suffix) {
        // The empty String array is only the varargs argument that the task execution expects.
        AsyncTaskHelper.executeAsyncTask(new SaveThumbnailTask(helper, dirPath, fileName, bitmap, suffix), new String[0]);
    }

    static void addDownloadTask(ShareHelper helper, String title, String url, String thumbUrl) {
        // A null result from createTask is treated as the URL already being queued.
        if (DownloadClient.getInstance().createTask(url, title, thumbUrl, "share", "") == null) {
            // Here the app-wide context is used for the toast, while the success branch uses the
            // helper's own context.
            Toast.makeText(BaseApplication.getAppContext(), "Task exist", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(helper.context, R.string.download_add, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the bottom share menu. Each button gets a listener holding this helper, and the
     * dialog is stored in shareDialog so dismissDialogs can close it later.
     */
    final void showShareDialog() {
        this.shareDialog = new Dialog(this.context, R.style.DialogTransparentStyle);
        this.shareDialog.setContentView(R.layout.share_dialog);

        ImageButton shareClose = (ImageButton) this.shareDialog.findViewById(R.id.shareClose);
        shareClose.setOnClickListener(new CloseClickListener(this));

        this.shareDialog.findViewById(R.id.shareFacebook).setOnClickListener(new ShareFacebookClickListener(this));
        this.shareDialog.findViewById(R.id.shareWhatsapp).setOnClickListener(new ShareWhatsAppClickListener(this));
        this.shareDialog.findViewById(R.id.shareTwitter).setOnClickListener(new ShareTwitterClickListener(this));
        this.shareDialog.findViewById(R.id.shareSMS).setOnClickListener(new ShareSmsMenuClickListener(this));
        this.shareDialog.findViewById(R.id.shareCopyURL).setOnClickListener(new ShareCopyUrlMenuClickListener(this));
        this.shareDialog.findViewById(R.id.shareShareit).setOnClickListener(new ShareShareitMenuClickListener(this));
        this.shareDialog.findViewById(R.id.shareZapya).setOnClickListener(new ShareZapyaMenuClickListener(this));
        this.shareDialog.findViewById(R.id.shareMore).setOnClickListener(new ShareSystemMenuClickListener(this));

        this.shareDialog.setCancelable(true);

        Window dialogWindow = this.shareDialog.getWindow();

        // Optional pixel width from the app config. A missing or empty value keeps the style's
        // default width.
        String w = AppConfig.getSetting("w");

        if (w != null && !w.equals("")) {
            try {
                // A non-numeric value throws here and is caught, leaving the default width. A
                // numeric value such as "600" sets the width to 600 pixels.
                Integer width = Integer.valueOf(w);
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.width = width;
                dialogWindow.setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The animation and bottom gravity are set after the optional width and before show, so
        // they apply on first display.
        dialogWindow.setWindowAnimations(R.style.DialogShareStyle);
        dialogWindow.setGravity(Gravity.BOTTOM);
        this.shareDialog.show();
    }

    /**
     * App and file content need no server data, so the bottom menu opens at once using the URL set
     * at construction. Every other content type first calls requestShareInfo with no view.
     */
    public final void shareWithReferrer(String referrer) {
        this.referrer = referrer;
        // contentType is compared to the enum's string form, so it must not be null; a null here
        // would throw.
        if (this.contentType.equals(ContentType.app.toString())
                || this.contentType.equals(ContentType.file.toString())) {
            showShareDialog();
        } else {
            requestShareInfo(null);
        }
    }

    /**
     * Builds the side share menu. It casts context to Activity to read the display size, so it
     * fails for a non-Activity context; shareFromView catches that failure.
     */
    final void showShareWindow() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        final View windowView = inflater.inflate(R.layout.share_window, null);

        // Stored in shareWindow, not shareDialog, so both menus can be open and dismissDialogs
        // still closes each one.
        this.shareWindow = new Dialog(this.context, R.style.DialogPlayerStyle);
        this.shareWindow.setCancelable(true);
        this.shareWindow.setCanceledOnTouchOutside(true);
        this.shareWindow.setContentView(windowView);

        windowView.findViewById(R.id.shareFacebook).setOnClickListener(new FacebookClickListener(this));
        windowView.findViewById(R.id.shareWhatsapp).setOnClickListener(new WhatsAppClickListener(this));
        windowView.findViewById(R.id.shareTwitter).setOnClickListener(new TwitterClickListener(this));
        windowView.findViewById(R.id.shareSMS).setOnClickListener(new ShareSmsClickListener(this));
        windowView.findViewById(R.id.shareCopyURL).setOnClickListener(new ShareCopyUrlClickListener(this));
        windowView.findViewById(R.id.shareShareit).setOnClickListener(new ShareShareitClickListener(this));
        windowView.findViewById(R.id.shareZapya).setOnClickListener(new ShareZapyaClickListener(this));
        windowView.findViewById(R.id.shareMore).setOnClickListener(new ShareSystemClickListener(this));

        Window dialogWindow = this.shareWindow.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        // One third of the screen width, with 180 pixels used on narrow screens. For example, 1080
        // px gives 360, while 320 px gives 180 instead of 106.
        p.width = displayMetrics.widthPixels / 3;
        if (displayMetrics.widthPixels <= 320) {
            p.width = 180;
        }
        dialogWindow.setGravity(Gravity.RIGHT);
        this.shareWindow.show();
    }

    /**
     * Same split as shareWithReferrer, but app and file content get the side window. Other types
     * pass clickView into the server request.
     */
    public final void shareFromView(String referrer, View clickView) {
        this.referrer = referrer;
        if (this.contentType.equals(ContentType.app.toString())
                || this.contentType.equals(ContentType.file.toString())) {
            // Any exception while building or showing the window is printed and ignored, so no
            // menu appears and nothing is thrown to the caller.
            try {
                showShareWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestShareInfo(clickView);
        }
    }

    /**
     * Returns the file or directory at filePath only if it exists, otherwise null. When filePath
     * is null or empty, it first stores this app's own package path, so later calls reuse that
     * path.
     */
    private File getShareFile() {
        if (this.filePath == null || this.filePath.equals("")) {
            this.filePath = getApkPath(this.context, this.context.getPackageName());
        }

        File file = null;

        // Still checked because getApkPath returns null when the lookup fails.
        if (this.filePath != null && !"".equals(this.filePath)) {
            file = new File(this.filePath);
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }

    /**
     * Static bridge so code holding only a helper reference can trigger the instance shareTo.
     */
    static void shareTo(ShareHelper helper, ShareTarget shareTarget) {
        helper.shareTo(shareTarget);
    }

    /**
     * shareTarget must be non-null: it is logged through toString before the switch. Every case
     * except system calls dismissDialogs first; system does so inside its try. Text routes append
     * a per-platform ref tag to shareUrl, while the file routes send the file from getShareFile
     * when one exists.
     */
    void shareTo(ShareTarget shareTarget) {
        this.shareTarget = shareTarget;
        String shareUrl;

        // Logged once for every call, including targets that reach the default case and do
        // nothing.
        Analytics.getInstance().log("share", "type", this.contentType, "Platform", shareTarget.toString(), "from", this.referrer);
        switch (this.shareTarget) {
            case Facebook:
                dismissDialogs();
                // The local shareUrl shadows the field. Only this call's copy gets the tag, and
                // the field stays unchanged for later shares.
                shareUrl = this.shareUrl + "&ref=fb";
                if (this.contentType.equals(ContentType.app.toString())) {
                    // Only app content gets a millisecond timestamp, e.g.
                    // "...&ref=fb&time=1700000000000", so each shared app link differs.
                    shareUrl += "&time=" + (new Date()).getTime();
                }
                // When the Facebook app is installed, a text intent is sent to it. Otherwise the
                // sharer page opens inside ShareWebviewActivity via its "url" extra.
                if (AppUtils.isPackageInstalled(this.context, "com.facebook.katana")) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.setPackage("com.facebook.katana");
                        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        this.context.startActivity(Intent.createChooser(intent, "Share to Facebook"));
                    } catch (Exception e) {
                        Toast.makeText(this.context, "Share fail", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    Analytics.getInstance().log("share_facebook", "type", "app");
                } else {
                    // The whole tagged link is encoded, so its '&' and '?' survive as part of the
                    // u parameter.
                    String newUrl = facebookShareUrl + URLEncoder.encode(shareUrl);
                    Intent newIntent = new Intent(this.context,
                            ShareWebviewActivity.class);
                    newIntent.putExtra("url", newUrl);
                    this.context.startActivity(newIntent);
                    Analytics.getInstance().log("share_facebook", "type", "webview");
                }
                break;
            case WhatsApp:
                dismissDialogs();
                shareUrl = this.shareUrl + "&ref=wa";
                // shareTextToApp appends the title and default text after the link and returns
                // false when WhatsApp is not installed. Only the analytics label changes between
                // the two branches.
                if (shareTextToApp(this.context, shareUrl, "com.whatsapp")) {
                    dismissDialogs();
                    Analytics.getInstance().log("share_whatsapp", "type", "success");
                } else {
                    Analytics.getInstance().log("share_whatsapp", "type", "fail");
                }
                break;
            case Twitter:
                dismissDialogs();
                shareUrl = this.shareUrl + "&ref=tw";
                // Stays empty for file content, so the tweet is just a space plus the link.
                String shareText = "";
                if (this.contentType.equals(ContentType.app.toString())) {
                    shareText = defaultShareText;
                } else if (this.contentType.equals(ContentType.movie.toString())) {
                    // Yields the movie format text with "movies" inserted in place of %s.
                    shareText = String.format(movieShareTextFormat, "movies");
                } else if (this.contentType.equals(ContentType.video.toString())) {
                    shareText = String.format(movieShareTextFormat, "videos");
                }
                if (AppUtils.isPackageInstalled(this.context, "com.twitter.android")) {
                    try {
                        String shareStr = shareText + " " + shareUrl;
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.setPackage("com.twitter.android");
                        intent.putExtra(Intent.EXTRA_TEXT, shareStr);
                        this.context.startActivity(Intent.createChooser(intent, "Share to Twitter"));
                    } catch (Exception e) {
                        Toast.makeText(this.context, "Share fail", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    Analytics.getInstance().log("share_twitter", "type", "app");
                } else {
                    // Only the link is encoded here; the share text is appended to the status
                    // parameter as-is.
                    String newUrl = shareText + " " + URLEncoder.encode(shareUrl);
                    newUrl = twitterShareUrl + newUrl;
                    Intent newIntent = new Intent(this.context,
                            ShareWebviewActivity.class);
                    newIntent.putExtra("url", newUrl);
                    this.context.startActivity(newIntent);
                    Analytics.getInstance().log("share_twitter", "type", "webview");
                }
                break;
            case SMS:
                dismissDialogs();
                shareUrl = this.shareUrl + "&ref=ms";
                // The added space and the separator in the body give two spaces between link and
                // text. For example, "U&ref=ms" with title "T" becomes "U&ref=ms  T | " followed
                // by the default text.
                shareUrl = shareUrl + " ";
                shareText = defaultShareText;
                if (this.shareTitle != null && !this.shareTitle.equals("")) {
                    shareText = this.shareTitle + " | " + shareText;
                }
                try {
                    Uri uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    // The empty "smsto:" recipient opens an SMS composer with only the body filled
                    // in.
                    intent.putExtra("sms_body", shareUrl + " " + shareText);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Share fail",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case CopyURL:
                dismissDialogs();
                try {
                    // The clipboard gets the tagged link only, with no title or share text.
                    shareUrl = this.shareUrl + "&ref=cu";
                    ClipboardManager clipboard = (ClipboardManager) this.context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(shareUrl);
                    Toast.makeText(this.context, "URL Copied", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Uses the system chooser rather than a fixed package. For file content, an existing
            // file is sent as a stream; if none exists, or for other types, a text share is sent
            // instead.
            case system:
                try {
                    dismissDialogs();

                    boolean sent = false;

                    // For file content, getShareFile may fall back to this app's package file, so
                    // a helper without a path shares the installed app itself.
                    if (this.contentType.equals(ContentType.file.toString())) {
                        File file = getShareFile();
                        if (file != null && file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            intent.setType("*/*");
                            context.startActivity(Intent.createChooser(intent, "Share File"));
                            sent = true;
                        }
                    }
                    if (!sent) {
                        String systemShareText = "";
                        if (this.contentType.equals(ContentType.app.toString())) {
                            systemShareText = defaultShareText;
                        } else if (this.contentType.equals(ContentType.movie.toString())) {
                            systemShareText = String.format(movieShareTextFormat, "movies");
                        } else if (this.contentType.equals(ContentType.video.toString())) {
                            systemShareText = String.format(movieShareTextFormat, "videos");
                        }
                        if (this.shareTitle != null && !this.shareTitle.equals("")) {
                            systemShareText = this.shareTitle + " | " + systemShareText;
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // This route uses the field shareUrl with no ref tag, followed by the
                        // title and type-specific text.
                        intent.putExtra(Intent.EXTRA_TEXT, this.shareUrl + " " + systemShareText);
                        context.startActivity(Intent.createChooser(intent, "Choose to share"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Zapya:
                dismissDialogs();
                File zapyaFile;
                // These transfer cases prefer sending the file. When no file resolves, they send
                // the tagged link as text. The analytics labels "fsuccess" and "ffail" follow the
                // result of shareFileToApp, which reflects only whether the app is installed.
                if ((zapyaFile = getShareFile()) != null && zapyaFile.exists()) {
                    boolean sentToZapya = shareFileToApp(this.context, zapyaFile, "com.dewmobile.kuaiya.play", null);
                    if (sentToZapya) {
                        Analytics.getInstance().log("share_zapya", "type", "fsuccess");
                    } else {
                        Analytics.getInstance().log("share_zapya", "type", "ffail");
                    }
                } else {
                    // Reached only when getShareFile returns null, for example when filePath names
                    // a missing file.
                    shareUrl = this.shareUrl + "&ref=zy";
                    if (shareTextToApp(this.context, shareUrl, "com.dewmobile.kuaiya.play")) {
                        dismissDialogs();
                        Analytics.getInstance().log("share_zapya", "type", "success");
                    } else {
                        Analytics.getInstance().log("share_zapya", "type", "fail");
                    }
                }
                break;
            case Xender:
                dismissDialogs();
                File xenderFile;
                if ((xenderFile = getShareFile()) != null && xenderFile.exists()) {
                    boolean sentToXender = shareFileToApp(this.context, xenderFile, "cn.xender", null);
                    if (sentToXender) {
                        Analytics.getInstance().log("share_xender", "type", "fsuccess");
                    } else {
                        Analytics.getInstance().log("share_xender", "type", "ffail");
                    }
                } else {
                    shareUrl = this.shareUrl + "&ref=xd";
                    if (shareTextToApp(this.context, shareUrl, "cn.xender")) {
                        dismissDialogs();
                        Analytics.getInstance().log("share_xender", "type", "success");
                    } else {
                        Analytics.getInstance().log("share_xender", "type", "fail");
                    }
                }
                break;
            case Shareit:
                dismissDialogs();
                File shareitFile;
                if ((shareitFile = getShareFile()) != null && shareitFile.exists()) {
                    // Only this case passes an extra query string, which shareFileToApp appends to
                    // the store link if the app must be installed.
                    boolean sentToShareit = shareFileToApp(this.context, shareitFile, "com.lenovo.anyshare.gps", "referrer=utm_source%3DVIDMATE");
                    if (sentToShareit) {
                        Analytics.getInstance().log("share_shareit", "type", "fsuccess");
                    } else {
                        Analytics.getInstance().log("share_shareit", "type", "ffail");
                    }
                } else {
                    shareUrl = this.shareUrl + "&ref=si";
                    if (shareTextToApp(this.context, shareUrl, "com.lenovo.anyshare.gps")) {
                        dismissDialogs();
                        Analytics.getInstance().log("share_shareit", "type", "success");
                    } else {
                        Analytics.getInstance().log("share_shareit", "type", "fail");
                    }
                }
                break;
            case BlueTooth:
                dismissDialogs();
                boolean sentViaBluetooth = false;
                File bluetoothFile;
                // Unlike the other transfer cases, Bluetooth has no text fallback, so nothing is
                // sent when no file resolves.
                if ((bluetoothFile = getShareFile()) != null && bluetoothFile.exists()) {
                    sentViaBluetooth = shareFilesViaBluetooth(this.context, bluetoothFile);
                    if (sentViaBluetooth) {
                        Analytics.getInstance().log("share_bluetooth", "type", "fsuccess");
                    } else {
                        Analytics.getInstance().log("share_bluetooth", "type", "ffail");
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Sends one file, or every plain file directly inside a directory (subdirectories are
     * skipped), as a multi-stream intent aimed at the Bluetooth package. It returns true once the
     * chooser is started and false after any exception, which also shows a "Share fail" toast.
     */
    private static boolean shareFilesViaBluetooth(Context context, File file) {
        boolean sent = false;
        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            if (file.isFile()) {
                uris.add(Uri.fromFile(file));
            } else {
                for (File f : file.listFiles()) {
                    if (f.isFile())
                        uris.add(Uri.fromFile(f));
                }
            }
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.setPackage("com.android.bluetooth");
            // Resolves which activities accept this intent, to check whether the stock Bluetooth
            // package can handle it.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            // Fall back to the MediaTek Bluetooth package when the stock one is missing
            if (list == null || list.size() <= 0) {
                intent.setPackage("com.mediatek.bluetooth");
            }
            // The list is passed as an ArrayList<Uri>, the type ACTION_SEND_MULTIPLE reads from
            // EXTRA_STREAM.
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(intent, "Share File"));
            sent = true;
        } catch (Exception e) {
            Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return sent;
    }

    /**
     * Copies the invoke.html asset into parentDir under a name built from the title, e.g. title
     * "X" gives "Click Me to Play X.html". It returns that file, or null on any failure. An
     * existing file of the same name is overwritten.
     */
    static File writeInvokeHtml(Context context, String parentDir, String title) {
        File file = null;
        try {
            // The File wrapper only turns the name into a relative path for AssetManager.open.
            InputStream inputStream = context.getAssets().open(new File("invoke.html").getPath());
            file = new File(parentDir, "Click Me to Play " + title + ".html");
            OutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount;
            // A result of -1 ends the copy. Positive counts write that many bytes from the buffer.
            while ((byteCount = inputStream.read(buffer)) != -1) {
                // A zero-length read falls back to reading a single byte. A negative result there
                // ends the copy; otherwise that one byte is written and the loop continues.
                if (byteCount == 0) {
                    if ((byteCount = inputStream.read()) < 0) {
                        break;
                    }
                    outputStream.write(byteCount);
                } else {
                    outputStream.write(buffer, 0, byteCount);
                }
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Even if the output file was partly written, the caller sees null and must treat the
            // write as failed.
            file = null;
        }
        return file;
    }

    /**
     * Lets a caller skip the menus. App and file content go straight to shareTo, while other types
     * store the target and then start the server request with no view.
     */
    public final void shareToWithReferrer(String referrer, ShareTarget shareTarget) {
        this.referrer = referrer;
        this.shareTarget = shareTarget;
        if (this.contentType.equals(ContentType.app.toString())
                || this.contentType.equals(ContentType.file.toString())) {
            shareTo(this.shareTarget);
        } else {
            requestShareInfo(null);
        }
    }

    /**
     * File-only menu offering four direct-transfer options. It uses the same shareDialog field and
     * width setting as showShareDialog, so dismissDialogs closes it too.
     */
    public final void showShareFileDialog(String from) {
        this.referrer = from;
        this.shareDialog = new Dialog(this.context, R.style.DialogTransparentStyle);
        this.shareDialog.setContentView(R.layout.share_file_dialog);

        ImageButton shareClose = (ImageButton) this.shareDialog.findViewById(R.id.shareClose);
        // The close button uses DoneClickListener here rather than the CloseClickListener of the
        // other bottom menu.
        shareClose.setOnClickListener(new DoneClickListener(this));

        this.shareDialog.findViewById(R.id.shareShareit).setOnClickListener(new ShareitClickListener(this));
        this.shareDialog.findViewById(R.id.shareZapya).setOnClickListener(new ZapyaClickListener(this));
        this.shareDialog.findViewById(R.id.shareXender).setOnClickListener(new XenderClickListener(this));
        this.shareDialog.findViewById(R.id.shareBluetooth).setOnClickListener(new BluetoothClickListener(this));

        this.shareDialog.setCancelable(true);

        Window dialogWindow = this.shareDialog.getWindow();

        String w = AppConfig.getSetting("w");

        if (w != null && !w.equals("")) {
            try {
                Integer width = Integer.valueOf(w);
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.width = width;
                dialogWindow.setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialogWindow.setWindowAnimations(R.style.DialogShareStyle);
        dialogWindow.setGravity(Gravity.BOTTOM);
        this.shareDialog.show();
    }

    /**
     * Returns true only when the package is installed, and that is also when the chooser is
     * started. If startActivity throws, a toast appears but true is still returned. When the app
     * is missing, an install prompt or store page is opened and false is returned.
     */
    private boolean shareFileToApp(Context context, File file, String packageName, String referrer) {
        boolean installed = AppUtils.isPackageInstalled(context, packageName);
        if (installed) {
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("*/*");
                intent.setPackage(packageName);
                context.startActivity(Intent.createChooser(intent, "Share File"));
            } catch (Exception e) {
                Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            // Play Store builds open the market page; others offer a download dialog
            boolean isPlayBuild = "com.lanreza.eletube.app.gp".equals(AppConfig.getSetting("appid"));
            // Outside the Play Store build, or when the store app is absent, the user gets a
            // confirm dialog whose right button is handled by ShareAppClickListener. Otherwise the
            // store listing opens directly.
            if (!isPlayBuild || !AppUtils.isGooglePlayInstalled(context)) {
                String appName = "App";
                if (packageName.equals("com.lenovo.anyshare.gps"))
                    appName = "SHAREit";
                else if (packageName.equals("cn.xender"))
                    appName = "Xender";
                // Casts context to Activity, so this branch needs an Activity context.
                ConfirmDialog cd = new ConfirmDialog((Activity) this.context, appName + " is not installed. Please install it first!");
                cd.setLeftButton("Cancel", new DialogDismissClickListener(this, cd));
                cd.setRightButton("Free download", new ShareAppClickListener(this, cd, packageName));
                cd.show();
            } else {
                try {
                    final Intent it = new Intent(Intent.ACTION_VIEW);
                    String url = "market://details?id=" + packageName;
                    if (referrer != null && !referrer.equals("")) {
                        url += "&" + referrer;
                    }
                    it.setData(Uri.parse(url));
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setPackage("com.android.vending");
                    context.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both branches of the not-installed path report false, whatever the store or dialog
            // does.
            installed = false;
        }
        return installed;
    }

    /**
     * Sends the given link followed by " title | default text", or just the default text when
     * there is no title. It returns false with a toast when the package is not installed. For
     * example, "U&ref=wa" with title "T" sends "U&ref=wa T | " followed by the default text.
     */
    private boolean shareTextToApp(Context context, String shareText, String packageName) {
        boolean installed = AppUtils.isPackageInstalled(context, packageName);
        String defaultText = defaultShareText;
        if (this.shareTitle != null && !this.shareTitle.equals("")) {
            defaultText = this.shareTitle + " | " + defaultText;
        }
        if (installed) {
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(packageName);
                // Exceptions from startActivity show a toast but still return true, because
                // installed stays true.
                intent.putExtra(Intent.EXTRA_TEXT, shareText + " " + defaultText);
                context.startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception e) {
                Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "Sorry, you have not installed this App", Toast.LENGTH_SHORT).show();
            installed = false;
        }
        return installed;
    }

    /**
     * Moves a downloaded video into a folder named from a hash of its file name, then shares that
     * folder. When the file is already in such a folder, the folder is shared at once, through
     * shareTo or the file menu. A missing path or missing file does nothing.
     */
    public final void shareDownloadedTask(VideoTask task, String from, ShareTarget shareTarget) {
        this.referrer = from;
        this.shareTarget = shareTarget;
        String origFilePath = task.filePath;
        if (origFilePath != null && !"".equals(origFilePath)) {
            File origFile = new File(origFilePath);
            if (origFile.exists()) {
                // The hash is computed from the file name only, so two downloads with the same
                // name map to the same folder name.
                String md5 = FileNameUtils.getFileHash(origFile.getName());
                String parentDir = origFile.getParentFile().getName();
                final String newDir = "Vid_Mate_" + md5;

                // Equal names mean an earlier call already moved the file. For example, a file
                // already in ".../Vid_Mate_<hash>/" is shared from there without moving again.
                if (newDir == null || parentDir == null || newDir.equals(parentDir)) {
                    //共享downloaded 目录
                    filePath = origFile.getParentFile().getAbsolutePath();
                    // A null target, as the shareDownloadedTask parameter, opens the four-option
                    // file menu instead of sharing directly.
                    if (this.shareTarget != null) {
                        shareTo(this.shareTarget);
                    } else {
                        showShareFileDialog(this.referrer);
                    }
                } else {
                    // The new folder sits beside the file, e.g. ".../Downloads/a.mp4" moves to
                    // ".../Downloads/Vid_Mate_<hash>/a.mp4".
                    File targetDir = new File(origFile.getParentFile() + File.separator + newDir);
                    if (!targetDir.exists()) {
                        targetDir.mkdir();
                    }
                    File targetFile = new File(targetDir + File.separator + origFile.getName());
                    // task.filePath is updated to the new location whatever renameTo returns, and
                    // the task is then handed back to DownloadClient.startTask.
                    origFile.renameTo(targetFile);
                    task.filePath = targetFile.getAbsolutePath();
                    DownloadClient.getInstance().startTask(task);
                    filePath = targetDir.getAbsolutePath();

                    final String finalFilePath = targetDir.getAbsolutePath();

                    // The thumbnail is cached on disk only and decoded as RGB_565, with EXIF
                    // orientation applied.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true).cacheInMemory(false)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();

                    // Loading is asynchronous. ThumbnailLoadingListener receives the folder, the
                    // hash and the task, and this method returns before the image arrives, without
                    // sharing anything itself on this path.
                    ImageLoader.getInstance().loadImage(task.video
                                    .getThumUrl(), options,
                            new ThumbnailLoadingListener(this, finalFilePath,
                                    md5, task));
                }
            }
        }
    }

}
