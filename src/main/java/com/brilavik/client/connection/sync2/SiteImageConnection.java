/*
 * Downloads a site image, sent as Base64 text inside an ImageResponse from /sites/image/<id>, and
 * decodes it into a Bitmap.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.brilavik.model.client.json.sites.ImageResponse;

import java.io.IOException;

public class SiteImageConnection extends GenericConnection {

    public SiteImageConnection(Context cxt) {
        super(ImageResponse.class, cxt);
    }

    public Bitmap getImage(long id) throws Exception {

        Bitmap bitmap = null;
        // Request errors propagate, while a null reply or undecodable data is logged and yields
        // null; BitmapFactory also returns null for bytes that are not an image.
        ImageResponse imageresponse = (ImageResponse) get("" + id);
        try {
            byte[] b = Base64.decode(imageresponse.getImage(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return bitmap;
    }

    private Bitmap downloadBitmap(String url) throws IOException {
        return null;
    }

    @Override
    protected String getUrl() {
        return getURL(cxt) + "/sites/image/";
    }
}
