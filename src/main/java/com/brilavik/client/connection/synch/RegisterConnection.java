/*
 * Registers a new user by posting an encrypted RegistrationRequest and returns the first
 * RegisterResponse in the reply, or null. registerEncrypted first ensures an RSA key pair exists,
 * then fills in the personal data and the upper-cased MD5 password hash. It chooses the customer
 * value, attaches the Base64 public key, and hands the request to postEncrypted.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;
import android.util.Base64;

import com.brilavik.client.R;
import com.brilavik.client.RSACipher;
import com.brilavik.client.connection.HttpPostConnection;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.RegisterResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.requests.RegistrationRequest;
import com.brilavik.model.client.xml.requests.XMLRegister;

import java.security.PublicKey;

public class RegisterConnection extends HttpPostConnection
{

    @Override
    protected int getType()
    {
        return 202;
    }

    public RegisterResponse registerEncrypted(String firstName, String lastName,
            String mail, String phone, String password, String token, Context cxt)
            throws Throwable
    {
        // Called first so that a key pair exists before retrievePublicKey is used further down.
        RSACipher.generateKeysIfTheyDoNotExist(cxt);

        RegistrationRequest rrequest = new RegistrationRequest(cxt);

        XMLRegister register = new XMLRegister();
        register.firstName = firstName;
        register.lastName = lastName;
        register.email = mail;
        register.phoneNumber = phone;

        String hash = this.processMD5(password.getBytes());
        register.password = hash.toUpperCase();

        // A non-null token replaces the customer string resource as the customer value.
        rrequest.customer = (token == null) ? cxt.getString(R.string.customer)
                : token;

        PublicKey rsakey = RSACipher.retrievePublicKey(cxt);
        // Base64.DEFAULT inserts line breaks into the encoded key text.
        rrequest.publicKey = Base64.encodeToString(rsakey.getEncoded(), Base64.DEFAULT);
        rrequest.register = register;

        TMTravelResponse response = (TMTravelResponse) postEncrypted(rrequest, cxt, 214);
        RegisterResponse res = this.retrieveAnswer(response);

        return res;
    }

    private RegisterResponse retrieveAnswer(TMTravelResponse response)
    {
        if (null != response && null != response.getConcreteResponses())
        {
            for (GeneralResponse aResponse : response.getConcreteResponses())
            {
                if (aResponse instanceof RegisterResponse)
                {
                    return (RegisterResponse) aResponse;
                }
            }

        }

        return null;
    }

}
