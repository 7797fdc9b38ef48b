package com.brilavik.model.client.xml.requests;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.client.connection.ConnectionSettings;

import java.util.Locale;
import java.util.TimeZone;

import org.simpleframework.xml.Element;

/**
 * Base of the XML requests. Simple XML writes every annotated field. Null object fields are left
 * out, but primitive fields are always written, even when they hold 0 or false.
 */
public class GeneralRequest {

	@Element(name = "responseType", required = false)
	protected String responseType = "XML"; 

	@Element(name = "encryptResponse", required = false)
	protected boolean encryptResponse = false;

	@Element(name = "mtcDeviceId", required = false)
	protected String mtcDeviceId = null;
	
	/**
	 * Lower-case here, while DeviceInfo sends its own "Android".
	 */
	@Element(name ="platform", required = false)
	protected String platform = "android";
	
	@Element(name="clientID", required = false)
	protected String clientID;

	/**
	 * Primitive int, so this element is always sent, as 0 if the lookup fails.
	 */
	@Element(name="persistableVersionID", required = false)
	protected int persistableVersionID;
	
	@Element(name="locale", required = false)
	protected String locale;
		
	@Element(name="clVersion", required = false)
	protected String clVersion;
	
	@Element(name="timeZoneId", required = false)
	protected String timeZoneId;
	
	@Element(name="timeZoneOffset", required = false)
	protected int timeZoneOffset;

	
	/**
	 * Fills the common fields from the Controller and device defaults, in this order. An exception
	 * at any step is only logged, so that field and all later ones keep their defaults. For
	 * example, if getMTCDeviceID throws, clVersion and the time zone fields stay null or 0.
	 */
	public GeneralRequest(Context cxt) {
		Controller ctr = Controller.getInstance(cxt);
		try {

			this.clientID = ctr.getUserID();
			this.persistableVersionID=ConnectionSettings.getPersistableVersionID(cxt);
			// Only the language code, such as "de", with no country part.
			this.locale = Locale.getDefault().getLanguage();
			this.mtcDeviceId = ctr.getMTCDeviceID();
			this.clVersion = ctr.getVersion();
			this.timeZoneId = TimeZone.getDefault().getID();
			// Offset in milliseconds at the current time, daylight saving included. A zone that
			// is at UTC+1 now gives 3600000.
			this.timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		} catch (Exception e) {
			Log.e(this.getClass().getName(),e.getMessage(),e);
		}
			
	}

	/**
	 * @return the clVersion
	 */
	public String getClVersion() {
		return clVersion;
	}

	/**
	 * @param clVersion the clVersion to set
	 */
	public void setClVersion(String clVersion) {
		this.clVersion = clVersion;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * @return the clientID
	 */
	public String getClientID() {
		return clientID;
	}

	/**
	 * @param clientID the clientID to set
	 */
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/**
	 * @return the persistableVersionID
	 */
	public int getPersistableVersionID() {
		return persistableVersionID;
	}

	/**
	 * @param persistableVersionID the persistableVersionID to set
	 */
	public void setPersistableVersionID(int persistableVersionID) {
		this.persistableVersionID = persistableVersionID;
	}

	/**
	 * @return the responseType
	 */
	public String getResponseType() {
		return responseType;
	}

	/**
	 * @param responseType the responseType to set
	 */
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	/**
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * @param locale the locale to set
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}
 /**
  * @return the encryptResponse flag
  */
	public boolean isEncryptResponse() {
		return encryptResponse;
	}
	 /**
	  * @param encryptResponse flag
	  */
	public void setEncryptResponse(boolean encryptResponse) {
		this.encryptResponse = encryptResponse;
	}
	/**
	 * @return the mtcDeviceId
	 */
	public String getMtcDeviceId() {
		return mtcDeviceId;
	}

	/**
	 * @param mtcDeviceId the mtcDeviceId to set
	 */
	public void setMtcDeviceId(String mtcDeviceId) {
		this.mtcDeviceId = mtcDeviceId;
	}

	/**
	 * @return the timeZoneId
	 */
	public String getTimeZoneId() {
		return timeZoneId;
	}

	/**
	 * @param timeZoneId the timeZoneId to set
	 */
	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	/**
	 * @return the timeZoneOffset
	 */
	public int getTimeZoneOffset() {
		return timeZoneOffset;
	}

	/**
	 * @param timeZoneOffset the timeZoneOffset to set
	 */
	public void setTimeZoneOffset(int timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}
	
	
}
