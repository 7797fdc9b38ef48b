/*
 * Decodes an encrypted reply into a TMTravelResponse. getDecryptedData RSA-decrypts the key field
 * using a key reached through the Context and uses the resulting text as an AES key. That key
 * decrypts the Base64 data field into a Data XML document, whose Base64 plaintext is decoded,
 * gunzipped and parsed as the response. The response is returned only if the Data signature
 * validates against that Base64 plaintext string, and otherwise the result is null. Subclasses can
 * see the decompressed XML through print before it is parsed.
 */
package com.brilavik.model.client.xml.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.brilavik.client.AESCipher;
import com.brilavik.client.RSACipher;
import com.brilavik.model.client.xml.TMTravelResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "")
@SuppressLint("NewApi")
public class SecureXMLResponse  {
	
	@Element(name  = "data")
	private String data;
	
	@Element(name  = "key")
	private String key;
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
    /**
     * Reads the gzip stream in 1024-byte chunks until read returns -1, appending only positive
     * counts; on an IOException it logs and returns null instead of throwing.
     */
    private byte[] decompress(byte[] compressedByteArr) {
        byte[] bs;
        try {
            ByteArrayInputStream bytein = new ByteArrayInputStream(compressedByteArr);
            GZIPInputStream gzin = new GZIPInputStream(bytein);
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();

            int res = 0;
            byte[] buf = new byte[1024];
            while (res >= 0) {
                res = gzin.read(buf, 0, buf.length);
                if (res > 0) {
                    byteout.write(buf, 0, res);
                }
            }
            byte[] uncompressed = byteout.toByteArray();
            bs = uncompressed;
        } catch (IOException e) {
            Log.e("", e.getMessage());
            bs = null;
        }
        return bs;
    }
	
	@SuppressLint("NewApi")
	public TMTravelResponse getDecryptedData(Context cxt) throws Exception {
		
		// Makes the app's class loader the current thread's context loader before any parsing, and
		// it stays set after the method returns.
		ClassLoader thisClassLoader = cxt.getClassLoader();
		Thread.currentThread().setContextClassLoader(thisClassLoader);
		
		Serializer serializer = new Persister();
		byte[] keyData = RSACipher.toByteArr(key);
		byte[] decrypt = RSACipher.rsaDecrypt(keyData, cxt);
		byte[] encryptedContent = RSACipher.toByteArr(data);
		// The decrypted key bytes become the AES key string in the platform default charset.
		String s = new String(decrypt);
		
		Class<Data> c = Data.class;
		AESCipher aesCipher = new AESCipher(s);
		byte[] content = aesCipher.decrypt(Base64.decode(encryptedContent, Base64.DEFAULT));
		ByteArrayInputStream bis = new ByteArrayInputStream(content);
		// false selects Simple XML's non-strict mode, so XML elements that Data does not map are
		// ignored instead of failing the read.
		Data data = serializer.read(c, bis, false);
		
		String compr64Plain = data.getPlaintext();
		// The plaintext is first turned to bytes by toByteArr and then Base64-decoded before
		// gunzip; the reverse of how SecureRequest stores its compressed text.
		byte[] comprPlain = Base64.decode(RSACipher.toByteArr(compr64Plain), Base64.DEFAULT);
		byte[] uncompressedData = decompress(comprPlain);
		
	    ByteArrayInputStream plainIS = new ByteArrayInputStream(uncompressedData);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = plainIS.read(buffer)) > -1 ) {
		    baos.write(buffer, 0, len);
		}
		baos.flush();
		byte[] bs = baos.toByteArray();
		// Two separate streams over the same bytes let print consume one without moving the
		// position of the one parsed next.
		InputStream is1 = new ByteArrayInputStream(bs);
		byte[] bs1 = baos.toByteArray();
		InputStream is2 = new ByteArrayInputStream(bs1);
		
		print(is1);
		
		TMTravelResponse response = serializer.read(TMTravelResponse.class, is2, false);
		// The check runs after parsing, so malformed XML fails with an exception before any
		// signature test; the check uses the Base64 string, not the decompressed bytes.
		if (!RSACipher.validateSignature(cxt, compr64Plain, data.getSignature())) {
			response = null;
		}
		return response;
	}
	
	// Hook for subclasses to inspect the decrypted response.
	protected void print(InputStream is) {
	}

	/**
	 * Same shape as the Data that SecureRequest writes: compressed text and signature, both stored
	 * as strings.
	 */
	@Root(name = "Data")
	public static class Data {
		
		@Element(name  = "plaintext")
		private String plaintext;
		
		@Element(name  = "signature")
		private String signature;
		
		public Data() {
		}
		
		public String getPlaintext() {
			return plaintext;
		}
		public String getSignature() {
			return signature;
		}
		public void setPlaintext(String plaintext) {
			this.plaintext = plaintext;
		}
		public void setSignature(String signature) {
			this.signature = signature;
		}
		
	}
	
}
