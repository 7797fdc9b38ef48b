/*
 * Downloads a barcode image for a train booking id and returns it as PNG bytes, or null when the
 * response does not decode to a bitmap. getBarcode sends the id through the inherited
 * getInputStream, decodes and closes the stream, then re-encodes the bitmap.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class BarCodeConnection extends HttpGetConnection
{

    public byte[] getBarcode(Context cxt, long trainID) throws Exception
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("trainBookingId", ""
                + trainID));
        InputStream is = this.getInputStream(nameValuePairs, cxt, true);

        // Stays null unless decoding succeeds; BitmapFactory.decodeStream returns null for data it
        // cannot decode, so callers must handle a null result.
        byte[] uservalue = null;

        Bitmap bmImg;
        try
        {
            bmImg = BitmapFactory.decodeStream(is);
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }

        if (bmImg != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmImg.compress(Bitmap.CompressFormat.PNG, 100, stream);
            uservalue = stream.toByteArray();
        }

        return uservalue;
    }

    @Override
    protected int getType()
    {
        return 212;
    }

}
