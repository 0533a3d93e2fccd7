/*
 * Handler for the updater's download messages, bound to the looper of the thread that built its
 * UpdateManager. Message 1 refreshes the progress bar, 2 checks and installs the finished apk, 3
 * kills the process and 4 reports a failure. Case 2 sends 3 and 4 itself; for a forced update, 3
 * is scheduled two seconds after the installer opens, so the app exits while the installer is up.
 * All state lives in UpdateManager's fields, so apkName must be set before message 2 arrives.
 */
package com.lanreza.eletube.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

final class UpdateHandler extends Handler {
    final UpdateManager owner;

    UpdateHandler(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Download progress
                if (owner.force && owner.progressBar != null) {
                    owner.progressBar.setProgress(owner.progress);
                }
                break;
            case 2:
                // Download finished: install the apk
                File apkfile = new File(owner.saveDir, owner.apkName);
                // An apk whose package name or signer set differs from the running app is deleted
                // and reported through message 4 instead of installed. A missing file does nothing
                // at all.
                if (apkfile.exists() && !isSignedLikeApp(apkfile)) {
                    apkfile.delete();
                    owner.handler.sendEmptyMessage(4);
                } else if (apkfile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                            "application/vnd.android.package-archive");
                    owner.activity.startActivity(intent);
                    if (owner.force) {
                        owner.handler.sendEmptyMessageDelayed(3, 2000);
                    }
                }
                break;
            case 3:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 4:
                if (owner.force) {
                    Toast.makeText(owner.activity, "Download failed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * True only when the archive's package name equals the running app's and both signature sets
     * are non-empty and equal; comparing as sets ignores order and duplicates. An unreadable
     * archive or any exception gives false.
     */
    private boolean isSignedLikeApp(File apkfile) {
        try {
            PackageManager pm = owner.activity.getPackageManager();
            String packageName = owner.activity.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return packageName.equals(archive.packageName)
                    && new HashSet<Signature>(Arrays.asList(archive.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
