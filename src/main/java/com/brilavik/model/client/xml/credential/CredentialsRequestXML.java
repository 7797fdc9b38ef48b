package com.brilavik.model.client.xml.credential;

import android.content.Context;

import com.brilavik.model.client.xml.requests.GeneralRequest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request of type 217 for the user's credentials: reset the password (credentialsType 1), change
 * it (2) or send a new TAN (3). Passwords are upper-case MD5 hex. The server answers with a
 * {@link CredentialsResponseXML}.
 */
@Root(name = "CredentialsRequestXML")
public class CredentialsRequestXML extends GeneralRequest {

	@Element(name = "email", required = false)
	private String email;

	/**
	 * Primitive, so it is always written.
	 */
	@Element(name = "credentialsType", required = false)
	private int credentialsType;

	@Element(name = "customer", required = false)
	private String customer;

	@Element(name = "oldPassword", required = false)
	private String oldPassword;

	@Element(name = "newPassword", required = false)
	private String newPassword;

	@Element(name = "newPasswordRepeat", required = false)
	private String newPasswordRepeat;

	/**
	 * Fills the common request fields from the Controller, see {@link GeneralRequest}.
	 */
	public CredentialsRequestXML(Context cxt) {
		super(cxt);
	}

	/** @param email the account's e-mail address (reset password / new TAN) */
	public void setEmail(String email) {
		this.email = email;
	}

	/** @param credentialsType 1 reset password, 2 change password, 3 new TAN */
	public void setCredentialsType(int credentialsType) {
		this.credentialsType = credentialsType;
	}

	/** @param customer the app's customer token */
	public void setCustomer(String customer) {
		this.customer = customer;
	}

	/** @param oldPassword the current password, upper-case MD5 hex */
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	/** @param newPassword the new password, upper-case MD5 hex */
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	/** @param newPasswordRepeat the repeated new password, upper-case MD5 hex */
	public void setNewPasswordRepeat(String newPasswordRepeat) {
		this.newPasswordRepeat = newPasswordRepeat;
	}
}
