/*
 * Activity that, on creation, reads a serialized BookingResponse and a boolean isFrom flag from
 * the extras of its launching intent, then continues with the base TableView setup.
 */
package com.brilavik.client.connection.synch;

import android.os.Bundle;
import android.util.Log;

import com.brilavik.client.TableView;
import com.brilavik.model.client.xml.booking.BookingResponse;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BookingLocationSelectorActivity extends TableView
{

    private boolean isFrom;
    private BookingResponse bookingResponse;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // Any exception from reading the extras or parsing the XML with Simple's Persister is
        // logged, leaving isFrom false and bookingResponse null, and onCreate still continues to
        // super.onCreate.
        try
        {
            String xml = getIntent().getExtras().getString("transportItems");
            this.isFrom = getIntent().getExtras().getBoolean("isFrom");

            Serializer s = new Persister();
            this.bookingResponse = s.read(BookingResponse.class, xml);
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createView()
    {
    }

    @Override
    protected String getViewTitle()
    {
        return null;
    }

}
