/*
 * Queries rail connections between two places at a given time and returns the first
 * RailPlanResponse in the server's XML reply, or null if the reply, its list or a matching entry
 * is missing.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.railplan.RailPlanResponse;

import java.util.ArrayList;

public class RailPlanConnection extends HttpGetConnection
{

    private final int TYPE = 133;

    public RailPlanResponse requestRailPlan(String departure, String arrival, long date, Context cxt)
            throws Exception
    {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("from", departure));
        nameValuePairs.add(new BasicNameValuePair("to", arrival));
        // Unlike the flight plan query, only the raw epoch milliseconds are sent, with no
        // formatted date string, and departure and arrival pass through unchanged.
        nameValuePairs.add(new BasicNameValuePair("dateTime", Long.toString(date)));

        TMTravelResponse response = (TMTravelResponse) this.getXML(nameValuePairs, cxt);
        if (null != response && null != response.getConcreteResponses())
        {
            for (GeneralResponse aResponse : response.getConcreteResponses())
            {
                if (aResponse instanceof RailPlanResponse)
                {
                    return (RailPlanResponse) aResponse;
                }
            }

        }

        return null;
    }

    protected int getType()
    {
        return this.TYPE;
    }
}
