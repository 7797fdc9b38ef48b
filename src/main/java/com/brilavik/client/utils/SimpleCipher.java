/*
 * XORs data with a key repeated to the data's length, so applying the same key twice returns the
 * original bytes. The string and byte-array overloads all lead into encryptDecrypt(String,
 * byte[]), which builds the key stream and combines it byte by byte.
 */
package com.brilavik.client.utils;

public class SimpleCipher {

	public byte[] encryptDecrypt(String key, String text){
		byte[] bkey = key.getBytes();
		byte[] btext = text.getBytes();
		return encryptDecrypt(bkey, btext);
	}
	
	public byte[] encryptDecrypt(byte[] key, byte[] text){
		return encryptDecrypt(new String(key), text);
	}
	
	
	
	public byte[] encryptDecrypt(String key, byte[] text){
		byte[] bykey = generateKeyArray(key, text.length);
		byte[] byphan = null;
		int length = text.length;
		if (length == bykey.length) {	
			byphan = execute(bykey, text);
		}else{
			System.out.println("Size unequal in encryptDecrypt of simpleciphering");		}
		return  byphan;
	}
	
	private byte[] execute(byte[] key, byte[] phase){
		byte[] out = new byte[key.length];
		for (int i = 0; i < key.length; i ++ ){
			out[i] = (byte)(key[i] ^ phase[i]); 
		}
		return out;
	}
	
	/**
	 * With key bytes k0 k1 k2 and a length of 5, the result is k0 k1 k2 k0 k1. The key must not be
	 * empty, because the modulo would divide by zero.
	 */
	private byte[] generateKeyArray(String key, int phaseLength){
		
		int keypos = 0;
		byte[] keyA = key.getBytes();
		byte[] keyFull = new byte[phaseLength];
		for (int i = 0; i < phaseLength; i ++){
			 keypos = i % keyA.length;
			keyFull[i] = keyA[keypos];
		}
		return keyFull;
	}
}
