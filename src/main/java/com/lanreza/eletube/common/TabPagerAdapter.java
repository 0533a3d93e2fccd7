/*
 * Pager adapter that serves a fixed list of fragments with matching text tab titles, and also acts
 * as the tab strip's TabProvider. The tab count comes from titles, so fragments must hold at least
 * as many entries, in the same order.
 */
package com.lanreza.eletube.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lanreza.eletube.widgets.TabDisplayMode;
import com.lanreza.eletube.widgets.TabProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter implements TabProvider {

    private String[] titles;
    private ArrayList fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, String[] titles, ArrayList fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int index) {
        return ((Fragment) fragments.get(index));
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may hand back an existing or restored fragment here instead of
        // calling getItem.
        Object fragment = super.instantiateItem(container, position);

        try {
            // let the restored fragment state bundle use the app class loader
            Field savedFragmentStateField = Fragment.class.getDeclaredField("mSavedFragmentState");
            savedFragmentStateField.setAccessible(true);
            Bundle savedFragmentState = (Bundle) savedFragmentStateField.get(fragment);
            if (savedFragmentState != null) {
                savedFragmentState.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public final String getTabTitle(int position) {
        return titles[position];
    }

    @Override
    public final int getCount() {
        // The count is driven by titles, so getItem throws IndexOutOfBoundsException if fragments
        // is shorter.
        return titles.length;
    }

    @Override
    public final TabDisplayMode getDisplayMode() {
        return TabDisplayMode.TEXT;
    }
}
