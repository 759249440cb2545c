/*
 * Holds process-wide state in static fields: feature flags, session values, shared helpers and the
 * service URLs. The URL strings are built once during class initialization from siteId, auth_token
 * and appName. Those fields are declared above the URLs, so their values are already set when the
 * strings are joined. init fills in the device-dependent helpers once per process, rewrites
 * LOG_URL for the device and appends the device id to NOTIFICATION_URL. exitApplication releases
 * the ad and cast helpers and ends the process.
 */
package com.jalnevia.barcroft;

import android.app.Application;
import android.content.Context;

import com.dorridex.datamanager.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GlobalObject extends Application {
	// global variables
	public static Context appCtx = null;
	/**
	 * Empty until init sets it from Utilities.getDeviceId.
	 */
	public static String deviceId = "";
	public static final String facebookIfoodAppId = "YOUR_FACEBOOK_APP_ID";
	public static String appName = "recipeapp";
	public static String appTitle = "Recipe TV";
	public static String searchStr = "chick";
	public static int uid = 0;
	public static String sessionId = "";
	public static String uname = "Guest";
	public static int deviceType = 0;
	public static String loginMsg = "";
	public static ChromeCastHandler castObj = null;
	public static String chromecastRcvrAppId = "";
	public static String platformMnf = "";
	public static boolean showVideoInfo = true;
	public static boolean showadvancedsearch = false;
	public static boolean showAds = true;
	public static boolean enableNotification = true;
	public static boolean showWatermark = true;
	public static String watermarkUrl = "";
	public static int notificationInterval = 24;
	public static int AdInterval = 0;
	public static int AdProbability = 0;
	public static int AdCount = 0;
	public static String yumeUrl = "";
	public static String yumeDomainId = "";
	
	public static String siteId = "896";
	public static String auth_token = "YOUR_AUTH_TOKEN";
	
	// urls
	public static String MAIN_URL = "http://rapi.recipetv.example/index.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&version=v3.0&deviceId=";
	/**
	 * This value holds only until init replaces it with an apptype that includes the manufacturer
	 * and form factor.
	 */
	public static String LOG_URL = "http://rapi.recipetv.example/applogger.php?apptype=android-"+GlobalObject.appName+"&siteId="+GlobalObject.siteId+"&appid=";
	/**
	 * Each URL is a fixed string, so later changes to siteId or auth_token do not reach it.
	 */
	public static String SEARCH_CAT_URL = "http://rapi.recipetv.example/category.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&version=v2.0&deviceId=";
	public static String SUGGESTION_URL = "http://rapi.recipetv.example/getSuggestions.php?searchType=suggestion&appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&max-results=20&keys=";
	public static String SEARCH_URL = "http://rapi.recipetv.example/recipes.php?searchType=search&appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&start-index=0&max-results=50&keys=";
	public static String VIDEO_INFO_URL = "http://rapi.recipetv.example/recipeInfo.php?searchType=nid&appId=4&version=v5.0&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&nid=";
	public static String REGISTER_URL = "http://rapi.recipetv.example/register.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
	public static String LOGIN_URL = "http://rapi.recipetv.example/login.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
	public static String LOGOUT_URL = "http://rapi.recipetv.example/logout.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
	public static String FAVORITE_LIST_URL = "http://rapi.recipetv.example/getFavorites.php?appId=4&siteId="+GlobalObject.siteId+"&version=v3.0&auth-token="+GlobalObject.auth_token+"&deviceId=";
	public static String MARK_FAV_URL = "http://rapi.recipetv.example/addFavorite.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&videoId=";
	public static String RMV_FAV_URL = "http://rapi.recipetv.example/removeFavorite.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&videoId=";
	public static String NOTIFICATION_URL = "http://rapi.recipetv.example/notification.php?appId=4&siteId="+GlobalObject.siteId+"&auth-token="+GlobalObject.auth_token+"&deviceId=";
	
	// data manager obj
	public static DataManager dataManagerObj = new DataManager();

	// utilities obj
	public static Utilities utils = null;

	// image loader instance
	public static ImageLoader imageLoader = null;

	// yume instance
	public static YumeInterface yumeInst = null;

	// layout modes
	public static int STANDARD_LAYOUT = 0;
	public static int ZOOMED_LAYOUT = 1;
	/**
	 * Starts at 0. The layout constants are not final, so curLayout copies whatever
	 * STANDARD_LAYOUT held during class initialization.
	 */
	public static int curLayout = GlobalObject.STANDARD_LAYOUT;
	
	// intialize global objects
	public static void init(Context ctx) {
		// Logging appCtx before the check shows whether an earlier call already set up the
		// globals.
		Utilities.logDebug("GlobalObject: init(): called appinst: " + appCtx);
		// Only the first call, made while appCtx is still null, does the setup. Later calls change
		// nothing, which keeps the device id from being appended to NOTIFICATION_URL more than
		// once.
		if (appCtx == null) {
			appCtx = ctx;
			// utils must exist first, because initYumeInst and checkDeviceType are called on it.
			utils = new Utilities();
			deviceId = Utilities.getDeviceId(appCtx);
			imageLoader = Utilities.initImageLoader(appCtx);
			yumeInst = utils.initYumeInst();
			deviceType = utils.checkDeviceType(ctx);
			platformMnf = Utilities.getMaufacturerString(appCtx);
			AdCount = 0;
			castObj = new ChromeCastHandler(MainActivity.ActivityRef);
			
			// device type 0 is a tablet
			String formFactor = deviceType == 0?"tablet":"phone";
			// Example: with platformMnf "xyz" and deviceType 1, appType becomes
			// "android-xyzphone-recipeapp". The manufacturer and the form factor are joined with
			// no separator.
			String appType = "android-"+platformMnf+formFactor+"-"+appName;

			LOG_URL = "http://rapi.recipetv.example/applogger.php?apptype="+appType+"&siteId="+siteId+"&appid=";
			
			// deviceId was set earlier in this block, so the real id is appended rather than the
			// empty default.
			NOTIFICATION_URL += deviceId;
			
			// initialize notification service
			Utilities.initNotificationService(appCtx);

			Utilities.logDebug("GlobalObject: init(): exiting");
		}
	}

	// deinitalize global objects
	public static void exitApplication() {
		// Each helper is released only if init created it. System.exit then ends the process, so
		// the static fields are never reset and nothing after this call runs.
		Utilities.logDebug("GlobalObject: exitApplication() called");

		if (yumeInst != null) {
			yumeInst.sdkDeInit();
		}

		if (castObj != null) {
			castObj.deinit();
		}

		System.exit(0);
	}
}
