package com.brilavik.client.crisis;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LocationController {
	public static final int NETWORK_LOCATION = 0;
	public static final int GPS_LOCATION = 1;
	private String responseString;

	class LocationAnswer{
		public LocationingState state;
		int mode;
	}

	Timer timer1;
	LocationManager lm;
	LocationResult locationResult;
	boolean gps_enabled=false;
	boolean network_enabled=false;
	private LocationAnswer locationAnswer;
	public static final String TAG = "LocationController";

	public abstract static class LocationResult{
		public abstract void gotLocation(Location location, String uuid,LocationAnswer answer);
	}


	public LocationAnswer getLocation(Context context, LocationResult result, String token, int mode){
		//the LocationResult callback passes the location back to the caller
		locationResult = result;
		responseString = token;
		locationAnswer = new LocationAnswer();
		locationAnswer.mode = mode;
		if(lm==null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		//exceptions will be thrown if provider is not permitted.
		try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

		//don't start listeners if no provider is enabled
		if(!gps_enabled && !network_enabled){
			locationAnswer.state = LocationingState.BOTH_DISABLED;
			return locationAnswer;
		}

		try {
			Looper.prepare();
		}catch(Exception e){}

		if(!gps_enabled){
			locationAnswer.state = LocationingState.SUCCESS_GPS_DISABLED;
		}else
			if(!network_enabled){
				locationAnswer.state = LocationingState.SUCCESS_NETWORK_DISABLED;
			}else{
				locationAnswer.state = LocationingState.SUCCESS;
			}
		if(mode == GPS_LOCATION && gps_enabled){
			Log.i(TAG, "OBTAIN GPS LOCATION");
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}if((mode == NETWORK_LOCATION || mode == GPS_LOCATION) && network_enabled){
			Log.i(TAG, "OBTAIN NETWORK LOCATION");
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		}

		timer1=new Timer();
		
		timer1.schedule(new GetLastLocation(mode), 60000);
		Log.i(TAG, "Timer OK");

		return locationAnswer;
	}

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer1.cancel();
			locationResult.gotLocation(location, responseString, locationAnswer);
			lm.removeUpdates(this);

		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer1.cancel();
			locationResult.gotLocation(location, responseString, locationAnswer);
			lm.removeUpdates(this);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	class GetLastLocation extends TimerTask {
		private int mode;

		public GetLastLocation(int mode){
			this.mode = mode;
		}

		@Override
		public void run(){

			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc=null, gps_loc=null;
			LocationAnswer ls = new LocationAnswer();
			ls.mode = mode;
			ls.state = LocationingState.LAST_KNOWN_POSITION;

			if(mode == GPS_LOCATION && gps_enabled)
				gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if((mode == LocationController.NETWORK_LOCATION || mode == LocationController.GPS_LOCATION) && network_enabled)
				net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			//if there are both values use the latest one
			if(gps_loc!=null && net_loc!=null){
				if(gps_loc.getTime()>net_loc.getTime())
					locationResult.gotLocation(gps_loc,responseString, ls);
				else
					locationResult.gotLocation(net_loc,responseString, ls);
				return;
			}
			if(gps_loc!=null){
				locationResult.gotLocation(gps_loc,responseString, ls);
				return;
			}
			if(net_loc!=null){
				locationResult.gotLocation(net_loc,responseString, ls);
				return;
			}
			locationResult.gotLocation(null,responseString, ls);
		}
	}

	public static enum LocationingState{

		SUCCESS("s"),
		SUCCESS_GPS_DISABLED("s1"),
		SUCCESS_NETWORK_DISABLED("s2"),
		BOTH_DISABLED("d"),
		LAST_KNOWN_POSITION("lkn");

		private String code;
		private LocationingState(String c){
			code = c;
		}
		public String getCode(){
			return code;
		}

	}
}
