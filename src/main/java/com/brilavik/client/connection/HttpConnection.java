package com.brilavik.client.connection;

import android.content.Context;
import android.util.Log;

import com.brilavik.client.Controller;
import com.brilavik.client.RSACipher;
import com.brilavik.client.connection.legacy.BasicNameValuePair;
import com.brilavik.client.connection.legacy.NameValuePair;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.TMTravelResponse;
import com.brilavik.model.client.xml.security.SecureRequest;
import com.brilavik.model.client.xml.security.SecureXMLResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Abstract HTTP connection that handles encryption 
 * and standard form parameters
 *
 */
public abstract class HttpConnection {

    /**
     * The HttpClient is used for the connection
     */
    protected final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new CookieJar() {
                // Cookies are kept in memory only, keyed by the server root (scheme, host and port).
                // A cookie is sent back to any request to the same server.
                private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Replaces every cookie stored earlier for this server.
                    cookieStore.put(url.resolve("/"), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = cookieStore.get(url.resolve("/"));
                    // Returns an empty list instead of null when nothing is stored for the URL.
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            })
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * Returns the standard server url
     */
    protected String getURL(Context cxt) {
        return ConnectionSettings.getURL(cxt) + "/clientconnect";
    }

    /**
     * Determines if this connection should encrypt its request parameters.
     * By default, this value is "true", the connection may overwrite this to return false and
     * does not encrypt the returned XML.
     *
     * @return true (default) -> the connection is encrypted
     */
    protected boolean shouldEncrypt() {
        return true;
    }

    /**
     * Returns the connection type
     *
     * @return The connection type
     */
    protected abstract int getType();

    /* UTILITY METHODS: */

    /**
     * Formats a list of name value pairs and appends standard parameters to the list
     *
     * @param nameValuePairs The list of NameValuePairs that will be appended by
     *                       standard parameters
     * @param cxt            The Context
     * @return A new list of NameValuePairs with all standard parameters for this application
     * @throws Exception Exceptions are thrown while reading standard parameters from resources
     */
    public List<NameValuePair> appendStandardParameters(List<NameValuePair> nameValuePairs, Context cxt) throws Exception {

        // A null list is replaced by a new one. A non-null list is changed in place and returned.
        if (nameValuePairs == null) {
            nameValuePairs = new ArrayList<>();
        }

        Controller controller = Controller.getInstance(cxt);

        // Standard parameters are appended after the caller's entries. Each one is skipped if its
        // value is null or empty.
        addIfNotNull(nameValuePairs, "type", String.valueOf(getType()));
        addIfNotNull(nameValuePairs, "vrs", controller.getVersion());
        addIfNotNull(nameValuePairs, "clVariant", String.valueOf(controller.getClientVersion()));
        addIfNotNull(nameValuePairs, "baseVariant", "1");
        addIfNotNull(nameValuePairs, "locale", controller.getLocale());
        // Throws NumberFormatException if the version resource is not an integer.
        addIfNotNull(nameValuePairs, "pVersionId", String.valueOf(ConnectionSettings.getPersistableVersionID(cxt)));
        addIfNotNull(nameValuePairs, "mtcDeviceId", String.valueOf(Controller.getInstance(cxt).getMTCDeviceID()));
        addIfNotNull(nameValuePairs, "newVersion", "true");
        addIfNotNull(nameValuePairs, "requestType", "XML");
        addIfNotNull(nameValuePairs, "responseType", "XML");

        addIfNotNull(nameValuePairs, "timezone", TimeZone.getDefault().getID());
        // code and clid are sent only when the controller has a non-empty value for them.
        if (controller.getTan() != null && controller.getTan().length() > 0) addIfNotNull(nameValuePairs, "code", controller.getTan());
        addIfNotNull(nameValuePairs, "platform", controller.getPlatform());
        if (controller.getUserID() != null && controller.getUserID().length() > 0) addIfNotNull(nameValuePairs, "clid", controller.getUserID());

        return nameValuePairs;
    }

    /**
     * Method that adds a new NameValuePair with the specified
     * name and value to the list if the value is not null
     *
     * @param nameValuePairs The list to which the new NameValuePair will be
     *                       appended to
     * @param key            The Key of the new NameValuePair
     * @param value          The Value of the new NameValuePair
     */
    private void addIfNotNull(List<NameValuePair> nameValuePairs, String key, String value) {
        // Empty strings are skipped as well as nulls.
        if (value != null && value.length() > 0)
            nameValuePairs.add(new BasicNameValuePair(key, value));
    }

    /**
     * Processes a byte array with the MD5 algorithm and returns the hash
     * as an upper case hex string
     *
     * @param data The bytes of unprocessed data
     * @return The hashed bytes as upper case hex string
     * @throws Throwable Throws exceptions while reading/processing data
     */
    protected String processMD5(byte[] data) throws Throwable {

        MessageDigest md;

        md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(data);
        byte b[] = md.digest();
        String resultString = "";
        for (byte aB : b) {
            // Masking with 0xff maps each byte to 0..255 instead of a negative value. One-digit
            // results are zero-padded, so 0x0A gives "0A" and the 16 digest bytes give 32
            // characters.
            String tmpStr = Integer.toHexString(aB & 0xff);
            if (tmpStr.length() == 1) {
                resultString += ("0" + tmpStr);
            } else {
                resultString += tmpStr;
            }
        }
        return resultString.toUpperCase(Locale.getDefault());
    }

    /**
     * Method that allows the post of an object to the server in an encrypted
     * form
     *
     * @param encSend The object to encrypt, send and query
     * @param cxt     The Context
     * @param type    The type to use for the request
     * @return The response object
     * @throws Exception Throws exceptions while reading/processing data
     */
    protected GeneralResponse postEncrypted(Object encSend, Context cxt, int type) throws Exception {

        // The client key pair must exist before the private key is retrieved below.
        RSACipher.generateKeysIfTheyDoNotExist(cxt);

        Log.d("POST", "ENCRYTED!");

        String urlStr = getURL(cxt);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs = appendStandardParameters(nameValuePairs, cxt);
        nameValuePairs.add(new BasicNameValuePair("crypted", "true"));

        urlStr = urlStr + "?";

        for (NameValuePair nv : nameValuePairs) {
            // The type parameter is left out of the URL and goes inside the SecureRequest instead.
            if (!nv.getName().equals("type")) urlStr = urlStr + nv.getName() + "=" + nv.getValue() + "&";
        }

        Request.Builder builder = new Request.Builder()
                .url(urlStr)
                .addHeader("mtcdeviceid", Controller.getInstance(cxt).getMTCDeviceID())
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Accept-Encryption", "tmencryption");

        PublicKey serverPublicKey = RSACipher.retrieveServerPublicKey(cxt);
        PrivateKey clientPrivateKey = RSACipher.retrievePrivateKey(cxt);

        ClassLoader thisClassLoader = cxt.getClassLoader();
        // The serializer runs on the calling thread. Its context class loader is set to the app's
        // so the model classes can be resolved.
        Thread.currentThread().setContextClassLoader(thisClassLoader);
        Serializer serializer = new Persister();

        StringWriter sw = new StringWriter();
        serializer.write(encSend, sw);
        String plain = sw.toString();

        if (plain != null) {

            SecureRequest encRequest;

            // A type of zero or less falls back to this connection's getType().
            encRequest = new SecureRequest(plain, serverPublicKey, clientPrivateKey, type <= 0 ? getType() : type);

            serializer = new Persister();
            StringWriter requestWriter = new StringWriter();
            serializer.write(encRequest, requestWriter);
            String plainRequest = requestWriter.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), plainRequest);
            builder.post(requestBody);

        }

        // This is a blocking call. On Android it must not run on the main thread.
        Response httpResponse = client.newCall(builder.build()).execute();

        ResponseBody entity = httpResponse.body();
        if (entity != null) {

            InputStream content = entity.byteStream();

            // The whole body is buffered in memory so it can be parsed up to four times. Each
            // attempt needs its own stream over the same bytes, because a failed read consumes the
            // stream it used.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = content.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
            } finally {
                httpResponse.close();
            }
            baos.flush();

            InputStream isForRetry;
            InputStream isForRetry2;
            InputStream simpleRetryStream;

            content = new ByteArrayInputStream(baos.toByteArray());
            simpleRetryStream = new ByteArrayInputStream(baos.toByteArray());
            isForRetry = new ByteArrayInputStream(baos.toByteArray());
            isForRetry2 = new ByteArrayInputStream(baos.toByteArray());

            // Parsing is tried in this order: encrypted XML, plain XML, gzipped encrypted XML,
            // gzipped plain XML. Only the last attempt's exception reaches the caller.
            try {
                SecureXMLResponse encryptedResponse = serializer.read(SecureXMLResponse.class, content, false);
                return encryptedResponse.getDecryptedData(cxt);
            } catch (Exception e) {
                // nope. might have delivered simple xml
                try {
                    return serializer.read(TMTravelResponse.class, simpleRetryStream, false);
                } catch (Exception e2) {
                    Log.w("warn1", e);
                    try {
                        // Might have delivered encrypted and gzipped xml
                        GZIPInputStream gzis = new GZIPInputStream(isForRetry);
                        SecureXMLResponse encryptedResponse = serializer.read(SecureXMLResponse.class, gzis, false);
                        return	encryptedResponse.getDecryptedData(cxt);
                    } catch (Exception e3) {
                        Log.w("warn2", e3);
                        // last try: gzipped, unencrypted xml
                        GZIPInputStream gzis = new GZIPInputStream(isForRetry2);
                        return serializer.read(TMTravelResponse.class, gzis, false);
                    }
                }
            }
        }

        // Reached only when the response has no body.
        return null;
    }

    /**
     * Reads the whole stream as text and ends each line with "\n". The reader is always closed. On
     * an I/O error the trace is printed and the text read so far is returned.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }
}
