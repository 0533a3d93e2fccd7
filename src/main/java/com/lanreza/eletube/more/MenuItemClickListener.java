/*
 * Handles a tap on a menu row by choosing an action from the icon resource at that row. It then
 * logs the row's title to Analytics, whatever action ran.
 */
package com.lanreza.eletube.more;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.net.FileCache;
import com.lanreza.eletube.share.ContentType;
import com.lanreza.eletube.share.ShareHelper;
import com.lanreza.eletube.share.UpdateManager;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final MenuFragment menuFragment;
	
	MenuItemClickListener(MenuFragment fragment) {
		this.menuFragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView a, View v, int position, long id) {
		// The icon ID, not the title, picks the action, so reordering the arrays in MenuFragment
		// moves each action with its icon. An icon with no case here is only logged.
		switch (menuFragment.icons[position]) {
			case R.drawable.menu_invite:
				ShareHelper shareHelper = new ShareHelper(menuFragment.getActivity(), ContentType.app.toString());
				shareHelper.shareWithReferrer("menu");
				break;
				
			case R.drawable.menu_cupdate:
				UpdateManager update = new UpdateManager(menuFragment.getActivity());
				update.checkUpdate();
				break;
	
			case R.drawable.menu_ccache:
				// Blanks the stored hometab_update_time setting along with wiping the file cache,
				// then refreshes the adapter if the fragment has built one.
				AppConfig.putSetting("hometab_update_time", "");
				FileCache.getInstance().clearAll();
				if (menuFragment.adapter != null) {
					menuFragment.adapter.notifyDataSetChanged();
				}
				Toast.makeText(menuFragment.getContext(), R.string.setting_tip_cacheclear, Toast.LENGTH_SHORT).show();
				break;
				
			case R.drawable.menu_feedback:
				menuFragment.startActivity(new Intent(menuFragment.getContext(), FeedbackActivity.class));
				break;
				
			case R.drawable.menu_about:
				menuFragment.startActivity(new Intent(menuFragment.getContext(), AboutActivity.class));
				break;
		}
		
		// Runs for every row, including rows whose action just started another activity.
		Analytics.getInstance().log("menu", "name", menuFragment.titles[position]);
	}

}
