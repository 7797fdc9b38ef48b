/*
 * Requests the office list for the customer configured in the string resources and returns the raw
 * response body as one string.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;

import com.brilavik.client.R;
import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class OfficeSelectionConnection extends HttpGetConnection
{

    private static final int TYPE = 218;

    public String requestOffices(Context cxt) throws Exception
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("customer", cxt.getString(R.string.customer)));

        InputStream is = this.getInputStream(nameValuePairs, cxt, true);
        // Reads with the platform default charset and joins lines with no separator, so a body of
        // "a\nb" comes back as "ab"; an empty body yields an empty string.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String tmp = "";
        while (true)
        {
            String line = reader.readLine();
            if (line == null)
            {
                break;
            }
            tmp = tmp + line;
        }

        return tmp;
    }

    @Override
    protected int getType()
    {
        return TYPE;
    }
}
