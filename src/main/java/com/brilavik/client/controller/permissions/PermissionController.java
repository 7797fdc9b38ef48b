package com.brilavik.client.controller.permissions;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.controller.permissions.model.Permission;
import com.brilavik.client.controller.permissions.model.Permissions;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PermissionController {
	
	public static final String P_HRS = "booking_hrs";
	public static final String P_SIXT = "booking_sixt";
	public static final String P_SEND_TRIP = "send_trip";
	public static final String P_FLIGHT_PLAN = "flight_plan";
	public static final String P_RAIL_PLAN = "rail_plan";
	
	public static final String P_TRAVELOFFICE = "traveloffice";
	public static final String P_CALENDAR = "calendar";
	public static final String P_BOOKING = "booking";
	public static final String P_WEATHER= "weather";
	public static final String P_CURRENCY = "currency";
	public static final String P_EMERGENCY = "emergency";
	public static final String P_SITES = "sites";
	public static final String P_FEEDBACK = "feedback";
	public static final String P_TRAVELGUARD = "travelguard";
	public static final String P_MYTAXI = "mytaxi";
	public static final String P_CHECKIN = "checkin";
	public static final String P_REGISTER = "register";
	public static final String P_TGSMS = "tgsms";
	public static final String P_CRISIS = "crisis";
	public static final String P_SSOLOGIN = "ssologin";
	
	private Map<String, Integer> permissions = new HashMap<String, Integer>();
	
	private static PermissionController INSTANCE = null;

	public static PermissionController getInstance(Context cxt){
		if(INSTANCE != null){
			return INSTANCE;
		}else{
			try {
				INSTANCE = new PermissionController(cxt);
			} catch (Exception e) {
				Log.e("PermissionController", e.getMessage(), e);
			}
			return INSTANCE;
		}
	}
	
	public PermissionController(Context cxt) throws Exception{
		
		InputStream inputStream = cxt.getResources().openRawResource(R.raw.app_permissions);
		
		ClassLoader thisClassLoader = cxt.getClassLoader();
		Thread.currentThread().setContextClassLoader(thisClassLoader);
		
		Serializer serializer = new Persister();
		Permissions tmpPermissions;
		try {
			tmpPermissions = serializer.read(Permissions.class, inputStream, false);
		} finally {
			inputStream.close();
		}
		
		for(Permission permission : tmpPermissions.getPermissions()){
			permissions.put(permission.getKey(), permission.getValue());
		}
	}
	
	//values which are in this List are forbidden by default
	private static final String[] defaultForbidden = {P_SIXT, P_HRS, P_SSOLOGIN};
	
	public boolean isAllowed(final String key, Context cxt){
		final String osName = System.getProperty("os.name"); // $NON-NLS-1$
		boolean isBB10 = false;
		if ((osName != null) && osName.equalsIgnoreCase("qnx")) { // bb10
			isBB10 = true;
		}

		if(isBB10 && key.equals(P_CALENDAR)){
			return false;
		}
		
		boolean retVal = false;
		boolean special = isSpecialRule(key);
		boolean forbiddenDefault = false;
		
		final Integer value = permissions.get(key);
		//if value is 0, it is forbidden
		if(value != null && value.intValue() == 0){
			forbiddenDefault = true;
		}else
		if(value != null){
			forbiddenDefault = false;
			final Controller cnt = Controller.getInstance(cxt);
			int clientVersion = cnt.getClientVersion();
			if(value > clientVersion){
				retVal = false;
			}else{
				retVal = true;
			}
		}else if(!special){
			//nothing set in permissions list, so take true
			retVal = true;
		}//else everything other is forbidden by default rule

		if(forbiddenDefault){
			retVal = false;
		}
		//"allow" reveals permission if module shall be activated
		//return true if module is not set (e.g. this is true for almost all the modules)
		return retVal;
	}
	
	private boolean isSpecialRule(String key){
		boolean retVal = false;
		if(defaultForbidden != null){
			for(String dForbidden : defaultForbidden){
				if(dForbidden.equals(key)){
					retVal = true;
					return retVal;
				}
			}
		}
		return retVal;
	}
}
