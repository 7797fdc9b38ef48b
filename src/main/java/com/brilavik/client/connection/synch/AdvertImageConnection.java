/*
 * Fetches an advert image over HTTP GET and returns it re-encoded as PNG bytes. requestAdvertImage
 * builds the query parameters, including the display width and height read from the Controller
 * singleton. It then opens the response with the inherited getInputStream, decodes the stream into
 * a Bitmap and compresses it into a byte array; getType supplies a fixed value to the base class.
 */
package com.brilavik.client.connection.synch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavik.client.Controller;
import com.brilavik.client.connection.HttpGetConnection;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class AdvertImageConnection extends HttpGetConnection
{

    public byte[] requestAdvertImage(Context cxt, int id) throws Exception
    {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("advert", "" + id));

        nameValuePairs.add(new BasicNameValuePair("dispWidth", ""
                + Controller.getInstance(cxt).getWidth()));
        nameValuePairs.add(new BasicNameValuePair("dispHeight", ""
                + Controller.getInstance(cxt).getHeight()));
        nameValuePairs.add(new BasicNameValuePair("bytesTotal", "100000"));
        nameValuePairs.add(new BasicNameValuePair("returnType", "onlyImg"));

        // The stream is closed in the finally block even when decoding throws.
        InputStream is = this.getInputStream(nameValuePairs, cxt, true);
        Bitmap bmImg;
        try
        {
            bmImg = BitmapFactory.decodeStream(is);
        }
        finally
        {
            is.close();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG compression is lossless, so the quality value of 100 has no effect on the output.
        bmImg.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();

    }

    @Override
    protected int getType()
    {
        return 206;
    }

}
