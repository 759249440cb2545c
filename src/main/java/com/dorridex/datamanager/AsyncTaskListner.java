package com.dorridex.datamanager;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Receives a DataManager reply on the UI thread, with the request type and the view and parent
 * that the request carried. data is null when the request failed.
 */
public interface AsyncTaskListner {
	@SuppressWarnings("rawtypes")
	void onTaskCompleted(int rspType, Object data, Object view, ViewGroup parent, Map args);
}
