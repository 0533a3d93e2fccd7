/*
 * "Later" handler of the update dialog. It closes the dialog; for a forced update it logs the
 * version stored in "applastver" as rejected and kills the process, and otherwise it only logs
 * "later".
 */
package com.lanreza.eletube.share;

import android.app.Dialog;
import android.view.View;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;

final class UpdateDismissListener implements View.OnClickListener
{
	final Dialog dialog;
	final UpdateManager owner;
	
	UpdateDismissListener(UpdateManager updateManager, Dialog updateDialog)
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
		if (owner.force)
		{
			// quit
			Analytics.getInstance().log("update_reject", "updatever",
					AppConfig.getSetting("applastver"));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
		{
			Analytics.getInstance().log("update", "action", "later");
		}
	}

}
