/*
 * Logs a user in by posting the username and a password hash to /auth/login together with the
 * client's public key, and can also send a handshake built from the stored user id; both replies
 * parse as AuthResponse.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

import com.brilavik.client.Controller;
import com.brilavik.model.client.xml.AuthResponse;
import com.brilavik.model.client.xml.authentication.AuthenticationRequest;

public class LoginConnection extends GenericConnection {

	public LoginConnection(Context cxt) {
		super(AuthResponse.class, cxt);
	}

	public AuthResponse login(String username, String password)
			throws Throwable {
		// The password is hashed from its UTF-8 bytes with processMD5, and only the hash goes into
		// the request.
		String processMD5 = processMD5(password.getBytes("UTF-8"));

		AuthenticationRequest request = new AuthenticationRequest(username,
				processMD5, cxt);

		return (AuthResponse) postAuth(request);
	}

	@Override
	protected String getUrl() {
		return getURL(cxt) + "/auth/login";
	}

    /**
     * Sends an authentication request carrying the user's ID together with
     * the client's public key.
     *
     * @return the {@link AuthResponse}
     * @throws Exception
     */
    public AuthResponse encryptionHandshake() throws Exception {
	    AuthenticationRequest request = new AuthenticationRequest(Controller.getInstance(cxt).getUserID(), cxt);
	    return (AuthResponse) postAuth(request);
    }
}
