/*
 * "Yes" handler of the update dialog. It closes the dialog, then calls openGooglePlay when
 * gpSwitch is "1", gpUrl is non-empty and the store app is installed. Otherwise a forced update
 * shows the owner's in-app download dialog, and an optional update queues a DownloadClient task.
 * The "yes" action is logged in every case.
 */
package com.lanreza.eletube.share;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.utils.AppUtils;

final class UpdateConfirmListener implements View.OnClickListener
{
	final Dialog dialog;
	final UpdateManager owner;
	
	UpdateConfirmListener(UpdateManager updateManager, Dialog updateDialog)
	{
		super();
		owner = updateManager;
		dialog = updateDialog;
	}

	@Override
	public final void onClick(View view)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		if (owner.gpSwitch != null && owner.gpSwitch.equals("1")
				&& owner.gpUrl != null && !owner.gpUrl.equals("")
				&& AppUtils.isGooglePlayInstalled(owner.activity))
		{
			UpdateManager.openGooglePlay(owner);
		}
		else
		{
			if (owner.force)
			{
				UpdateManager.showDownloadDialog(owner);
			}
			else
			{
				// A null from createTask is shown as "Task exist"; the task name is a fixed prefix
				// followed by latestVersion.
				if (DownloadClient.getInstance()
						.createTask(
								owner.apkUrl,
								(new StringBuilder("Vid.Mate_"))
										.append(owner.latestVersion).toString(),
								"-1",
								"vid.mate",
								owner.latestVersion) == null)
				{
					Toast.makeText(BaseApplication.getAppContext(),
							"Task exist", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(BaseApplication.getAppContext(),
							R.string.download_add, Toast.LENGTH_SHORT).show();
				}
			}
		}
		Analytics.getInstance().log("update", "action", "yes");
	}

}
