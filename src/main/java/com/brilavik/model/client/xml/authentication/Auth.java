/*
 * Carries the login credentials that AuthenticationRequest fills in: user, password and a token
 * taken from the customer string resource. Only those three fields are annotated, so only they are
 * read or written as user, password and token elements, while passwordHashed, oAuthType and
 * oAuthKey live only in memory. The class is package-private, so only code in this package can
 * build one.
 */
package com.brilavik.model.client.xml.authentication;

import org.simpleframework.xml.Element;

class Auth {

	@Element(name = "user", required = false)
	private String user;
	private Boolean passwordHashed = true;
	@Element(name = "password", required = false)
	private String password;
	@Element(name = "token", required = false)
	private String token;
	private String oAuthType;
	private String oAuthKey;

	public String getUser() {

		return user;
	}

	public void setUser(String user) {

		this.user = user;
	}

	public Boolean getPasswordHashed() {

		return passwordHashed;
	}

	public void setPasswordHashed(Boolean passwordHashed) {

		this.passwordHashed = passwordHashed;
	}

	public String getPassword() {

		return password;
	}

	public void setPassword(String password) {

		this.password = password;
	}

	public String getToken() {

		return token;
	}

	public void setToken(String token) {

		this.token = token;
	}

	public String getoAuthType() {
	
		return oAuthType;
	}

	public void setoAuthType(String oAuthType) {
	
		this.oAuthType = oAuthType;
	}

	public String getoAuthKey() {
	
		return oAuthKey;
	}

	public void setoAuthKey(String oAuthKey) {
	
		this.oAuthKey = oAuthKey;
	}

}
