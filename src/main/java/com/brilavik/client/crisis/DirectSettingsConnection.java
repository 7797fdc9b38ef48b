package com.brilavik.client.crisis;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.TMTravelResponse;

import java.util.ArrayList;

public class DirectSettingsConnection extends HttpGetConnection {

	@Override
	protected int getType() {
		return 130;
	}

	public StatusResponse setLocalizationOn(boolean truth, Context cxt) throws Exception{
		ArrayList<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("isLocationOn",(truth)?"1":"0"));
        nameValuePairs.add(new BasicNameValuePair("push","0"));
        nameValuePairs.add(new BasicNameValuePair("apns",GCMRegistrar.getRegistrationId(cxt)));
        TMTravelResponse response = (TMTravelResponse) getXML(nameValuePairs,cxt);
        if (response == null){
        	return null;
        }else
        if (response.getConcreteResponses() == null){
        	return null;
        }else{
	        for(GeneralResponse aResponse : response.getConcreteResponses()){
		        if(aResponse instanceof StatusResponse){
		        	return (StatusResponse)aResponse;
		        }
	        }
	        return null;
        }
		
	}

}
