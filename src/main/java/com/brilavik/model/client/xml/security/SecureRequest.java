/*
 * Builds an outgoing encrypted request that is serialized as a SecureXMLRequest element. The
 * constructor gzips the plain text, signs the compressed bytes with the private key, and wraps the
 * compressed text and the signature in a Data XML document. It then encrypts that document with a
 * newly generated AES key and encrypts the Base64 form of that key with the public key. Once
 * built, the object holds only the request type and two strings, data and key, which a receiver
 * decodes in reverse order.
 */
package com.brilavik.model.client.xml.security;

import android.util.Base64;

import com.brilavik.client.AESCipher;
import com.brilavik.client.RSACipher;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.zip.GZIPOutputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "SecureXMLRequest")
public class SecureRequest {
	
	@Attribute(name = "requestType")
	private int reqType;
	
	@Element(name  = "data")
	private String data;
	
	@Element(name  = "key")
	private String key;
	
	/**
	 * Any failure in compression, key generation, encryption or serialization propagates, so no
	 * instance is created; plain is turned into bytes with the platform default charset.
	 */
	public SecureRequest(String plain, PublicKey publicKey, PrivateKey privateKey, int requestType) throws Exception {
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutputStream= new GZIPOutputStream(byteArrayOutputStream);
		byte[] plainBytes = plain.getBytes();
		gzipOutputStream.write(plainBytes);
		// Closing writes the gzip trailer, and the buffer is read only after this, so it holds
		// complete gzip data.
		gzipOutputStream.close();
		this.reqType = requestType;
		String key = AESCipher.generateKey(32);
		// The Base64 text of the AES key string is what gets RSA-encrypted, so a receiver must
		// RSA-decrypt and then Base64-decode to recover the key passed to AESCipher.
		byte[] aesKey = Base64.encode(key.getBytes(), Base64.DEFAULT);
		byte[] aesKeyArray = RSACipher.rsaEncrypt(aesKey, publicKey);
		Data data = new Data();
		byte[] comprPlain = byteArrayOutputStream.toByteArray();
		data.setPlaintext(RSACipher.byteArrToString(comprPlain));
		// The signature covers the compressed bytes, not the original text and not the XML built
		// below.
		byte[] sign = RSACipher.sign(comprPlain, privateKey);
		data.setSignature(RSACipher.byteArrToString(sign));
		
		AESCipher aCipher = new AESCipher(key);
		Serializer serializer = new Persister();
		
		StringWriter sw = new StringWriter();
		serializer.write(data, sw);
		String dataXML = sw.toString();
		
		// getBytes uses the platform default charset here too.
		byte[] enc = aCipher.encrypt(dataXML.getBytes());
		this.data = RSACipher.byteArrToString(enc);
		this.key = RSACipher.byteArrToString(aesKeyArray);
		
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getReqType() {
		return reqType;
	}

	public void setReqType(int reqType) {
		this.reqType = reqType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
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
