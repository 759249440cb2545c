package com.jalnevia.barcroft;

/**
 * Stand-in for the YuMe video ad SDK wrapper, an ad service that is not rebuilt here: it shows no
 * ads and only has the member that the app calls.
 */
public class YumeInterface {
	public void sdkDeInit() {
		Utilities.logDebug("YumeInterface: sdkDeInit(): ad SDK stand-in ended");
	}
}
