/*
 * Singleton holding the app's persisted client state in one private SharedPreferences store:
 * credentials, registration and consent flags, sync switches and times, and the bundle of
 * transmission settings read and written as a Settings object. Call getInstance before any other
 * method, because it saves the given context in a static field that every method reads. Other
 * methods read build resources, using reflection on R to check whether optional raw texts or
 * string entries were compiled in, and build FAQ and manual URLs from those strings. reset and
 * logout clear the store; logout also clears wallet entries, sync times and the database.
 */
package com.brilavik.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.brilavik.client.controller.WalletController;
import com.brilavik.client.db.DatabaseController;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Application controller class. Singleton.
 * 
 * 
 */
public class Controller {

	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static Controller INSTANCE = null;

	/**
	 * Shared by all instance methods and replaced on each getInstance call, so it always holds the
	 * most recent caller's context.
	 */
	private static Context cxt = null;

	/**
	 * Every key below lives in this one file. The stored key is the string value, not the
	 * constant's name, so changing a value such as "T_CHECKIN" orphans data already saved under
	 * it.
	 */
	private static final String SETTINGSSTORE = "MTC_SETTINGSSTORE";

	private static final String CLIENT_ID = "CLIENT_ID";

	private static final String MTC_DEVICE_ID = "MTC_DEVICE_ID";

	private static final String TAN = "TAN";

	private static final String FIRST_START = "FIRST_START";

	private static final String CLIENT_VERSION = "CLIENT_VERSION";

	private static final String T_ALL = "T_ALL";

	private static final String T_COMPANY_DATA = "T_COMPANY_DATA";

	private static final String N_ISPUSHON = "N_ISPUSHON";

	private static final String N_PUSHNUMBER = "N_PUSHNUMBER";

	private static final String T_WEATHER = "T_WEATHER";

	private static final String T_CHECKIN_LINKS = "T_CHECKIN";

	private static final String T_LOCATION = "T_LOCATION";

	private static final String T_CURRENCIES = "T_CURRENCIES";

	private static final String T_TIPPS = "T_TIPPS";

	private static final String T_ADVERT = "T_ADVERT";

	private static final String T_HISTORY = "T_HISTORY";

	private static final String E_OFFICE = "E_OFFICE";

	private static final String E_CALENDAR = "E_CALENDAR";

	private static final String P_SABRE = "P_SABRE";

	private static final String TERMS_ACCEPTED = "TERMS_ACCEPTED";
	
	private static final String PRIVACY_ACCEPTED = "PRIVACY_ACCEPTED";

	private static final String T_LAST_NAME = "T_LAST_NAME";

	private static final String T_LAST_SYNCH = "T_LAST_SYNCH";

	private static final String IS_SYNC_ON = "IS_SYNC_ON";

	private static final String E_MAIL = "E_MAIL";

	private static final String PHONE_NUMBER = "PHONE_NUMBER";

	private static final String IS_LOGGED_IN = "IS_LOGGED_IN";

	/**
	 * Read by getSettings but not written by setSettings, so it keeps its default true unless the
	 * store already holds a value.
	 */
	private static final String T_SITES = "T_SITES";

	private static final String STORED_APP_VERSION = "STORED_APP_VERSION";

	public class NoUserIDException extends Exception {

		/**
		 * Auto-generated.
		 */
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Product levels stored under CLIENT_VERSION; getClientVersion falls back to 2, which is
	 * REGISTERED_VERSION.
	 */
	public static final int FREE_VERSION = 1;
	public static final int REGISTERED_VERSION = 2;
	public static final int PREMIUM_VERSION = 3;
	public static final boolean FREEVERSION = false;
	private static final String IS_REGISTERED = "IS_REGISTERED";

	/**
	 * Returns the same instance on every call but overwrites the shared context each time.
	 */
	public static Controller getInstance(Context _cxt) {
		cxt = _cxt;
		if (INSTANCE == null) {
			INSTANCE = new Controller();
			return INSTANCE;
		} else {
			return INSTANCE;
		}
	}

	/**
	 * Language code only, with no country part, for example "de"; getVersion appends it.
	 */
	public String getLocale() {
		Locale l = Locale.getDefault();
		return l.getLanguage();
	}

	/**
	 * True if the stored flag is set, or if both TAN and user ID are non-empty. Both getters map a
	 * missing value to "", so only the length checks decide.
	 */
	public boolean isLoggedIn() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getBoolean(
				IS_LOGGED_IN, false)
				|| (getTan() != null && getTan().length() > 0
						&& getUserID() != null && getUserID().length() > 0);

	}

	/**
	 * Only "1" or "true", in any case, count as true. A missing resource or any other failure is
	 * logged and gives false.
	 */
	public boolean getBooleanSetting(int id) {
		boolean toReturn = false;
		try {
			String tmp = cxt.getResources().getString(id);
			if (tmp.equalsIgnoreCase("1") || tmp.equalsIgnoreCase("true")) {
				toReturn = true;
			} else {
				toReturn = false;
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return toReturn;
	}

	public boolean isRegistered() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getBoolean(
				IS_REGISTERED, false);
	}

	public boolean areTermsAccepted() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getBoolean(
				TERMS_ACCEPTED, false);
	}

	public boolean isPrivacyPolicyAccepted() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getBoolean(
				PRIVACY_ACCEPTED, false);
	}

	public String getStoredAppVersion() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getString(
				STORED_APP_VERSION, null);
	}

	public void setStoredAppVersion(String appVersion) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(STORED_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * For versionName "3.3.0" and language "de" this returns "3.3.0_de". If the package lookup
	 * fails, the version part stays "" and the result is "_de".
	 */
	public String getVersion() {
		ComponentName comp = new ComponentName(cxt, getClass());
		PackageInfo pinfo;
		String versionName = "";
		try {
			pinfo = cxt.getPackageManager()
					.getPackageInfo(comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return versionName + "_" + getLocale();
	}

	/**
	 * A missing value reads as -1 and triggers the default: 2, or default_product_id parsed as an
	 * int when that string is non-empty. A non-numeric string throws NumberFormatException. The
	 * default is saved, so later calls read it back.
	 */
	public int getClientVersion() {
		int prodID = cxt.getSharedPreferences(SETTINGSSTORE, 0).getInt(
				CLIENT_VERSION, -1);
		if (prodID <= -1) {
			int productId = 2;
			String s = cxt.getString(R.string.default_product_id);
			if (s != null && s.length() > 0)
				productId = Integer.parseInt(s);
			setClientVersion(productId);
			prodID = productId;
		}
		return prodID;
	}

	/**
	 * Flips the stored flag; because it defaults to false, the first call turns debug mode on.
	 */
	public void toggleDebugmode() {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("DEBUG_MODE", !isDebugMode());
		editor.commit();
	}

	public boolean isDebugMode() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getBoolean(
				"DEBUG_MODE", false);
	}

	/**
	 * Writes every field in one commit. Push state, push number and T_SITES are not written here,
	 * so getSettings returns their stored or default values.
	 */
	public void setSettings(Settings s) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(T_ALL, s.istAll());
		editor.putBoolean(T_WEATHER, s.istWeather());
		editor.putBoolean(T_CURRENCIES, s.istCurrency());
		editor.putBoolean(T_TIPPS, s.istTipps());
		editor.putBoolean(T_ADVERT, s.isTransmitAdvert());
		editor.putInt(T_HISTORY, s.gettHistoryInWeeks());
		editor.putString(E_OFFICE, s.geteTravelOffice());
		editor.putBoolean(T_CHECKIN_LINKS, s.istCheckInLinks());
		editor.putBoolean(T_COMPANY_DATA, s.istCompanyData());
		editor.putString(E_CALENDAR, s.geteCalendar());
		editor.putString(P_SABRE, s.getpSabre());
		editor.putBoolean(T_LOCATION, s.istLocation());
		editor.commit();
	}

	/**
	 * Defaults when a key is missing: transmission flags true, location and push false, history 2
	 * weeks, strings "". The Settings constructor is positional and takes currency before weather,
	 * so keep the argument order when editing.
	 */
	public Settings getSettings() {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		boolean tAll = settings.getBoolean(T_ALL, true);
		boolean tWeather = settings.getBoolean(T_WEATHER, true);
		boolean tCurrency = settings.getBoolean(T_CURRENCIES, true);
		boolean tTipps = settings.getBoolean(T_TIPPS, true);
		boolean tAdvert = settings.getBoolean(T_ADVERT, true);

		int tHistory = settings.getInt(T_HISTORY, 2);
		String eTravelOffice = settings.getString(E_OFFICE, "");
		boolean tCompanyData = settings.getBoolean(T_COMPANY_DATA, true);
		boolean tCheckinLinks = settings.getBoolean(T_CHECKIN_LINKS, true);
		boolean tSites = settings.getBoolean(T_SITES, true);
		String eCalendar = settings.getString(E_CALENDAR, "");
		String pSabre = settings.getString(P_SABRE, "");
		boolean tLocation = settings.getBoolean(T_LOCATION, false);
		boolean isPushOn = settings.getBoolean(N_ISPUSHON, false);
		String pushnumber = settings.getString(N_PUSHNUMBER, "");
		return new Settings(tAll, tCurrency, tWeather, tTipps, tAdvert,
				tHistory, eTravelOffice, tCompanyData, tCheckinLinks,
				eCalendar, pSabre, tLocation, isPushOn, pushnumber,tSites);
	}

	/**
	 * True until setFirstStart(false) runs; reset and logout clear the key, so it reads true
	 * again.
	 */
	public boolean isFirstStart() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getBoolean(
				FIRST_START, true);
	}

	/**
	 * Clears only the preferences store; logout additionally clears wallet entries, sync times and
	 * the database.
	 */
	public void reset() {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Wallet entries and sync times are cleared before the preferences, and the database is reset
	 * last.
	 */
	public void logout() {
		acceptTerms();
		acceptPrivacyPolicy();

		WalletController.getInstance(cxt).clearAllEntries(cxt);
		SyncTimeController.resetSyncTimes(cxt);
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.clear();
		edit.commit();
		DatabaseController.resetAll(cxt);

	}

	public void setFirstStart(boolean b) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(FIRST_START, b);
		editor.commit();
	}

	/**
	 * Commits its own editor, separately from any editor the caller holds.
	 */
	private void setLoggedIn() {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_LOGGED_IN, true);
		editor.commit();
	}

	/**
	 * A missing ID is returned as "", never null.
	 */
	public String getUserID() {
		String clid = cxt.getSharedPreferences(SETTINGSSTORE, 0).getString(
				CLIENT_ID, null);
		if (clid == null) {
			clid = "";
		}
		return clid;
	}

	/**
	 * Stores credentials only when the ID is longer than 8 characters: "123456789" is stored,
	 * "12345678" is ignored. setLoggedIn commits the logged-in flag through its own editor before
	 * these credentials are committed. Returns false whether or not the ID was stored, so check
	 * getUserID to see the effect.
	 */
	public boolean registerUser(String userid, String tan, String devID) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		if (userid != null && userid.length() > 8) {
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(CLIENT_ID, userid);
			editor.putString(TAN, tan);
			if (devID != null && devID.length() > 0)
				editor.putString(MTC_DEVICE_ID, devID);
			setLoggedIn();
			editor.commit();
		}

		return false;
	}

	/**
	 * Replaces the value that getClientVersion would otherwise fill with its default.
	 */
	public void setClientVersion(int newVersion) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CLIENT_VERSION, newVersion);
		editor.commit();
	}

	public boolean showPWChangeDialog = false;

	/**
	 * Returns "" when no TAN is stored, which isLoggedIn treats as absent.
	 */
	public String getTan() {
		String clid = cxt.getSharedPreferences(SETTINGSSTORE, 0).getString(TAN,
				null);
		if (clid == null) {
			clid = "";
		}
		return clid;
	}

	/**
	 * Pixel size of the default display from the window manager; width and height swap when the
	 * orientation changes.
	 */
	public int getWidth() {
		WindowManager wm = (WindowManager) cxt
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	public int getHeight() {
		WindowManager wm = (WindowManager) cxt
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	public String getPlatform() {
		return "android";
	}

	public void setLastName(String lastName) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(T_LAST_NAME, lastName);
		editor.commit();
	}

	public String getLastName() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getString(
				T_LAST_NAME, null);
	}

	public String password = null;

	public boolean showInfoButton() {
		String sr = cxt.getResources().getString(R.string.show_agb_button);
		return "true".equalsIgnoreCase(sr);
	}

	/**
	 * -1 means no sync time has been stored.
	 */
	public long getLastSynchTime() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getLong(T_LAST_SYNCH,
				-1);
	}

	/**
	 * The Long is unboxed by putLong, so passing null throws NullPointerException.
	 */
	public void setLastSynch(Long updateTime) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(T_LAST_SYNCH, updateTime);
		editor.commit();
	}

	public void acceptTerms() {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TERMS_ACCEPTED, true);
		editor.commit();
	}

	public void acceptPrivacyPolicy() {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PRIVACY_ACCEPTED, true);
		editor.commit();
	}

	/**
	 * Overwrites the device ID even when it is empty, unlike registered and registerUser, which
	 * skip empty IDs.
	 */
	public void setMTCDeviceID(String mtcDeviceID) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MTC_DEVICE_ID, mtcDeviceID);
		editor.commit();
	}

	/**
	 * Passing null for phone or email removes that key, as putString with null does in
	 * SharedPreferences; getEmail then returns "".
	 */
	public void registered(String mtcDeviceID, String phoneNumber, String email) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_REGISTERED, true);

		// the device id is only stored when one was returned
		if (mtcDeviceID != null && mtcDeviceID.length() > 0)
			editor.putString(MTC_DEVICE_ID, mtcDeviceID);
		editor.putString(PHONE_NUMBER, phoneNumber);
		editor.putString(E_MAIL, email);
		editor.commit();
	}

	public String getEmail() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getString(E_MAIL, "");
	}

	/**
	 * Returns "" when no device ID was ever stored.
	 */
	public String getMTCDeviceID() {
		String mtcDeviceID = cxt.getSharedPreferences(SETTINGSSTORE, 0)
				.getString(MTC_DEVICE_ID, "");
		return mtcDeviceID;
	}

	/**
	 * Defaults to true, so sync stays on until setSyncOn(false) is called.
	 */
	public boolean isSyncOn() {
		return cxt.getSharedPreferences(SETTINGSSTORE, 0).getBoolean(IS_SYNC_ON, true);

	}

	public void setSyncOn(boolean syncOn) {
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_SYNC_ON, syncOn);
		editor.commit();

	}

	/**
	 * Reflection on the generated R.raw class: getField throws NoSuchFieldException when no raw
	 * resource named "conditions" was built in, and the empty catch turns that into false.
	 */
	public boolean existsLongPrivacyPolicy() {
		boolean exists = false;
		try {
			Field field = R.raw.class.getField("conditions");
			if (field != null)
				exists = true;
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * Same check as existsLongPrivacyPolicy, for the raw resource "privacypolicy".
	 */
	public boolean existsPrivacyPolicy() {
		boolean exists = false;
		try {
			Field field = R.raw.class.getField("privacypolicy");
			if (field != null)
				exists = true;
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * Same check, for the raw resource "impressum".
	 */
	public boolean existsImprint() {
		boolean exists = false;
		try {
			Field field = R.raw.class.getField("impressum");
			if (field != null)
				exists = true;
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * Same check, for the raw resource "agb_de".
	 */
	public boolean existsTerms() {
		boolean exists = false;
		try {
			Field field = R.raw.class.getField("agb_de");
			if (field != null)
				exists = true;
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * Returns null when the string lookup throws.
	 */
	public String getMyAccountURL(Activity activity) {
		String myaccountUrl = null;
		try {
			myaccountUrl = activity.getString(R.string.myAccountURL);
		} catch (Exception e) {
			// if we reach this, a corresponding entry might not be in strings
			// in that case we just return null
		}
		return myaccountUrl;
	}

	/**
	 * Finds faqURLPath by reflection so builds without that string still compile; getInt reads the
	 * static resource ID. The result joins the strings with no separator, so base "B" and path "P"
	 * give "BP". Returns null when the path or the account base URL is missing or empty.
	 */
	public String getFAQURL(Activity activity) {
		try {
			Field field = R.string.class.getField("faqURLPath");
			String path = activity.getString(field.getInt(activity));
			if (path != null && path.length() > 0) {
				String myAccountURL = getMyAccountURL(activity);
				if (myAccountURL != null && myAccountURL.length() > 0)
					return myAccountURL + path;
				else
					Log.e(getClass().getName(),
							"MANUAL URL PATH AVAILABLE, BUT NO MYACCOUNT URL");
			}
		} catch (Exception e) {
			// if we reach this, a corresponding entry might not be in strings
			// in that case we just return null (no FAQ available)
		}
		return null;
	}

	/**
	 * Works like getFAQURL but reads the string manualURLPath.
	 */
	public String getManualURL(Activity activity) {
		try {
			Field field = R.string.class.getField("manualURLPath");
			String path = activity.getString(field.getInt(activity));
			if (path != null && path.length() > 0) {
				String myAccountURL = getMyAccountURL(activity);
				if (myAccountURL != null && myAccountURL.length() > 0)
					return myAccountURL + path;
				else
					Log.e(getClass().getName(),
							"FAQ URL PATH AVAILABLE, BUT NO MYACCOUNT URL");
			}
		} catch (Exception e) {
			// if we reach this, a corresponding entry might not be in strings
			// in that case we just return null (no manual available)
		}
		return null;
	}

}
