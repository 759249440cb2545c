package com.dorridex.datamanager;

import java.io.Serializable;

/**
 * A root category (a tab) or one of its rows; url fetches its rows or its recipes.
 */
public class Object_Categories implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String url;
}
