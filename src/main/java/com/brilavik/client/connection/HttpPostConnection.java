/*
 * Sends an object to the server with POST and parses the reply as a TMTravelResponse. When the
 * caller's flag and shouldEncrypt() both allow it, the work goes to the inherited encrypted post.
 * Otherwise the standard parameters become a URL-encoded query string and, when encrypt is false,
 * the serialized object is sent as a gzipped body. The gzipped reply is then read back. The
 * shorter postObject overloads default to encryption on and no extra parameters.
 */
package com.brilavik.client.connection;

import android.annotation.SuppressLint;
import android.content.Context;

import com.brilavik.client.Controller;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.TMTravelResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Class allowing a connection based on HTTP POST requests
 * to the server
 *
 */
@SuppressLint("DefaultLocale")
public abstract class HttpPostConnection extends HttpConnection{

    @Override
    protected String getURL(Context cxt) {
        return ConnectionSettings.getURL(cxt) + "/clientconnect";
    }

    /**
     * Returns a TMTravelResponse for the specified object xml. Does not
     * add additional NameValuePairs other than the standard parameters
     *
     * @param xml The xml object to post
     * @param cxt The Context
     * @return The server's response
     * @throws Exception Exceptions are thrown while processing data
     */
    protected TMTravelResponse postObject(Object xml, Context cxt) throws Exception {
        return postObject(xml, cxt, true);
    }

    protected TMTravelResponse postObject(Object xml, Context cxt, boolean encrypt) throws Exception {
        return postObject(xml, null, cxt, encrypt);
    }

    @SuppressWarnings("deprecation")
    protected TMTravelResponse postObject(Object xml, List<NameValuePair> nameValuePairs, Context cxt, boolean encrypt) throws Exception {

        TMTravelResponse result;

        // Both conditions must hold, so a subclass whose shouldEncrypt() returns false forces the
        // plain path even when encrypt is true.
        if (encrypt && shouldEncrypt()) {
            // The cast assumes the decrypted reply is a TMTravelResponse; any other
            // GeneralResponse type throws ClassCastException here.
            result = (TMTravelResponse)postEncrypted(xml, cxt, getType());
        } else {
            String url = getURL(cxt);

            if (nameValuePairs == null) {
                nameValuePairs = new ArrayList<>();
            }

            // When a list is given, the standard parameters are appended to the caller's own list,
            // so that list grows.
            nameValuePairs = appendStandardParameters(nameValuePairs, cxt);

            url = url + "?";

            for (NameValuePair pair : nameValuePairs) {
                // Each value is URL-encoded as UTF-8 and followed by '&'. The last '&' is cut off
                // below, so base?type=5&vrs=2& becomes base?type=5&vrs=2.
                url = url + pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
                url = url + "&";
            }

            url = url.substring(0, url.length() - 1);

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("mtcdeviceid", Controller.getInstance(cxt).getMTCDeviceID())
                    .addHeader("Accept-Encoding", "gzip")
                    .addHeader("Accept-Encryption", "tmencryption");

            /* Send GZip compresed http Body */
            if(xml != null) {

                ClassLoader thisClassLoader = cxt.getClassLoader();
                // Points the thread's context class loader at the app's loader before serializing,
                // the same as the encrypted path does.
                Thread.currentThread().setContextClassLoader(thisClassLoader);
                Serializer serializer = new Persister();

                StringWriter sw = new StringWriter();
                serializer.write(xml, sw);
                String xmlString = sw.toString();

                if (encrypt) {
                    postEncrypted(cxt, xmlString);
                } else {

                    // The XML length is only a starting capacity for the buffer, which grows as
                    // the compressed bytes need.
                    ByteArrayOutputStream os = new ByteArrayOutputStream(xmlString.length());

                    GZIPOutputStream gos = new GZIPOutputStream(os);
                    gos.write(xmlString.getBytes());
                    // Closing the gzip stream finishes the compressed data, and this must happen
                    // before os.toByteArray() is read.
                    gos.close();

                    os.close();

                    RequestBody body = RequestBody.create(MediaType.parse("UTF-8"), os.toByteArray());

                    builder.post(body);
                }
            }

            Response httpResponse = client.newCall(builder.build()).execute();

            // The nested finally blocks close the gzip stream and then the response, even when
            // parsing throws.
            try {
                ResponseBody entity = httpResponse.body();

                if (entity == null) {
                    result = null;
                } else {
                /* Receiving gzip compressed body */
                    InputStream is = entity.byteStream();
                    // The reply is always read as gzip. A body that isn't gzipped makes this
                    // constructor throw, because this path has none of the fallbacks of the
                    // inherited encrypted post.
                    InputStream gzis = new GZIPInputStream(is);

                    try {
                        Serializer serializer = new Persister();
                        result = serializer.read(TMTravelResponse.class, gzis, false);
                    } finally {
                        gzis.close();
                    }
                }
            } finally {
                httpResponse.close();
            }
        }

        return result;
    }

    protected void postEncrypted(Context cxt, String xmlString) throws Exception {

    }

    protected void handleEncryptedRequest(){

    }
}
