/*
 * Finds where downloads can be stored, reports free and total space, and shows the dialogs that
 * let the user pick or switch the download location. The chosen location lives in the gPathDonload
 * setting of AppConfig: the dialogs read it to mark the current choice, and this package's click
 * listeners write it. Both download paths are built the same way, a storage root plus the same
 * suffix, so a stored value is matched by plain string equality. Space figures come from StatFs
 * and fall back to 0 when a path cannot be queried.
 */
package com.lanreza.eletube.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public final class StorageUtils {
    /**
     * Both suffixes begin and end with the separator, so they append directly to a root, e.g.
     * /storage/emulated/0 gives /storage/emulated/0/Vid_Mate/download/.
     */
    private static final String appDirSuffix = File.separator + "Vid_Mate" + File.separator;
    private static final String downloadDirSuffix = appDirSuffix + "download" + File.separator;

    /**
     * Returns the bytes free for the app on the filesystem holding path, or 0 on any failure such
     * as a missing path.
     */
    public static long getAvailableSize(String path){
        long size = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            // Both factors are long, so the product cannot overflow int: 4096-byte blocks times
            // 1,000,000 blocks gives 4,096,000,000.
            size = availableBlocks * blockSize;
        } catch (Exception e) {
            //ignored, size stays 0
        }
        return size;
    }
    /**
     * Converts bytes to gibibytes with two decimals, e.g. 1,610,612,736 gives 1.50 and 0 gives
     * 0.00; callers append the G unit.
     */
    private static String formatSize(long size){
        DecimalFormat df = new DecimalFormat("##0.00");
        return  df.format(size / 1024.0 / 1024.0 / 1024.0);
    }
    /**
     * Shows the custom dialog offered when storage runs full. It lists free space for phone
     * storage and SD card, marks the current one with an icon, and both buttons end by calling
     * listener.onConfirmed.
     */
    public static void showChangeSdcardDialog(Context context, ConfirmListener listener){
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_change_sdcard, null);
        Dialog dialog = new Dialog(context, R.style.DialogTransparentStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        // The width is 90% of the w setting, e.g. 1080 gives 972; parseInt throws if that setting
        // is not a whole number.
        double dw = Integer.parseInt(AppConfig.getSetting("w")) * 0.9;
        dialog.getWindow().getAttributes().width = (int)(dw);

        //internal
        TextView internalFreeText = (TextView)layout.findViewById(R.id.tvStorage1);
        internalFreeText.setText(formatSize(getExternalFreeSpace())+"G");
        //external
        TextView externalFreeText = (TextView)layout.findViewById(R.id.tvStorage2);
        String sdcardPath = getSdcardDownloadPath();
        externalFreeText.setText(formatSize(getAvailableSize(sdcardPath))+"G");

        ImageView imgStorage = (ImageView)layout.findViewById(R.id.imgStorage);
        if (sdcardPath.equals(AppConfig.getSetting("gPathDonload"))) {
            imgStorage.setImageResource(R.drawable.ic_storage2);
        }else {
            imgStorage.setImageResource(R.drawable.ic_storage1);
        }
        View btnCancel = layout.findViewById(R.id.btnCancel);
        // Cancel keeps the current path, while OK toggles it through updateDownloadPath before
        // confirming.
        btnCancel.setOnClickListener(new ContinueClickListener(dialog, listener));
        View btnOK = layout.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new ChangeClickListener(dialog, listener));
        dialog.show();
    }
    /**
     * Shows a standard alert saying available, a preformatted size string, is too little. Later
     * only dismisses; Download dismisses and calls listener.onConfirmed.
     */
    public static void showNoSpaceDialog(Context context, String available, ConfirmListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("No enough space("+available+"). Do you want to download?");
        builder.setCancelable(true);
        builder.setNegativeButton("Later", new LaterClickListener());
        builder.setPositiveButton("Download", new DownloadClickListener(listener));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Shows the location picker; from is only logged. Tapping either icon stores that location,
     * flips the icons, closes the dialog and calls listener.onPathChanged.
     */
    public static void showSdcardSwitchDialog(Context context, String from, PathChangeListener listener){
        Analytics.getInstance().log("sdcard_switch", "from", from);
        Dialog dialog = new Dialog(context, R.style.DialogTransparentStyle);
        dialog.setContentView(R.layout.dialog_select_sdcard);
        //internal
        String free = "(Free:" + formatSize(getExternalFreeSpace())+"G)";
        TextView internalFreeText = (TextView)dialog.findViewById(R.id.internalCardTv);
        internalFreeText.setText(free);
        //external
        String sdcardPath = getSdcardDownloadPath();
        String sdcardFree = "(Free:"+ formatSize(getAvailableSize(sdcardPath))+"G)";
        TextView externalFreeText = (TextView)dialog.findViewById(R.id.externalCardTv);
        externalFreeText.setText(sdcardFree);

        ImageView internalCard = (ImageView)dialog.findViewById(R.id.internalCard);
        ImageView externalCard = (ImageView)dialog.findViewById(R.id.externalCard);
        // Disabled icons mark the unselected side, and any stored value other than the SD card
        // path counts as phone.
        if (sdcardPath.equals(AppConfig.getSetting("gPathDonload"))) {
            internalCard.setImageResource(R.drawable.phone_disabled);
            externalCard.setImageResource(R.drawable.sdcard);
        }else{
            internalCard.setImageResource(R.drawable.phone);
            externalCard.setImageResource(R.drawable.sdcard_disabled);
        }

        // Each listener gets both icons so it can flip the pair itself, and the card listener
        // keeps the sdcardPath computed here.
        internalCard.setOnClickListener(new InternalCardClickListener(internalCard, externalCard,
                dialog, context, listener));
        externalCard.setOnClickListener(new ExternalCardClickListener(internalCard, externalCard,
                dialog, sdcardPath, context, listener));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * True only when a secondary storage root was found; null and empty both mean none.
     */
    public static boolean hasExternalSdcard() {
        String dir = findExternalStorageDir();
        return dir != null && !dir.equals("");
    }
    /**
     * Checks that file is a writable directory other than primary shared storage by creating and
     * removing a timestamp-named test folder. Any exception yields false.
     */
    private static boolean canWriteDir(File file) {
        boolean result = false;
        try {
            String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
            String external = file.getCanonicalPath();
            if (!internal.equals(external) && file.isDirectory() && file.canWrite()) {
                File testFile = new File(external, "test_" + System.currentTimeMillis());
                // mkdirs returns false if the folder exists or cannot be made, and either case
                // counts as not writable.
                boolean dirMade = testFile.mkdirs();
                if (dirMade) {
                    testFile.delete();
                    result = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns the total capacity in bytes of the filesystem holding path, or 0 if StatFs fails.
     */
    public static long getTotalSize(String path){
        long size = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            size = blockCount * blockSize;
        } catch (Exception e) {
            //ignored, size stays 0
        }
        return size;
    }
    /**
     * Summarises free and total space for the saved download path. The size helpers return 0
     * rather than throw, so an unreadable path gives Free:0.00G  Total:0.00G; the not-found text
     * appears only if something else in the block throws.
     */
    public static String getStorageInfo() {
        String res = "SDCard is not found";
        try {
            String path = AppConfig.getSetting("gPathDonload");
            long available = getAvailableSize(path);
            long total = getTotalSize(path);

            res = "Free:" + formatSize(available)+"G  Total:"+formatSize(total)+"G";
        } catch (Exception e) {
            //ignored, the default message is returned
        }
        return res;
    }
    public static long getDataFreeSpace(){
        long size = 0;
        File dataDir = Environment.getDataDirectory();
        String dataPath = dataDir.getPath();
        size = getAvailableSize(dataPath);
        return size;
    }

    /**
     * Reads a file as UTF-8 text and returns an empty string on any failure.
     */
    private static String readFileText(String fileName){
        String res="";
        try{
            File file = new File(fileName);
            FileInputStream fin = new FileInputStream(file);
            // The buffer length comes from available(), and one read call fills it before
            // decoding.
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch(Exception e){
            e.printStackTrace();
            res = "";
        }
        return res;
    }
    /**
     * Toggles the stored location and returns the new one. Any value other than the phone path
     * becomes the phone path, and the phone path becomes the SD card path. Both candidates are
     * computed first, creating their folders.
     */
    public static String updateDownloadPath(){
        String oldPath = AppConfig.getSetting("gPathDonload");
        String phonePath = getPhoneDownloadPath();
        String path = getSdcardDownloadPath();

        if (!oldPath.equals(phonePath)){
            path = phonePath;
        }
        AppConfig.putSetting("gPathDonload", path);
        return path;
    }
    /**
     * Free bytes on primary shared storage, the figure the dialogs show for the phone.
     */
    private static long getExternalFreeSpace(){
        long size = 0;
        File externalDir = Environment.getExternalStorageDirectory();
        String path = externalDir.getPath();
        size = getAvailableSize(path);
        return size;
    }
    /**
     * Locates a secondary storage root, or returns null when none is found or an error occurs.
     * KitKat and later use the app's per-volume files directories; older releases parse
     * /etc/vold.fstab.
     */
    private static String findExternalStorageDir() {
        String dir = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){

            try {
                File appDirs[] = BaseApplication.getInstance().getExternalFilesDirs(null);
                // Only exactly two volumes are handled, taking the entry that differs from the
                // primary app directory. With one volume, or three or more, the result stays null.
                if (appDirs.length == 2) {
                    String primaryPath = BaseApplication.getInstance().getExternalFilesDir(null).getPath();

                    // The result is the app's files folder on that volume, not the volume root, so
                    // the download folders are created beneath it.
                    if (appDirs[0].getPath() == null || appDirs[0].getPath().equals(primaryPath)) {
                        dir = appDirs[1].getPath();
                    } else {
                        dir = appDirs[0].getPath();
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                String strSDCardInfo = readFileText("/etc/vold.fstab");
                // The text is split on single spaces. For each token containing dev_mount, the
                // token two places later is kept if that path exists, e.g. tokens dev_mount, a,
                // /mnt/b yield /mnt/b.
                String result[] = strSDCardInfo.split(" ");
                List sdcardPaths = new ArrayList();
                for(int i = 0; i < result.length; i++) {
                    if(result[i].contains("dev_mount") && (new File(result[i + 2])).exists()) {
                        sdcardPaths.add(result[i + 2]);
                    }
                }
                for(Iterator iterator = sdcardPaths.iterator(); iterator.hasNext();) {
                    String strPath = (String)iterator.next();
                    File object = new File(strPath);
                    // Each writable candidate overwrites dir, so the last one in file order wins.
                    if(canWriteDir(object)){
                        dir = object.getCanonicalPath();
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return dir;
    }
    /**
     * Builds the phone download folder, creates it if needed and returns it with a trailing
     * separator.
     */
    static String getPhoneDownloadPath(){
        String basePath = "";
        // Falls back to the app's private files folder when shared storage is not mounted, so a
        // path is returned either way.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            basePath = BaseApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        String appPath = basePath + appDirSuffix;
        File appDir = new File(appPath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String retPath = basePath + downloadDirSuffix;
        File dir = new File(retPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return retPath;
    }
    /**
     * Same layout as getPhoneDownloadPath but rooted at findExternalStorageDir. For the same root
     * it returns the same string each call, which the dialogs' equality checks depend on.
     */
    private static String getSdcardDownloadPath(){
        String basePath = findExternalStorageDir();
        String appPath = basePath + appDirSuffix;
        File appDir = new File(appPath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String retPath = basePath + downloadDirSuffix;
        File dir = new File(retPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return retPath;
    }
}
