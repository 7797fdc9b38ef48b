/*
 * Sends three credential requests, password reset, TAN request and password change, as POSTed
 * CredentialsRequestXML objects and extracts the CredentialsResponseXML from the reply. Each
 * public method fills a request and then calls the private post helper, which calls postObject and
 * scans the concrete responses. Reset and TAN requests carry the customer string resource and are
 * sent with encrypt set to false. Password changes are sent with encrypt set to true and carry
 * upper-cased MD5 hashes.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.R;
import com.brilavik.client.connection.HttpPostConnection;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.credential.CredentialsRequestXML;
import com.brilavik.model.client.xml.credential.CredentialsResponseXML;

public class CredentialConnection extends HttpPostConnection
{

    /**
     * Values for setCredentialsType; resetPassword and requestTan pass the literals 1 and 3, which
     * equal the first and third constants.
     */
    public static final int TYPE_RESET_PASSWORD = 1;
    public static final int TYPE_CHANGE_PASSWORD = 2;
    public static final int TYPE_RESET_TAN = 3;

    /** Setzt das Passwort zurück */
    public CredentialsResponseXML resetPassword(Context cxt, String email)
    {
        return this.requestTanOrPW(cxt, email, 1);
    }

    /** Fordert eine neue TAN an */
    public CredentialsResponseXML requestTan(Context cxt, String email)
    {
        return this.requestTanOrPW(cxt, email, 3);
    }

    /**
     * Die Serverseite ist für die beiden hier anstehenden Operationen
     * identisch
     */
    private CredentialsResponseXML requestTanOrPW(Context cxt, String eMAil,
            int type)
    {
        CredentialsRequestXML request = new CredentialsRequestXML(cxt);
        request.setEmail(eMAil);
        request.setCredentialsType(type);
        request.setCustomer(cxt.getString(R.string.customer));
        return this.post(cxt, request, false);
    }

    /** Ändert das Passwort */
    public CredentialsResponseXML changePassword(Context applicationContext, String oldPW,
            String newPW1, String newPW2) throws Throwable
    {
        CredentialsRequestXML request = new CredentialsRequestXML(applicationContext);
        // Each password is hashed with processMD5 over its platform-default charset bytes and
        // upper-cased; the method does not compare the two new values before sending them.
        request.setOldPassword(this.processMD5(oldPW.getBytes()).toUpperCase());
        request.setNewPassword(this.processMD5(newPW1.getBytes()).toUpperCase());
        request.setNewPasswordRepeat(this.processMD5(newPW2.getBytes()).toUpperCase());
        request.setCredentialsType(TYPE_CHANGE_PASSWORD);
        // Passing true sends this request encrypted, unlike the reset and TAN requests.
        CredentialsResponseXML res = post(applicationContext, request, true);
        return res;
    }

    @Override
    protected int getType()
    {
        return 217;
    }

    private CredentialsResponseXML getCredentialResponseXML(TMTravelResponse tmTravelResponse)
    {
        if (null != tmTravelResponse && null != tmTravelResponse.getConcreteResponses())
        {
            for (GeneralResponse gr : tmTravelResponse.getConcreteResponses())
            {
                if (gr instanceof CredentialsResponseXML)
                {
                    return (CredentialsResponseXML) gr;
                }
            }
        }

        return null;
    }

    /**
     * Never throws: exceptions from postObject are logged and turned into null, the same result as
     * a reply without a CredentialsResponseXML.
     */
    private CredentialsResponseXML post(Context cxt, CredentialsRequestXML request,
            boolean encrypt)
    {
        CredentialsResponseXML ret;
        try
        {
            TMTravelResponse tmTravelResponse = postObject(request, cxt, encrypt);
            ret = getCredentialResponseXML(tmTravelResponse);
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getName(), e.getMessage(), e);
            ret = null;
        }

        return ret;
    }

}
