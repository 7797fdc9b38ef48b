/*
 * Sends the user's push and calendar-email settings as GET parameters and returns the status of
 * the first StatusResponse in the reply, or null when there is none.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.TMTravelResponse;

import java.util.ArrayList;

public class PushSettingsConnection extends HttpGetConnection
{

    public StatusResponse.Status setSettings(Context cxt, long msisdn, boolean pushBool,
            String calendarEmail) throws Exception
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The msisdn parameter is added only for positive numbers, so 0 or a negative value omits
        // it from the request.
        if (msisdn > 0)
        {
            nameValuePairs.add(new BasicNameValuePair("msisdn", Long.toString(msisdn)));
        }
        nameValuePairs.add(new BasicNameValuePair("push", pushBool ? "1" : "0"));
        // The calem parameter is always added, whatever value calendarEmail holds.
        nameValuePairs.add(new BasicNameValuePair("calem", calendarEmail));

        TMTravelResponse response = (TMTravelResponse) getXML(nameValuePairs, cxt);

        if (null != response && null != response.getConcreteResponses())
        {
            for (GeneralResponse aResponse : response.getConcreteResponses())
            {
                if (aResponse instanceof StatusResponse)
                {
                    return ((StatusResponse) aResponse).getStatus();
                }
            }
        }

        return null;
    }

    @Override
    protected int getType()
    {
        return 130;
    }

}
