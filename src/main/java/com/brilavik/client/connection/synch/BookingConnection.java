/*
 * Sends a booking request as GET parameters and picks the booking reply out of the server's XML
 * answer. The request object turns itself into name/value pairs, the inherited getXML performs the
 * call, and the concrete responses are scanned in order.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.booking.BookingRequest;
import com.brilavik.model.client.xml.booking.BookingResponse;

import java.util.List;

public class BookingConnection extends HttpGetConnection
{

    protected int getType()
    {
        return 150;
    }

    public BookingResponse sendBookingRequest(BookingRequest bookingRequest,
            Context cxt) throws Exception
    {

        List<NameValuePair> nameValuePairs = bookingRequest.toParameters();

        TMTravelResponse response = ((TMTravelResponse) getXML(nameValuePairs,
                cxt));

        // Returns the first BookingResponse in the list, or null when the response, its list or a
        // matching entry is absent.
        if (null != response && null != response.getConcreteResponses())
        {
            for (GeneralResponse aResponse : response.getConcreteResponses())
            {
                if (aResponse instanceof BookingResponse)
                {
                    return (BookingResponse) aResponse;
                }
            }

        }

        return null;
    }

}
