package com.brilavik.model.client.xml.authentication;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.RSACipher;
import com.brilavik.client.connection.ConnectionSettings;

import java.util.Locale;

public class AuthenticationRequest {

	private String		clid;
	private Auth		auth;
	private Register	register;
	private String		deviceId;
	private boolean		handShakeOnly			= false;
	private String		platform				= "android";
	private boolean		newRegistrationVersion	= true;
	private String		clVersion;
	private int			persistableVersion;
	private Locale		locale;

	/**
	 * c'tor setting the client version, persistable version and locale shared by all requests.
	 * @param cxt
	 */
	public AuthenticationRequest(Context cxt) {
		// This runs before each other constructor's try block, so version, persistable version and
		// locale are set even when key generation throws.
		this.clVersion = Controller.getInstance(cxt).getVersion();
		this.persistableVersion = ConnectionSettings.getPersistableVersionID(cxt);
		this.locale = Locale.getDefault();
	}

	/**
	 * c'tor to create an <code>AuthenticationRequest</code> with username and password
	 * @param username
	 * @param password
	 * @param cxt
	 */public AuthenticationRequest(String username, String password, Context cxt) {
		this(cxt);
		// Any exception here is only logged; auth can then stay null while the request object is
		// still returned.
		try {
			RSACipher.generateKeysIfTheyDoNotExist(cxt);
			auth = new Auth();
			auth.setPassword(password);
			auth.setUser(username);
			// The token is the app's customer string resource, the same for every user.
			auth.setToken(cxt.getString(R.string.customer));
		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
		}
	}

	/**
	 * c'tor to create an <code>AuthenticationRequest</code> used for a in-app-registration
	 * @param email
	 * @param password
	 * @param phoneNumber
	 * @param firstName
	 * @param lastName
	 * @param department
	 * @param customer
	 * @param cxt
	 */
	public AuthenticationRequest(String email, String password, String phoneNumber, String firstName, String lastName, String department,
			String customer, Context cxt) {
		// Only this constructor fills register; auth stays null for a registration.
		this(cxt);
		try {
			RSACipher.generateKeysIfTheyDoNotExist(cxt);
			this.register = new Register(email, password, phoneNumber, firstName, lastName, department, customer);
		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
		}
	}

	/**
	 * c'tor to perform a handshake with this <code>user</code>
	 * 
	 * @param user
	 * @param cxt
	 */
	public AuthenticationRequest(String user, Context cxt) {
		this(cxt);
		try {
			RSACipher.generateKeysIfTheyDoNotExist(cxt);
			// A handshake carries the user name but no password or token, and the user name
			// doubles as clid.
			handShakeOnly = true;
			auth = new Auth();
			auth.setUser(user);
			this.clid = user;
		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
		}
	}

	public String getClid() {

		return clid;
	}

	public void setClid(String clid) {

		this.clid = clid;
	}

	public Auth getAuth() {
	
		return auth;
	}

	public void setAuth(Auth auth) {
	
		this.auth = auth;
	}

	public String getPlatform() {
	
		return platform;
	}

	public void setPlatform(String platform) {
	
		this.platform = platform;
	}

	public boolean isNewRegistrationVersion() {
	
		return newRegistrationVersion;
	}

	public void setNewRegistrationVersion(boolean newRegistrationVersion) {
	
		this.newRegistrationVersion = newRegistrationVersion;
	}

	public String getClVersion() {
	
		return clVersion;
	}

	public void setClVersion(String clVersion) {
	
		this.clVersion = clVersion;
	}

	public int getPersistableVersion() {
	
		return persistableVersion;
	}

	public void setPersistableVersion(int persistableVersion) {
	
		this.persistableVersion = persistableVersion;
	}
}
