/*
 * Registers a new user by posting contact details, an upper-cased MD5 password hash and a token to
 * /auth/register along with the client's public key.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;

import com.brilavik.client.R;
import com.brilavik.client.RSACipher;
import com.brilavik.model.client.xml.AuthResponse;
import com.brilavik.model.client.xml.authentication.AuthenticationRequest;

public class RegisterConnection extends GenericConnection {

    public RegisterConnection(Context cxt) {
        super(AuthResponse.class, cxt);
    }

    public AuthResponse register(String firstname, String lastname, String eMail, String telephone,
                                 String password, String token) throws Throwable {
        // Keys must exist before postAuth reads the public key and before the reply is decrypted.
        RSACipher.generateKeysIfTheyDoNotExist(this.cxt);
        String hashedPwd = processMD5(password.getBytes());
        hashedPwd = hashedPwd.toUpperCase();

        // A null token falls back to the customer string resource.
        if (token == null) {
            token = cxt.getString(R.string.customer);
        }

        AuthenticationRequest authenticationRequest = new AuthenticationRequest(eMail,
                hashedPwd, telephone, firstname, lastname, null, token, cxt);

        return (AuthResponse) this.postAuth(authenticationRequest);
    }

    @Override
    protected String getUrl() {
        return getURL(cxt) + "/auth/register";
    }
}
