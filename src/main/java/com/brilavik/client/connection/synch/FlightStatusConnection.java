/*
 * Fetches the status of one flight by flight code and departure and arrival times and returns the
 * first FlightStatusResponse in the reply, or null. getFlightStatus stores a URL built from
 * ConnectionSettings in a static field before calling getXML, and the getURL override returns that
 * field.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.ConnectionSettings;
import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.flightStatus.FlightStatusResponse;

import java.util.ArrayList;

public class FlightStatusConnection extends HttpGetConnection
{

    private static String URL;

    public FlightStatusResponse getFlightStatus(Context cxt, String depTime,
            String arrTime, String code) throws Exception
    {

        // Set on every call before the request; because the field is static, all instances share
        // the last value written.
        URL = ConnectionSettings.getURL(cxt) + "/clientconnect";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("flightNumber", code));
        nameValuePairs.add(new BasicNameValuePair("arrivalDate", arrTime));
        nameValuePairs.add(new BasicNameValuePair("DepartureDate", depTime));

        TMTravelResponse response = (TMTravelResponse) getXML(nameValuePairs,
                cxt);
        if (null != response && null != response.getConcreteResponses())
        {
            for (GeneralResponse aResponse : response.getConcreteResponses())
            {
                if (aResponse instanceof FlightStatusResponse)
                {
                    return (FlightStatusResponse) aResponse;
                }
            }

        }

        return null;
    }

    /**
     * Returns null until getFlightStatus has run at least once in this process.
     */
    protected String getURL()
    {
        return URL;
    }

    protected int getType()
    {
        return 143;
    }
}
