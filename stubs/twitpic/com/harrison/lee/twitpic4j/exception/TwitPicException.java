/*
 * Stand-in for twitpic4j's exception (see TwitPic.java): a reply that can't be read.
 */
package com.harrison.lee.twitpic4j.exception;

public class TwitPicException extends Exception {
	private static final long serialVersionUID = 1L;

	public TwitPicException(String msg) {
		super(msg);
	}
}
