/*
 * Stand-in for twitpic4j's reply (see TwitPic.java): the fields of the upload's reply.
 */
package com.harrison.lee.twitpic4j;

import java.util.Map;

public class TwitPicResponse {
	private final Map<String, String> vars;

	public TwitPicResponse(Map<String, String> vars) {
		this.vars = vars;
	}

	public String getStatus() {
		return vars.get("status");
	}

	public void dumpVars() {
		for (Map.Entry<String, String> var : vars.entrySet())
			System.out.println("TwitPicResponse: " + var.getKey() + " = " + var.getValue());
	}
}
