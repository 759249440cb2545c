package com.dorridex.datamanager;

import java.io.Serializable;

/**
 * One recipe video. isFavorite is the user's favourite state when it was fetched or toggled.
 */
public class Object_Vods implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String imageUrl;
	public String videoUrl;
	public boolean isFavorite;
}
