/*
 * Keeps the category a tab was built for and passes it to the screen's TabListenerInterface when
 * the tab is selected.
 */
package com.jalnevia.barcroft;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.dorridex.datamanager.Object_Categories;

/**
 * Hands its tab's category to the screen when the tab is selected.
 */
public class TabListener implements ActionBar.TabListener {
	private final Object_Categories category;
	private final TabListenerInterface listener;

	public TabListener(Object_Categories category, TabListenerInterface listener) {
		this.category = category;
		this.listener = listener;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		listener.onTabSelected(category);
	}

	/**
	 * Unselecting and reselecting do nothing, so tapping the current tab does not reload it.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
}
