package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Element;

import com.brilavik.client.AESCipher;

/**
 * Backend stand-in (test code, not part of the app): the wire encodings of the app's connection layer.
 * "csv" is RSACipher.byteArrToString (signed decimal bytes joined by ','), RSA is textbook RSA per block
 * as RSA/ECB/NoPadding computes it, AES is the app's own AESCipher, Base64 is Android's DEFAULT (76-char
 * lines ending in '\n'), signatures are SHA1withRSA.
 */
final class Codec {

	private final BigInteger modulus;
	private final BigInteger privateExponent;
	private final PrivateKey privateKey;

	/** Reads the server's private key: modulus then private exponent, Java-serialized BigIntegers. */
	Codec(Path keyFile) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(keyFile))) {
			modulus = (BigInteger) in.readObject();
			privateExponent = (BigInteger) in.readObject();
		}
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
	}

	/* primitives */

	static String csv(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(b);
		}
		return sb.toString();
	}

	/** Like RSACipher.toByteArr: splits on ',', trims, skips what does not parse. */
	static byte[] uncsv(String text) {
		List<Byte> bytes = new ArrayList<>();
		for (String s : text.split(",")) {
			try {
				bytes.add(Byte.parseByte(s.trim()));
			} catch (NumberFormatException e) {
				// skipped like the app does
			}
		}
		byte[] out = new byte[bytes.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = bytes.get(i);
		}
		return out;
	}

	/** Android Base64.DEFAULT: lines of 76 characters, each ending in '\n'. */
	static String base64(byte[] data) {
		String s = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data);
		return s.isEmpty() ? s : s + "\n";
	}

	/** Decodes Base64 with or without line breaks. */
	static byte[] unbase64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gos = new GZIPOutputStream(bos)) {
			gos.write(data);
		}
		return bos.toByteArray();
	}

	static byte[] gunzip(byte[] data) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}

	/** Decrypts block by block with the server's private key; each block gives its minimal bytes. */
	byte[] rsaDecrypt(byte[] data) {
		int block = (modulus.bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + block <= data.length; i += block) {
			byte[] c = new byte[block];
			System.arraycopy(data, i, c, 0, block);
			byte[] m = new BigInteger(1, c).modPow(privateExponent, modulus).toByteArray();
			int skip = (m.length > 1 && m[0] == 0) ? 1 : 0;
			out.write(m, skip, m.length - skip);
		}
		return out.toByteArray();
	}

	/** Encrypts for a client key in chunks of (modulus bytes - 1), each giving a full modulus-sized block. */
	static byte[] rsaEncrypt(byte[] data, RSAPublicKey key) {
		int block = (key.getModulus().bitLength() + 7) / 8;
		int chunk = block - 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += chunk) {
			byte[] m = new byte[Math.min(chunk, data.length - i)];
			System.arraycopy(data, i, m, 0, m.length);
			byte[] c = new BigInteger(1, m).modPow(key.getPublicExponent(), key.getModulus()).toByteArray();
			byte[] padded = new byte[block];
			int len = Math.min(c.length, block);
			System.arraycopy(c, c.length - len, padded, block - len, len);
			out.write(padded, 0, block);
		}
		return out.toByteArray();
	}

	byte[] sign(byte[] data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(privateKey);
		s.update(data);
		return s.sign();
	}

	static boolean verify(byte[] data, byte[] signature, RSAPublicKey key) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(key);
			s.update(data);
			return s.verify(signature);
		} catch (Exception e) {
			return false;
		}
	}

	/** A client public key as the app sends it: Base64 (possibly URL-encoded) of the X.509 encoding. */
	static RSAPublicKey clientKey(String base64) throws Exception {
		String text = base64.contains("%") ? java.net.URLDecoder.decode(base64, "UTF-8") : base64;
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(unbase64(text)));
	}

	/** The AES key string K from csv(RSA(Base64(K))). */
	private String aesKey(String keyCsv) {
		return new String(unbase64(new String(rsaDecrypt(uncsv(keyCsv)), StandardCharsets.US_ASCII)),
				StandardCharsets.US_ASCII);
	}

	/* protocol A */

	/** A decoded SecureXMLRequest: type, request XML, the signed gzip bytes and their signature. */
	static final class SecureRequest {
		int requestType;
		String xml;
		byte[] signedBytes;
		byte[] signature;
	}

	/** Decodes &lt;SecureXMLRequest requestType&gt;&lt;data/&gt;&lt;key/&gt; (see SecureRequest in the app). */
	SecureRequest decodeSecureRequest(String body) throws Exception {
		Element root = Xml.parse(body);
		SecureRequest r = new SecureRequest();
		r.requestType = Integer.parseInt(root.getAttribute("requestType").trim());
		String key = aesKey(Xml.text(root, "key"));
		byte[] dataXml = new AESCipher(key).decrypt(uncsv(Xml.text(root, "data")));
		Element data = Xml.parse(new String(dataXml, StandardCharsets.UTF_8));
		r.signedBytes = uncsv(Xml.text(data, "plaintext"));
		r.signature = uncsv(Xml.text(data, "signature"));
		r.xml = new String(gunzip(r.signedBytes), StandardCharsets.UTF_8);
		return r;
	}

	/* protocol B */

	/** Request body of a protocol-B POST: csv(AES(gzip(json))) with header key = csv(RSA(Base64(K))). */
	String decodeJson(String keyHeader, String body) throws Exception {
		byte[] gz = new AESCipher(aesKey(keyHeader)).decrypt(uncsv(body));
		return new String(gunzip(gz), StandardCharsets.UTF_8);
	}

	/** An encrypted protocol-B answer: headers key and signature, and the body text. */
	static final class Encrypted {
		String key;
		String signature;
		String body;
	}

	/**
	 * Encrypts a JSON answer for a client: key = csv(RSA_client(K2 bytes)), body = csv(ASCII of
	 * Base64(AES_K2(gzip(json)))). The JSON is made ASCII-only first since the app decodes it in
	 * 32-byte pieces.
	 */
	Encrypted encodeJson(String json, RSAPublicKey clientKey) throws Exception {
		StringBuilder ascii = new StringBuilder();
		for (char c : json.toCharArray()) {
			if (c < 128) {
				ascii.append(c);
			} else {
				ascii.append(String.format("\\u%04x", (int) c));
			}
		}
		String k2 = AESCipher.generateKey(32);
		byte[] gz = gzip(ascii.toString().getBytes(StandardCharsets.US_ASCII));
		String b64 = base64(new AESCipher(k2).encrypt(gz));
		Encrypted e = new Encrypted();
		e.key = csv(rsaEncrypt(k2.getBytes(StandardCharsets.US_ASCII), clientKey));
		e.body = csv(b64.getBytes(StandardCharsets.US_ASCII));
		e.signature = csv(sign(gz));
		return e;
	}
}
