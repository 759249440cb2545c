/*
 * Runs each request on a pool thread: request passes the type and parameter to fetch, which builds
 * the URL, loads JSON through get and turns it into lists with categories and vods or into "true",
 * "false" or message strings. The result, or null after any exception, is posted to the listener
 * on the main looper. loadedVods is the only state the threads share and is touched only under its
 * own lock; a request 20 for a url extends the list that request 2 made for it.
 */
package com.dorridex.datamanager;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalnevia.barcroft.GlobalObject;
import com.jalnevia.barcroft.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's data layer: every request reads the web API's JSON off the UI thread and hands the
 * parsed reply to the listener on the UI thread, or null when the network or the server failed.
 * Request types: 1 root categories, 0 rows of a category, 2 first page of a row, 20 its next page,
 * 8 favourite state, 11 favourites, 12 / 13 add / remove a favourite, 9 login, 10 register,
 * 14 logout, 15 search (param is the whole URL), 16 the notification message.
 */
public class DataManager {
	private static final int PAGE_SIZE = 10;
	/**
	 * Four threads, so at most four requests reach the server at once and any more wait in the
	 * queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	/** Every recipe loaded so far for a row's url, in order. */
	private final Map<String, ArrayList<Object_Vods>> loadedVods = new HashMap<String, ArrayList<Object_Vods>>();

	public void getData(Object param, int type, AsyncTaskListner l) {
		request(param, type, l, null, null);
	}

	public void getDataForView(String url, int type, AsyncTaskListner l, Object view, ViewGroup parent) {
		request(url, type, l, view, parent);
	}

	/**
	 * A copy taken under the lock, so callers can iterate while a pool thread appends; an unknown
	 * url gives an empty list.
	 */
	public ArrayList<Object_Vods> fetchCompleteVodList(String url) {
		synchronized (loadedVods) {
			ArrayList<Object_Vods> vods = loadedVods.get(url);
			return vods == null ? new ArrayList<Object_Vods>() : new ArrayList<Object_Vods>(vods);
		}
	}

	public String isUserFavorite(Object_Vods vod) {
		return String.valueOf(vod.isFavorite);
	}

	/**
	 * Failures from fetch are logged and become a null reply, so the listener hears back for them
	 * too; args is always null here.
	 */
	private void request(final Object param, final int type, final AsyncTaskListner l, final Object view, final ViewGroup parent) {
		pool.execute(() -> {
			Object data = null;
			try {
				data = fetch(param, type);
			} catch (Exception e) {
				Utilities.logDebug("DataManager: request " + type + " failed: " + e);
			}
			final Object reply = data;
			new Handler(Looper.getMainLooper()).post(() -> l.onTaskCompleted(type, reply, view, parent, null));
		});
	}

	private Object fetch(Object param, int type) throws Exception {
		String dev = GlobalObject.deviceId;
		switch (type) {
			case 1:
				return categories(get(GlobalObject.MAIN_URL + dev));
			case 0:
				return categories(get((String) param));
			case 2:
			case 20: {
				String url = (String) param;
				// Request 2 starts at 0; request 20 starts after what is cached, e.g. with 10
				// recipes loaded it adds "&start-index=10&max-results=10".
				int start = type == 2 ? 0 : fetchCompleteVodList(url).size();
				ArrayList<Object_Vods> page = vods(get(url + "&start-index=" + start + "&max-results=" + PAGE_SIZE));
				synchronized (loadedVods) {
					// A first page replaces the url's list, dropping older pages; a null page,
					// meaning no recipes, adds nothing.
					if (type == 2)
						loadedVods.put(url, new ArrayList<Object_Vods>());
					if (page != null)
						loadedVods.get(url).addAll(page);
				}
				return page;
			}
			case 8: {
				ArrayList<Object_Vods> favs = vods(get(GlobalObject.FAVORITE_LIST_URL + dev));
				if (favs != null)
					for (Object_Vods v : favs)
						if (v.id.equals(((Object_Vods) param).id))
							return "true";
				return "false";
			}
			case 11:
				return vods(get(GlobalObject.FAVORITE_LIST_URL + dev));
			case 12:
			case 13: {
				Object_Vods vod = (Object_Vods) param;
				JSONObject r = get((type == 12 ? GlobalObject.MARK_FAV_URL : GlobalObject.RMV_FAV_URL) + vod.id + "&deviceId=" + dev);
				// A refusal returns the server's msg and leaves the flag alone; only success sets
				// isFavorite on the very object passed in, true for 12 and false for 13.
				if (!r.optBoolean("status"))
					return r.optString("msg");
				vod.isFavorite = type == 12;
				return "true";
			}
			case 9:
			case 10: {
				String[] form = (String[]) param;
				// form[0] is the username and form[1] the password, both URL-encoded as UTF-8 so
				// spaces or & cannot split the query.
				JSONObject r = get((type == 9 ? GlobalObject.LOGIN_URL : GlobalObject.REGISTER_URL) + dev
						+ "&username=" + URLEncoder.encode(form[0], "UTF-8") + "&password=" + URLEncoder.encode(form[1], "UTF-8"));
				// A refusal stores the server's msg in GlobalObject.loginMsg and leaves the
				// session alone; on success a missing key throws and the reply becomes null.
				if (!r.optBoolean("status")) {
					GlobalObject.loginMsg = r.optString("msg");
					return "false";
				}
				GlobalObject.sessionId = r.getString("sessionId");
				GlobalObject.uname = r.getString("uname");
				GlobalObject.uid = r.getInt("uid");
				return "true";
			}
			case 14: {
				JSONObject r = get(GlobalObject.LOGOUT_URL + dev);
				// The session resets to guest only after the server answered; if get throws, the
				// fields stay as they were and the reply is null.
				GlobalObject.uid = 0;
				GlobalObject.uname = "Guest";
				GlobalObject.sessionId = "";
				return r.optString("msg");
			}
			case 15:
				return vods(get((String) param));
			case 16:
				return get((String) param).optString("msg", null);
		}
		return null;
	}

	/**
	 * Any status but 200, such as 404, throws IOException; the body is read to the end, decoded as
	 * UTF-8 and parsed as one JSON object, and the connection is closed in every case.
	 */
	private static JSONObject get(String url) throws IOException, org.json.JSONException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				body.write(buf, 0, n);
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Every entry needs title and url; one missing key throws and loses the whole list. An empty
	 * array gives an empty list, not null.
	 */
	private static ArrayList<Object_Categories> categories(JSONObject reply) throws org.json.JSONException {
		JSONArray arr = reply.getJSONArray("categories");
		ArrayList<Object_Categories> cats = new ArrayList<Object_Categories>();
		for (int i = 0; i < arr.length(); i++) {
			Object_Categories c = new Object_Categories();
			c.title = arr.getJSONObject(i).getString("title");
			c.url = arr.getJSONObject(i).getString("url");
			cats.add(c);
		}
		return cats;
	}

	/** The recipes of a reply, or null when it holds none. */
	private static ArrayList<Object_Vods> vods(JSONObject reply) throws org.json.JSONException {
		JSONArray arr = reply.getJSONArray("vods");
		ArrayList<Object_Vods> vods = new ArrayList<Object_Vods>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Object_Vods v = new Object_Vods();
			v.id = o.getString("id");
			v.title = o.getString("title");
			v.imageUrl = o.getString("image");
			v.videoUrl = o.getString("video");
			v.isFavorite = o.optBoolean("favorite");
			vods.add(v);
		}
		return vods.isEmpty() ? null : vods;
	}
}
