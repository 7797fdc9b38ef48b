/*
 * Uploads the queued Countly analytics events to the server as an HTTP POST and reports the status
 * the server returns. synchCountlyEvents wraps the Countly call queue in a CountlyEntries object,
 * posts it with the inherited postObject, and returns the status of the first StatusResponse
 * found.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.connection.HttpPostConnection;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.countly.CountlyEntries;

import ly.count.android.api.Countly;

public class CountlyConnection extends HttpPostConnection
{

    @Override
    protected int getType()
    {
        return 216;
    }

    public StatusResponse.Status synchCountlyEvents(Context cxt)
    {
        // Any exception is logged and swallowed, so null means either a failed request or a reply
        // with no StatusResponse.
        try
        {
            CountlyEntries ce = new CountlyEntries(cxt);
            ce.countlyEntries = Countly.sharedInstance().getCallQueue();

            TMTravelResponse response = postObject(ce, cxt);
            if (null != response && null != response.getConcreteResponses())
            {
                for (GeneralResponse aResponse : response
                        .getConcreteResponses())
                {
                    if (aResponse instanceof StatusResponse)
                    {
                        return ((StatusResponse) aResponse).getStatus();
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }

        return null;
    }
}
