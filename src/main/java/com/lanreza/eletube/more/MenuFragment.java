/*
 * Shows the more menu as a list built from two parallel arrays of titles and icon resources, with
 * taps handled by MenuItemClickListener.
 */
package com.lanreza.eletube.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragment;

public final class MenuFragment extends BaseFragment {
	
	/**
	 * Content view of the menu
	 */
	private View menuView;
	
	/**
	 * Package-private so MenuItemClickListener can refresh it after clearing the cache.
	 */
	MenuAdapter adapter;
	
	private ListView listView;
	
	/**
	 * Menu item texts
	 */
	final String titles[] = new String[]{
		"Invite friends", "Check update", "Clear cache", "Feedback", "About"
	};
	
	/**
	 * Menu item icons
	 */
	final Integer[] icons = new Integer[]{
		R.drawable.menu_invite, R.drawable.menu_cupdate, R.drawable.menu_ccache, R.drawable.menu_feedback, 
		R.drawable.menu_about
	};

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		menuView = inflater.inflate(R.layout.menu_fragment, container, false);	
		listView = (ListView)menuView.findViewById(R.id.lv_menu);
		return menuView;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here and not in onCreateView, which runs first and must already
		// have set listView. Titles and icons must keep the same length and order, because the
		// click listener indexes both by position.
		adapter = new MenuAdapter(this.getContext(), icons, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener(this));
	}
	
}
