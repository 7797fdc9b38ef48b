package com.brilavik.client.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class MyCordovaPlugin extends CordovaPlugin {

	public static final String ME = "MyCordovaPlugin";



	@Override
	public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) {
		return true;

	}

}
