package com.brilavik.client.connection;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.security.SecureGetParameter;
import com.brilavik.model.client.xml.security.SecureGetRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * An abstract connection that allows connections based on HTTP GET,
 * returning XML.
 * 
 * Usually, this connection sends encrypted requests and receives
 * encrypted, gzipped xml responses.
 *
 */
public abstract class HttpGetConnection extends HttpConnection {
	
	/**
	 * Returns a GeneralResponse for the specified nameValuePairs and
	 * standard parameters.
	 * 
	 * @param nameValuePairs A list of get-parameter values
	 * @param cxt The Context
	 * @return A GeneralResponse
	 * @throws Exception Exceptions are thrown while reading data
	 */
	protected GeneralResponse getXML(List<NameValuePair> nameValuePairs, Context cxt) throws Exception {
		
		// A null list is replaced. A non-null list gets the extra entry added in place.
		if(nameValuePairs == null) {
			nameValuePairs = new ArrayList<>();
		}
		nameValuePairs.add(new BasicNameValuePair("responseType", "XML"));

		// Standard parameters are always added on this path.
		return get(nameValuePairs, cxt, true);
	}
	
	/**
	 * Returns a InputStream from the specified list of NameValuePairs to the server
	 * 
	 * @param nameValuePairs A list of NameValuePairs that will parsed to a get request and
	 * are appended to the url
	 * @param cxt The Context
	 * @param addStandardParams Specifies if standard parameters will be appended to the url
	 * @return An InputStream from the responded XMLfile
	 * @throws Exception Exception are thrown while reading data
	 */
	public InputStream getInputStream(List<NameValuePair> nameValuePairs, Context cxt, boolean addStandardParams) throws Exception {
		
		String url = getURL(cxt);
		
		// An empty list is also replaced, so a caller's empty list is never changed here.
		if(nameValuePairs == null || nameValuePairs.size() < 1) {
			nameValuePairs = new ArrayList<>();
		}
		
		if(addStandardParams)
			nameValuePairs = appendStandardParameters(nameValuePairs, cxt);

		url = url + "?";
		
		for(NameValuePair pair : nameValuePairs) {
			// Values are URL-encoded as UTF-8. URLEncoder.encode throws a NullPointerException on
			// a null value.
			url = url + pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
			url = url + "&";
		}

		// Drops the trailing '&', so "...?a=1&" becomes "...?a=1". With no parameters it drops the
		// '?' instead.
		url = url.substring(0, url.length()-1);
		
		Log.d(getClass().getName(),url);
		Request.Builder builder = new Request.Builder()
			.url(url)
			.addHeader("mtcdeviceid", Controller.getInstance(cxt).getMTCDeviceID())
			.addHeader("Accept-Encryption", "tmencryption");

		Response httpResponse = client.newCall(builder.build()).execute();
		ResponseBody entity = httpResponse.body();

        // The body is buffered fully so the raw bytes can be read again if the gzip check fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if(entity != null) {

			InputStream content = entity.byteStream();

            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = content.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
            } finally {
                httpResponse.close();
            }

            InputStream isForGzip;
            InputStream simpleStream;
            
            isForGzip = new ByteArrayInputStream(baos.toByteArray());
            simpleStream = new ByteArrayInputStream(baos.toByteArray());

            try {
                // The GZIPInputStream constructor reads the header at once, so data that is not
                // gzipped fails here and falls back to the raw bytes.
                return new GZIPInputStream(isForGzip);
            } catch (Exception e) {
                // not gzipped. maybe its unencrypted xml
                Log.e(this.getClass().getCanonicalName(), "nope no gzip",e);
                return simpleStream;
            }
        }
        
        // Returns null only when the response has no body.
        return null;
	}

	protected GeneralResponse get(List<NameValuePair> nameValuePairs, Context cxt, boolean addStandardParams) throws Exception {

		GeneralResponse result;

		// On the encrypted path the parameters travel inside a SecureGetRequest sent by
		// postEncrypted. Otherwise they go in the URL of a plain GET.
		if(shouldEncrypt()) {

			if(addStandardParams) {
				if(nameValuePairs == null) {
					nameValuePairs = new ArrayList<>();
				}
				nameValuePairs = appendStandardParameters(nameValuePairs, cxt);
			}

			SecureGetRequest req = new SecureGetRequest();
			SecureGetParameter param;

			for(NameValuePair pair : nameValuePairs) {
				param = new SecureGetParameter();
				param.name = pair.getName();
				param.value = pair.getValue();
				req.addParameter(param);
			}

			// Passes the fixed type 20. Because it is above zero, getType() is not used for the
			// SecureRequest.
			result = postEncrypted(req, cxt, 20);
		} else {

			InputStream inputStream = getInputStream(nameValuePairs, cxt, addStandardParams);

			ClassLoader thisClassLoader = cxt.getClassLoader();
			Thread.currentThread().setContextClassLoader(thisClassLoader);
			Serializer serializer = new Persister();

			result = serializer.read(TMTravelResponse.class, inputStream, false);
		}

		return result;
	}
}
