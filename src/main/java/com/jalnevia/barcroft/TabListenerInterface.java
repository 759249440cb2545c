package com.jalnevia.barcroft;

/**
 * Told which category's tab was selected; tag is the tab's Object_Categories.
 */
public interface TabListenerInterface {
	void onTabSelected(Object tag);
}
