/*
 * Sends JSON requests for subclasses, which supply an endpoint through getUrl and call get or
 * post; replies are parsed with Gson into the class given to the constructor. Each request carries
 * the device id from Controller and uses its own DefaultHttpClient, which is shut down afterwards
 * unless post is asked to return it. A post gzips the JSON body, signs the compressed bytes with
 * the client's private key and encrypts them with a fresh AES key that is itself RSA-encrypted for
 * the server. handleResponse reverses this for replies marked as encrypted: unwrap the key,
 * decrypt, check the server's signature, gunzip, parse.
 */
package com.brilavik.client.connection.sync2;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.brilavik.client.AESCipher;
import com.brilavik.client.Controller;
import com.brilavik.client.RSACipher;
import com.brilavik.client.connection.ConnectionSettings;
import com.brilavik.client.connection.HttpConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public abstract class GenericConnection extends HttpConnection {

    /**
     * Class Gson fills from each decrypted reply, fixed per subclass.
     */
    private Class type;
    protected final Context cxt;

    /**
     * Root shared by the subclasses, whose getUrl appends their own path to it.
     */
    @Override
    protected String getURL(Context cxt) {
        return ConnectionSettings.getURL(cxt) + "/core/starfall";
    }

    protected GenericConnection(Class type, Context cxt) {
        this.type = type;
        this.cxt = cxt;
    }

    /**
     * createURL appends the subPath and parameters to this value, and post checks it for /auth/
     * before sending a public key.
     */
    protected abstract String getUrl();

    protected Object post(Object b) throws Exception {
        return post(null, null, b, null);
    }

    /**
     * Adds the client's public key header, which post allows only when getUrl contains /auth/.
     */
    protected Object postAuth(Object b) throws Exception {
        return post(null, null, b, getPublicKey());
    }

    protected Object post(String subPath, List<NameValuePair> parameters,
                          Object postBody, String publicKey64) throws Exception {
        return post(subPath, parameters, postBody, publicKey64, false);
    }

    protected Object post(Object postBody, String subPath) throws Exception {
        return post(subPath, null, postBody, null, false);
    }

    /**
     * With returnHttpClient true the reply is not parsed and the client is returned still open, so
     * the caller must shut its connection manager down; otherwise shutdown follows handleResponse
     * even if parsing throws.
     */
    @SuppressWarnings("deprecation")
    protected Object post(String subPath, List<NameValuePair> parameters,
                          Object postBody, String publicKey64, boolean returnHttpClient)
            throws Exception {

        String url = createURL(getUrl(), subPath, parameters);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpClient httpClient = client;

        HttpPost postMethod = new HttpPost(url);
        postMethod.setHeader("mtcdeviceid", Controller.getInstance(cxt)
                .getMTCDeviceID());

        if (!shouldEncrypt())
            throw new Exception("not yet implemented!!");

        else if (publicKey64 != null) {
            // Any other URL makes the call throw before anything is sent.
            if (getUrl().contains("/auth/")) {
                postMethod.addHeader("publicKey",
                        URLEncoder.encode(publicKey64, "UTF-8"));
                postMethod.addHeader("auth", "on");
            } else
                throw new Exception(
                        "not allowed! subPath must contatin /auth/ if public key is in header!!");
        }

        // Replies are decrypted later only when their encryption header equals tmencryption.
        postMethod.addHeader("Accept-Encoding", "gzip,tmencryption");
        postMethod.addHeader("Content-Type", "application/json");
        {
            // encrypt returns the ciphertext, the wrapped key and the signature in slots 0, 1 and
            // 2.
            String[] encryptStuff = encrypt(cxt, postBody);
            postMethod.addHeader("key", encryptStuff[1]);
            postMethod.addHeader("signature", encryptStuff[2]);
            postMethod
                    .setEntity(new StringEntity(encryptStuff[0], HTTP.UTF_8));
        }
        // Unlike get, the HTTP status is not checked before parsing.
        HttpResponse response = httpClient.execute(postMethod);

        if (returnHttpClient) {
            return httpClient;
        }
        try {
            return handleResponse(cxt, response);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected Object get() throws Exception {
        return get(null, null);
    }

    protected Object get(String subPath) throws Exception {
        return get(subPath, null);
    }

    protected Object get(List<NameValuePair> parameters) throws Exception {
        return get(null, parameters);
    }

    /**
     * Sends no body and no key headers; the encryption token is offered only when shouldEncrypt is
     * true.
     */
    protected Object get(String subPath, List<NameValuePair> parameters)
            throws Exception {

        String url = createURL(getUrl(), subPath, parameters);
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet getMethod = new HttpGet(url);

        getMethod.setHeader("mtcdeviceid", Controller.getInstance(cxt)
                .getMTCDeviceID());

        if (shouldEncrypt())
            getMethod.addHeader("Accept-Encoding", "gzip,tmencryption");

        HttpResponse response = httpClient.execute(getMethod);
        try {
            // The finally block shuts the client down whether parsing succeeds or the status check
            // throws.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return handleResponse(cxt, response);
            } else {
                throw new ConnectionFailedException();
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * The AES key string is Base64-encoded and RSA-encrypted for the server, while the gzipped
     * JSON is signed with the client's private key and AES-encrypted, so the server can decrypt
     * and then verify the same compressed bytes.
     */
    protected String[] encrypt(Context cxt, Object object) throws Exception {

        PublicKey serverPublicKey = RSACipher.retrieveServerPublicKey(cxt);
        PrivateKey clientPrivateKey = RSACipher.retrievePrivateKey(cxt);

        ClassLoader thisClassLoader = cxt.getClassLoader();
        Thread.currentThread().setContextClassLoader(thisClassLoader);
        Gson gson = new Gson();
        String input = gson.toJson(object);

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        GZIPOutputStream gos = new GZIPOutputStream(os);

        // getBytes uses the platform charset; gos must be closed before os is read so the gzip
        // trailer is written.
        byte[] a = input.getBytes();
        gos.write(a);
        gos.close();
        String key = AESCipher.generateKey(32);
        byte[] keyAsByteArray = Base64.encode(key.getBytes(), Base64.DEFAULT);

        // ENCRYPTION OF BYTEARRAY AND SIGNING
        byte[] keyArray = RSACipher.rsaEncrypt(keyAsByteArray,
                serverPublicKey);

        byte[] comprPlain = os.toByteArray();

        byte[] sign = RSACipher.sign(comprPlain, clientPrivateKey);

        String signatureString = RSACipher.byteArrToString(sign);

        AESCipher aCipher = new AESCipher(key);

        byte[] enc = aCipher.encrypt(comprPlain);

        String dataString = RSACipher.byteArrToString(enc);
        String keyString = RSACipher.byteArrToString(keyArray);

        String[] returnValue = {dataString, keyString, signatureString};

        return returnValue;
    }

    /**
     * A gzip Content-Encoding wraps the stream, and if wrapping fails the raw stream is read
     * instead. Decryption happens only when the encryption header equals tmencryption, ignoring
     * case.
     */
    private Object handleResponse(Context cxt, HttpResponse response)
            throws Exception {

        InputStream instream = response.getEntity().getContent();

        // Response is gzipped?
        Header contentEncoding = response
                .getFirstHeader(HTTP.CONTENT_ENCODING);
        if (contentEncoding != null
                && contentEncoding.getValue().equalsIgnoreCase("gzip"))
            try {
                instream = new GZIPInputStream(instream);
            } catch (Exception e) {
                e.printStackTrace();
            }

        Header header = response.getFirstHeader("encryption");

        boolean isEncrypted = false;
        if (header != null) {
            if (header.getValue().equalsIgnoreCase("tmencryption"))
                isEncrypted = true;
        }

        Object ret = null;

        String jsonContent = null;
        byte[] _content = readBytes(instream);
        String encString = null;
        String key = null;
        if (isEncrypted) {

            // HEADER SHIT
            header = response.getFirstHeader("key");
            if (header != null) {
                key = header.getValue();
            }

            header = response.getFirstHeader("signature");
            String signature = null;

            if (header != null) {
                signature = header.getValue();
            }

            // DECRYPTION OF BYTEARRAY
            byte[] keyData = RSACipher.toByteArr(key);
            // The key header, RSA-decrypted with the client's key, yields the string used as the
            // AES key.
            byte[] decrypt = RSACipher.rsaDecrypt(keyData, cxt);
            String decrypted = new String(decrypt);
            AESCipher aesCipher = new AESCipher(decrypted);

            // Converting the body text to bytes, then Base64 decoding, then AES decryption leaves
            // the server's compressed payload.
            String encryptedText = new String(_content);
            byte[] bytesBeforeDecodingAndDecrypting = RSACipher
                    .toByteArr(encryptedText);
            byte[] bytesBeforeDecrypting = Base64.decode(
                    bytesBeforeDecodingAndDecrypting, Base64.DEFAULT);
            byte[] bytesAfterDecrypting = aesCipher
                    .decrypt(bytesBeforeDecrypting);

            // The server signs the compressed bytes; a response whose signature does not hold is
            // dropped like an unencrypted one
            if (RSACipher.validateSignature(cxt, bytesAfterDecrypting, RSACipher.toByteArr(signature)))
                encString = decompress(bytesAfterDecrypting);
        }

        Gson gson = new Gson();

        // Unencrypted responses are not parsed and yield null
        jsonContent = encString;
        ret = gson.fromJson(jsonContent, this.type);

        return ret;
    }

    /**
     * subPath is appended as given, so SiteConnection's base ending in '/' takes a bare id while
     * others pass '/message/5'; each pair then adds name=value and '&', and a null list adds
     * nothing.
     */
    protected String createURL(String url, String subPath,
                               List<NameValuePair> parameters) {
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();

        if (null != subPath)
            url += subPath;

        for (NameValuePair nv : parameters) {
            url += nv.getName() + "=" + nv.getValue() + "&";
        }

        return url;
    }

    /**
     * Gunzips in 32-byte steps, builds a string with the platform charset and strips every control
     * character, so newlines and tabs vanish even inside JSON strings.
     */
    public static String decompress(byte[] inBytes) throws IOException {
        ByteArrayInputStream arrayIn = new ByteArrayInputStream(inBytes);
        GZIPInputStream gzipIn = new GZIPInputStream(arrayIn, 32);
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        byte[] buffer = new byte[32];
        int read = -1;

        while ((read = gzipIn.read(buffer)) != -1) {
            s.write(buffer, 0, read);
        }

        gzipIn.close();
        arrayIn.close();
        return s.toString().replaceAll("\\p{Cntrl}", "");

    }

    /**
     * Reads to the end in 1024-byte chunks and leaves the stream open.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    @Override
    protected int getType() {
        return -1;
    }

    /**
     * Base64.DEFAULT adds line breaks; post URL-encodes the result before putting it in a header.
     */
    protected String getPublicKey() throws Exception {
        PublicKey rsakey = RSACipher.retrievePublicKey(cxt);
        return Base64.encodeToString(rsakey.getEncoded(), Base64.DEFAULT);
    }

    /**
     * Thrown by get for any status other than 200.
     */
    public class ConnectionFailedException extends Exception {
    }

}
