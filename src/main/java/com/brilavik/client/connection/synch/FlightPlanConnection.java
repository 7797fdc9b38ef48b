/*
 * Queries flight connections between two airports for a date and returns the first
 * FlightPlanResponse in the server's XML reply, or null. requestFlightPlan trims the airport
 * arguments to their codes and passes them through the inherited getXML. It also sends the date
 * both as epoch milliseconds and as formatted text, plus two 0/1 flags.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.flightplan.FlightPlanResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FlightPlanConnection extends HttpGetConnection
{

    private final int TYPE = 131;
    /**
     * Formats in the device's default time zone and locale as two-digit day, month, four-digit
     * year, then 24-hour hours and minutes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

    public FlightPlanResponse requestFlightPlan(String depAirport, String arrAirport, long date,
            boolean onlyDirect, Context cxt, boolean timeSel) throws Exception
    {
        // manchmal bekommt man die Komplettbezeichnung, bsp: "HAM Hamburg"
        // dann möchte man nur die bekannten drei ersten Zeichen
        String pattern = "^[A-Z]{3,} .*$";
        // Example: "HAM Hamburg" matches (three or more capitals, a space, then anything) and
        // becomes "HAM"; a plain "HAM" has no space, so it is left unchanged.
        if (depAirport.matches(pattern))
        {
            depAirport = depAirport.substring(0, 3);
        }
        if (arrAirport.matches(pattern))
        {
            arrAirport = arrAirport.substring(0, 3);
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("depApt", depAirport));
        nameValuePairs.add(new BasicNameValuePair("arrApt", arrAirport));
        // The date goes out twice: as raw milliseconds and as the string produced by sdf.
        nameValuePairs.add(new BasicNameValuePair("outbounddate", Long.toString(date)));
        nameValuePairs.add(new BasicNameValuePair("outbounddatestr", this.sdf.format(new Date(date))));
        nameValuePairs.add(new BasicNameValuePair("timesel", timeSel ? "1" : "0"));
        nameValuePairs.add(new BasicNameValuePair("onlyDirect", onlyDirect ? "1" : "0"));
        TMTravelResponse response = (TMTravelResponse) this.getXML(nameValuePairs, cxt);
        if (null != response && null != response.getConcreteResponses())
        {
            for (GeneralResponse aResponse : response.getConcreteResponses())
            {
                if (aResponse instanceof FlightPlanResponse)
                {
                    return (FlightPlanResponse) aResponse;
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
