/*
 * Stand-in for the twitpic4j client library, which no registry serves, for TwitPic's service,
 * which is gone: only the members the app calls. It posts the image (Base64), the message and the
 * credentials as a form to TwitPic's upload URL, which the proxy setting sends to the stand-in
 * server, and reads the reply's "name=value" lines.
 */
package com.harrison.lee.twitpic4j;

import com.harrison.lee.twitpic4j.exception.TwitPicException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class TwitPic {
	private static final String UPLOAD_AND_POST_URL = "http://twitpic.com/api/uploadAndPost";
	private final String user;
	private final String password;

	public TwitPic(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public TwitPicResponse uploadAndPost(byte[] image, String message) throws IOException, TwitPicException {
		String form = "media=" + enc(image == null ? "" : Base64.getEncoder().encodeToString(image))
				+ "&message=" + enc(message) + "&username=" + enc(user) + "&password=" + enc(password);
		HttpURLConnection con = (HttpURLConnection) new URL(UPLOAD_AND_POST_URL).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("TwitPic upload: HTTP " + con.getResponseCode());
			Map<String, String> vars = new LinkedHashMap<String, String>();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null; ) {
				int eq = line.indexOf('=');
				if (eq > 0)
					vars.put(line.substring(0, eq), line.substring(eq + 1));
			}
			if (!vars.containsKey("status"))
				throw new TwitPicException("TwitPic upload: reply without a status");
			return new TwitPicResponse(vars);
		} finally {
			con.disconnect();
		}
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
