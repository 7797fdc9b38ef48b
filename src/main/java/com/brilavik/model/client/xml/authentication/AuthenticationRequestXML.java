/*
 * Builds the body of an authentication call: either a full login with user, password and token, or
 * a handshake that only names the user. Both constructors make sure an RSA key pair exists, read
 * its public key and store it Base64-encoded in publicKey, then record the client and persistable
 * versions. The login constructor turns any failure into an IllegalStateException, while the
 * handshake constructor only logs it. Simple XML writes the annotated fields as elements under an
 * AuthenticationRequestXML root.
 */
package com.brilavik.model.client.xml.authentication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.RSACipher;
import com.brilavik.client.connection.ConnectionSettings;

import java.security.PublicKey;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AuthenticationRequestXML")
public class AuthenticationRequestXML {

	@Element(name = "platform", required = false)
	private String				platform					= "android";
	@Element(name = "newRegistrationVersion", required = false)
	private boolean				newRegistrationVersion		= true;

	/**
	 * Boxed, so it can be null; it is set right after key generation, so it stays null only when
	 * that first step fails.
	 */
	@Element(name = "handshakeOnly", required = false)
	private Boolean				handShakeOnly;
	@Element(name = "Auth", required = false)
	private AuthXML				auth;
	@Element(name = "clid", required = false)
	private String				clid;
	
	@Element(name = "clVersion", required = false)
	private String		clVersion;
	
	/**
	 * An int, so the element always carries a value, which is 0 when no version was set.
	 */
	@Element(name = "persistableVersion", required = false)
	private int		persistableVersion;
	
	

	@SuppressLint("NewApi")
	public AuthenticationRequestXML(String username, String password, Context c) {
		// Unlike AuthenticationRequest, the versions are set last inside the try; an earlier
		// failure is logged and rethrown, so no incomplete request is returned.
		try {
			RSACipher.generateKeysIfTheyDoNotExist(c);
			this.handShakeOnly = false;
			this.auth = new AuthXML();

			this.auth.setPassword(password);
			this.auth.setUser(username);

			this.auth.setToken(c.getString(R.string.customer));
			// Reads the key that the call at the start of the try has just ensured exists; the two
			// calls must stay in this order.
			PublicKey rsakey = RSACipher.retrievePublicKey(c);

			// Flag 0 is Base64.DEFAULT, which breaks the output into lines and ends it with a
			// newline.
			this.publicKey = Base64.encodeToString(rsakey.getEncoded(), 0);
			
			this.clVersion = Controller.getInstance(c).getVersion();
			this.persistableVersion = ConnectionSettings.getPersistableVersionID(c);

		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
			throw new IllegalStateException(ex);
		}

	}

	
	/**
	 * c'tor to perform a handshake with this <code>user</code>
	 * 
	 * @param user
	 * @param c
	 */
	public AuthenticationRequestXML(String user, Context c) {
		try {
			RSACipher.generateKeysIfTheyDoNotExist(c);
			this.handShakeOnly = true;
			this.auth = new AuthXML();

			this.auth.setUser(user);
			// For a handshake the user name also serves as clid, and no password or token is set.
			this.clid = user;
			PublicKey rsakey = RSACipher.retrievePublicKey(c);
			this.publicKey = Base64.encodeToString(rsakey.getEncoded(), 0);
			Log.i("HANDSHAKE", "publickey. " + publicKey);
			
			this.clVersion = Controller.getInstance(c).getVersion();
			this.persistableVersion = ConnectionSettings.getPersistableVersionID(c);
			
			
		}
		catch (Exception ex) {
			// Not rethrown: the object is still returned, with every field after the failing step
			// left null or 0.
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
		}
	}

	public AuthXML getAuth() {

		return auth;
	}

	public void setAuth(AuthXML auth) {

		this.auth = auth;
	}

	public String getClid() {

		return clid;
	}

	public void setClid(String clid) {

		this.clid = clid;
	}

	public Boolean getHandShakeOnly() {

		return handShakeOnly;
	}

	public void setHandShakeOnly(Boolean handShakeOnly) {

		this.handShakeOnly = handShakeOnly;
	}



	@Element(name = "publicKey", required = false)
	private String	publicKey;

	public String getPublicKey() {

		return publicKey;
	}

	public void setPublicKey(String publicKey) {

		this.publicKey = publicKey;
	}

	public String getPlatform() {
	
		return platform;
	}

	public void setPlatform(String platform) {
	
		this.platform = platform;
	}
	
	

	public String getClVersion() {
	
		return clVersion;
	}

	public void setClVersion(String clVersion) {
	
		this.clVersion = clVersion;
	}

	public boolean isNewRegistrationVersion() {
	
		return newRegistrationVersion;
	}

	public void setNewRegistrationVersion(boolean newRegistrationVersion) {
	
		this.newRegistrationVersion = newRegistrationVersion;
	}

	public int getPersistableVersion() {
	
		return persistableVersion;
	}

	public void setPersistableVersion(int persistableVersion) {
	
		this.persistableVersion = persistableVersion;
	}

}
