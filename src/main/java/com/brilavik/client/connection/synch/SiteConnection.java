/*
 * Fetches a site icon image at a requested display size, decodes the returned stream into a Bitmap
 * and re-encodes it as PNG bytes.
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

public class SiteConnection extends HttpGetConnection {
	@Override
	protected int getType() {
		return 211;
	}

	public byte[] retrieveSiteImage(Long siteID, Context cxt, int width, int height) throws Exception {
		byte[] res = null;

		// A negative id returns null before any request is made.
		if (siteID < 0) {
			return null;
		}

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		nameValuePairs.add(new BasicNameValuePair("imgId", String.valueOf(siteID)));	
		nameValuePairs.add(new BasicNameValuePair("requestType", "XML"));
		nameValuePairs.add(new BasicNameValuePair("dispWidth", String.valueOf(width)));
		nameValuePairs.add(new BasicNameValuePair("dispHeight", String.valueOf(height)));
		nameValuePairs.add(new BasicNameValuePair("bytesTotal", "100000"));
		nameValuePairs.add(new BasicNameValuePair("imgType", "SITE_ICON_IMAGE"));
		nameValuePairs.add(new BasicNameValuePair("returnType", "onlyImg"));

		InputStream is = getInputStream(nameValuePairs, cxt, true);

		Bitmap bmImg;
		// The finally block closes the stream whether decoding succeeds or throws.
		try {
			bmImg = BitmapFactory.decodeStream(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		// BitmapFactory.decodeStream returns null when the data cannot be decoded, which yields
		// null here.
		if (bmImg == null) {
			return null;
		}
		ByteArrayOutputStream streamz=new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored; the result is a fresh PNG of the
		// decoded bitmap, not the bytes the server sent.
		bmImg.compress(Bitmap.CompressFormat.PNG, 100, streamz);
		res = streamz.toByteArray();

		return res;
	}

}
