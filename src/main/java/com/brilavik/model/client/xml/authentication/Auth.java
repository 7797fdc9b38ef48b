package com.brilavik.model.client.xml.authentication;

/**
 * Credential holder reached only through AuthenticationRequest, since the class is
 * package-private.
 */
class Auth {

	private String user;
	/**
	 * Starts true, so a fresh instance reports its password as hashed until set otherwise.
	 */
	private Boolean passwordHashed = true;
	private String password;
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
