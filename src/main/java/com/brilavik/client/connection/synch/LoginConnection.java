/*
 * Authenticates the user and returns the LoginResponse from the server's XML reply, or null if
 * none is present. login uses the inherited shouldEncrypt to choose between an encrypted post of
 * an AuthenticationRequestXML and plain GET parameters. encryptionHandshake sends the stored user
 * id through the same encrypted path. All three paths share retrieveAnswer, which returns the
 * first LoginResponse found.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.Controller;
import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.LoginResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.authentication.AuthenticationRequestXML;

import java.util.ArrayList;

public class LoginConnection extends HttpGetConnection
{

    protected int getType()
    {
        return 201;
    }

    private LoginResponse retrieveAnswer(TMTravelResponse response)
    {
        if (null != response && null != response.getConcreteResponses())
        {
            for (GeneralResponse aResponse : response.getConcreteResponses())
            {
                if (aResponse instanceof LoginResponse)
                {
                    return (LoginResponse) aResponse;
                }
            }
        }
        return null;
    }

    /** Login mit der verschlüsselten Authentifizierung */
    public LoginResponse encryptedLogin(String username, String password, Context cxt)
            throws Throwable
    {
        // The password is MD5-hashed over its UTF-8 bytes and, unlike the registration and
        // credential requests, is not upper-cased.
        String hashedPassword = this.processMD5(password.getBytes("UTF-8"));

        AuthenticationRequestXML arx = new AuthenticationRequestXML(username, hashedPassword, cxt);

        TMTravelResponse response = (TMTravelResponse) postEncrypted(arx, cxt, 211);
        LoginResponse res = retrieveAnswer(response);
        return res;
    }

    /** Verschlüsselter Handshake mit der gespeicherten Benutzer-ID */
    public LoginResponse encryptionHandshake(Context cxt) throws Throwable
    {
        // Uses the user id held by the Controller singleton instead of a user name and password.
        AuthenticationRequestXML arx = new AuthenticationRequestXML(Controller.getInstance(cxt)
                .getUserID(), cxt);

        TMTravelResponse response = (TMTravelResponse) postEncrypted(arx, cxt, 211);
        LoginResponse res = retrieveAnswer(response);
        return res;
    }

    public LoginResponse login(String username, String password, Context cxt) throws Throwable
    {
        LoginResponse res;
        if (shouldEncrypt())
        {
            res = this.encryptedLogin(username, password, cxt);
        }
        else
        {
            // klassisch username/passwort als GET-Parameter
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", this.processMD5(password.getBytes("UTF-8"))));

            TMTravelResponse travelResponse = (TMTravelResponse) getXML(nameValuePairs, cxt);
            res = retrieveAnswer(travelResponse);
        }
        return res;
    }

}
