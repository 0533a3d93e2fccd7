/*
 * Drives check-in and app updates. requestCheckin sends the last known version, and
 * CheckinResponseCallback hands the reply to handleUpdateResponse. That method stores the
 * advertised version and limits, may re-run device setup, and decides whether to show the update
 * dialog. openGooglePlay and showDownloadDialog are the follow-up actions. UpdateHandler reads the
 * fields set here, such as force, apkName and progressBar, so one instance holds the state of one
 * check-in and its update.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.media.player.decrypt.DecrypterLibUpdater;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.utils.StringUtils;

import java.util.Date;

import org.json.JSONObject;

public final class UpdateManager {
    String latestVersion;
    private String changelog;
    String apkUrl;
    Activity activity;
    Dialog progressDialog;
    String apkName;
    String saveDir;
    ProgressBar progressBar;
    int progress = 0;
    boolean cancelled = false;
    /**
     * True for a forced update, from isforce or when the installed version is below appminver. It
     * relabels cancel as exit, drops the download cancel button, and enables the progress, toast
     * and exit steps in UpdateHandler.
     */
    boolean force = false;
    /**
     * Set only by checkUpdate. A manual check always reports a result, while an automatic one
     * prompts only under the rules in handleUpdateResponse.
     */
    boolean manual;
    String gpSwitch;
    String gpUrl;
    /**
     * Built with the manager, so the constructing thread must have a looper; Handler's no-argument
     * constructor throws otherwise.
     */
    Handler handler = new UpdateHandler(this);

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    private void showUpdateDialog() {
        Analytics.getInstance().log("update");

        final View view = LayoutInflater.from(activity).inflate(R.layout.update_dialog, null);

        final Dialog dialog = new Dialog(activity, R.style.DialogTransparentStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog takes 85% of the screen width, e.g. 918 px on a 1080 px screen.
        dialog.getWindow().getAttributes().width = (int)(metrics.widthPixels * .85);

        if (force) {
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setText(activity.getString(R.string.exit));
        }

        TextView tvVersion = (TextView) view.findViewById(R.id.tv_update_version);
        tvVersion.setText("Version:"+latestVersion);
        TextView tvDes = (TextView) view.findViewById(R.id.tv_update_des);
        if (changelog != null && !changelog.equals("")) {
            tvDes.setText(changelog);
        }
        view.findViewById(R.id.btnCancel).setOnClickListener(new UpdateDismissListener(this, dialog));
        view.findViewById(R.id.btnOK).setOnClickListener(new UpdateConfirmListener(this, dialog));

        dialog.show();
    }

    static void openGooglePlay(UpdateManager manager) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(manager.gpUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            manager.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showDownloadDialog(UpdateManager manager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);
        builder.setTitle("Downloading...");
        View view = LayoutInflater.from(manager.activity).inflate(R.layout.update_progress, null);
        manager.progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        builder.setView(view);
        // A forced update cannot be cancelled
        if (!manager.force) {
            builder.setNegativeButton(R.string.cancel, new DownloadCancelListener(manager));
        }
        manager.progressDialog = builder.create();
        // Back presses and outside taps cannot close it, so for a forced update no button lets the
        // user leave the download.
        manager.progressDialog.setCancelable(false);
        manager.progressDialog.setCanceledOnTouchOutside(false);
        manager.progressDialog.show();
        // The thread starts after progressBar is assigned, so progress messages can already find
        // the bar.
        new FileDownloadThread(manager).start();
    }

    /**
     * Starts the same download as showDownloadDialog, but shows no dialog and assigns no
     * progressBar.
     */
    final void downloadAppSilent() {
        cancelled = false;
        new FileDownloadThread(this).start();
    }

    public final void checkUpdate() {
        manual = true;
        requestCheckin();
    }

    public final void handleUpdateResponse(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // Only status 1 is acted on; any other status stores and shows nothing.
            if (obj.has("status") && obj.getInt("status") == 1) {
                // resetup 1 re-sends the full device setup, whose reply triggers another check-in
                // through SetupResponseCallback.
                if (obj.has("resetup") && obj.getInt("resetup") == 1) {
                    new CheckinManager(activity).sendSetup();
                }

                if (obj.has("data")) {
                    // If data is not a JSON object, this is null, the next line throws, and the
                    // catch at the end swallows it.
                    JSONObject json = obj.optJSONObject("data");
                    latestVersion = json.optString("appver");
                    changelog = json.optString("content");
                    force = json.optBoolean("isforce", false);
                    gpSwitch = json.optString("gp_switch");
                    gpUrl = json.optString("gp_url");

                    AppConfig.putSetting("applastver", latestVersion);
                    // A forced version is also kept as appminver, so later automatic checks force
                    // the update while the installed version is older.
                    if (force) {
                        AppConfig.putSetting("appminver", latestVersion);
                    }

                    // For app name My App and version 2.1, this gives My_App_2.1.apk.
                    apkName = (activity.getResources().getString(R.string.app_name)
                            + "_" + latestVersion + ".apk").replaceAll(" ", "_");
                    apkUrl = json.optString("url");
                    String appver = AppConfig.getSetting("appver");

                    if (manual) {
                        // Numeric comparison, so a server 1.10 beats an installed 1.9 and the
                        // dialog shows.
                        if (compareVersions(latestVersion, appver) > 0) {
                            showUpdateDialog();
                        } else {
                            Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // applastver was just set to latestVersion above, so lastver is this
                        // reply's version; version is the installed one.
                        String lastver = AppConfig.getSetting("applastver");
                        String minver = AppConfig.getSetting("appminver");
                        String version = AppConfig.getSetting("appver");
                        // This is a plain string comparison, so any textual difference, even 1.0
                        // against 1.0.0, counts as a new version here.
                        if (lastver != null && !lastver.equals("") && version.compareTo(lastver) != 0) {
                            // If appminver is above the installed version, the update is forced
                            // even when this reply did not mark it so.
                            if (minver != null && !minver.equals("") && compareVersions(minver, version) > 0) {
                                force = true;
                                showUpdateDialog();
                            } else if (AppConfig.getBoolean("@pau")) {
                                final int puttime = AppConfig.getInt("@put");
                                final long nowtime = new Date().getTime() / 1000;

                                // Prompt again at most once a week
                                int remain = puttime - (int) nowtime;
                                // The absolute gap is used, so a future @put counts too. For
                                // example, a gap of 700000 seconds is above 604800, so the dialog
                                // shows and now is saved as @put.
                                remain = remain < 0 ? -remain : remain;
                                if (remain > 24 * 60 * 60 * 7) {
                                    AppConfig.putInt("@put", (int) nowtime);

                                    showUpdateDialog();
                                }
                            }
                        }
                    }

                    // switch is read whatever the version outcome; a missing decrypt_so_time
                    // reaches DecrypterLibUpdater as an empty string from optString.
                    JSONObject switchObj = json.optJSONObject("switch");
                    if (switchObj != null) {
                        String decrypt_so_time = switchObj.optString("decrypt_so_time");
                        DecrypterLibUpdater.getInstance().checkUpdate(decrypt_so_time);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is above "1.9"; a missing part
     * counts as 0.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        // Missing parts count as 0, e.g. 1.2 against 1.2.0 compares 1=1, 2=2, 0=0 and returns 0.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? StringUtils.parseInt(x[i], 0) : 0;
            int q = i < y.length ? StringUtils.parseInt(y[i], 0) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    public final void requestCheckin() {
        Analytics.getInstance().log("checkin", "type", "signin");
        ApiRequest request = new ApiRequest();
        // An empty applastver falls back to the installed appver, so the first check-in reports
        // the running version.
        String lastver = AppConfig.getSetting("applastver");
        if (lastver == null || lastver.equals("")) {
            lastver = AppConfig.getSetting("appver");
        }
        request.params.add("lastver", lastver);
        // The reply goes back to this same instance's handleUpdateResponse through
        // CheckinResponseCallback.
        request.configure("url_signin", 0, new CheckinResponseCallback(this));
        request.execute();
    }
}
