package com.brilavik.client.controller;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Persister;

public class HelpController {
	/**
	 * Static and replaced by every constructor run, so each new HelpController reloads the map
	 * that all instances share.
	 */
	private static Map<String, String> content = new HashMap<String, String>();
	private static HelpController instance = null;

	/**
	 * Singleton call.
	 */
	public static HelpController getInstance(Context cxt) {
		if (instance != null) {
			return instance;
		} else {
			instance = new HelpController(cxt);
			return instance;
		}
	}

	@Root(name = "helptext")
	static class HelpText {
		@Attribute
		public String activity;
		@Text
		public String text;
	}

	@Root(name = "help")
	static class HelpContent {
		@ElementList(inline = true)
		List<HelpText> helpTexts;
	}

	public boolean hasHelpText(String activity) {
		return content.containsKey(activity);
	}

	/**
	 * Returns a help text for the given activity.
	 * 
	 * This is done through looking up an entry in the raw help resource.
	 */
	public String getHelpText(String activity) {
		String result = "";
		try {
			result = content.get(activity);

			if (result == null) {
				result = "";
			}
		} catch (Exception e) {
			return "";
		}
		return result;
	}

	/**
	 * Returns a help text for the given activity formatted with the param.
	 * 
	 * This is done through looking up an entry in the raw help resource.
	 */
	public String getHelpText(String activity, String param) {
		// For an activity with no entry, String.format gets null and throws, and the catch returns
		// "". A call with one String argument resolves here rather than to the varargs form.
		String result = "";
		try {
			result = String.format(content.get(activity), param);
			if (result == null) {
				result = "";
			}
		} catch (Exception e) {
			return "";
		}
		return result;
	}

	/**
	 * If loading fails, the error is logged and the map keeps its previous contents, empty at
	 * first, so every lookup returns "".
	 */
	public HelpController(Context cxt) {
		InputStream in = null;
		try {
			in = cxt.getResources().openRawResource(R.raw.help);
			ClassLoader thisClassLoader = cxt.getClassLoader();
			// Set before reading so the serializer's lookups through the thread's context loader
			// can find this app's classes.
			Thread.currentThread().setContextClassLoader(thisClassLoader);

			Serializer serializer = new Persister();
			// false makes the read non-strict, so unknown elements and attributes in the resource
			// are skipped.
			HelpContent helpContent = serializer.read(HelpContent.class, in,
					false);

			content = new HashMap<String, String>();

			// map activity names to their help texts
			for (HelpText helptxt : helpContent.helpTexts) {
				content.put(helptxt.activity, helptxt.text);
			}

		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Returns a help text for the given activity formatted with the parameters.
	 * 
	 * This is done through looking up an entry in the raw help resource.
	 */
	public String getHelpText(String activity, Object... params) {
		String result = "";
		try {
			result = content.get(activity);
			if (result == null) {
				result = "";
			}
			// With null params the text is returned unformatted. A missing entry formats "" and
			// gives "".
			if (params != null) {
				result = String.format(result, params);
			}
		} catch (Exception e) {
			return "";
		}
		return result;
	}
}
