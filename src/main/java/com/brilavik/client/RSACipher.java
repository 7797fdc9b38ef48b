package com.brilavik.client;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Static class, which provides cryptography functions such RSA encryption/decryption and signature
 * validation.
 *
 */
public class RSACipher {

    private static PublicKey publicKey = null;

    private static PrivateKey privateKey = null;

    /**
     * retrieves a public key from the file
     *
     * @return RSAPublicKey
     */
    public static PublicKey retrievePublicKey(Context context) throws Exception {
        if (publicKey != null) {
            return publicKey;
        }
        FileInputStream in = new FileInputStream(getPath(context) + "mypublic");
        ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));

        try {
            BigInteger m = (BigInteger) oin.readObject();
            BigInteger e = (BigInteger) oin.readObject();
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
            KeyFactory fact;

            fact = KeyFactory.getInstance("RSA", "BC");
            publicKey = fact.generatePublic(keySpec);

        } catch (Exception e) {
            throw e;
        } finally {
            oin.close();
        }
        return publicKey;
    }

    /**
     * retrieves a private key from the file
     *
     * @return RSAPrivateKey
     */
    public static PrivateKey retrievePrivateKey(Context context) throws Exception {

        if (privateKey != null) {
            return privateKey;
        }

        FileInputStream in = new FileInputStream(getPath(context) + "myprivate");
        ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));

        try {
            BigInteger m = (BigInteger) oin.readObject();
            BigInteger e = (BigInteger) oin.readObject();
            RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(m, e);
            KeyFactory fact;

            fact = KeyFactory.getInstance("RSA", "BC");
            privateKey = fact.generatePrivate(keySpec);

        } catch (Exception e) {
            throw e;
        } finally {
            oin.close();
        }
        return privateKey;
    }

    /**
     * Internal path-to-file get method. The method appends a slash to the workdir.
     *
     * @param context
     * @return the working dir of mtc
     */
    private static String getPath(Context context) {
        return context.getFilesDir().getPath().toString() + "/";
    }


    /**
     * Generates a private and a public key for the working dir public and private key.
     *
     * @param context
     * @throws Exception
     */
    public static void generateKeysIfTheyDoNotExist(Context context) throws Exception {

        if (exist(context) == true) {
            return;
        }

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");

        kpg.initialize(2048);
        KeyPair kp = kpg.genKeyPair();
        KeyFactory fact = KeyFactory.getInstance("RSA");
        RSAPublicKeySpec pub = fact.getKeySpec(kp.getPublic(),
                RSAPublicKeySpec.class);

        saveToFile(new File(getPath(context) + "mypublic"), pub.getModulus(),
                pub.getPublicExponent());
        RSAPrivateKeySpec priv = fact.getKeySpec(kp.getPrivate(),
                RSAPrivateKeySpec.class);
        saveToFile(new File(getPath(context) + "myprivate"), priv.getModulus(),
                priv.getPrivateExponent());

    }

    /**
     * @param cxt
     * @return true if mtc security keys exist and can be read
     */
    public static boolean exist(Context cxt) {
        boolean b;
        try {
            b = (retrievePrivateKey(cxt) != null && retrievePublicKey(cxt) != null);
        } catch (Exception e) {
            Log.d("Security", "Got an exception while reading public / private key, maybe it does not exist!");
            b = false;
        }
        return b;
    }


    /**
     * Save RSA Key to file
     *
     * @param file
     * @param mod
     * @param exp
     * @throws Exception
     */
    private static void saveToFile(File file, BigInteger mod, BigInteger exp) throws Exception {

        ObjectOutputStream oout = null;
        try {
            oout = new ObjectOutputStream(new BufferedOutputStream(
                    new FileOutputStream(file)));
            oout.writeObject(mod);
            oout.writeObject(exp);
        } catch (Exception e) {
            Log.e("RSA CIPHER", e.getMessage(), e);
            throw e;
        } finally {
            if (oout != null) {
                oout.close();
            }
        }

    }


    /**
     * @see RSACipher#validateSignature(Context, byte[], byte[])
     *
     * string parameters will be converted byte arrays.
     */
    public static boolean validateSignature(Context cxt, String encData, String signature)
            throws Exception {
        return validateSignature(cxt, toByteArr(encData), toByteArr(signature));
    }

    /**
     * Validate the signature (should have been generated by mtcServer)
     *
     * @param cxt
     * @param data
     * @param sig
     * @return true if validation succeeds otherwise false
     * @throws Exception
     */
    public static boolean validateSignature(Context cxt, byte[] data, byte[] sig)
            throws Exception {
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(
                retrieveServerPublicKey(cxt).getEncoded());

        KeyFactory keyFactory;
        keyFactory = KeyFactory.getInstance("RSA", "BC");

        PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initVerify(publicKey);
        signer.update(data);

        return signer.verify(sig);

    }


    /**
     * Retrieve PublicKey from R.raw
     *
     * @param cxt
     * @return pubKey or null if it cannot be read
     * @throws Exception
     */
    public static PublicKey retrieveServerPublicKey(Context cxt) throws Exception {

        try {
            InputStream in = cxt.getResources().openRawResource(R.raw.publickey);
            ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(
                    in));
            try {
                BigInteger m = (BigInteger) oin.readObject();
                BigInteger e = (BigInteger) oin.readObject();
                KeyFactory fact;
                fact = KeyFactory.getInstance("RSA", "BC");
                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
                Log.i("pkey", "Public key read out was succesful");
                return fact.generatePublic(keySpec);

            } catch (Exception e) {
                throw new RuntimeException("Spurious serialisation error", e);
            } finally {
                oin.close();
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Convert the string to a byte and add it in the bytes array as a byte
     *
     * @param bytes
     * @param s
     */
    private static void convertToByte(List<Byte> bytes, String s) {

        String s1 = s.trim();
        try {
            byte b = Byte.parseByte(s1);
            bytes.add(new Byte(b));
        } catch (Exception e) {
            System.out.println("unable to parse string " + s1);
        }

    }

    /**
     * converts the following 1,-10, ... into a byte array
     * uses , as a split tag
     *
     * @param string
     * @return byte[]
     */
    public static byte[] toByteArr(String string) {

        List<Byte> bytes = new ArrayList<Byte>();
        String tmp;

        String[] split = string.split(",");


        if (split.length >= 0) {
            for (int i = 0; i < split.length; i++) {
                tmp = split[i];
                convertToByte(bytes, tmp);
            }
        } else {
            convertToByte(bytes, string);
        }


        if (bytes.size() > 0) {
            byte[] barr = new byte[bytes.size()];

            for (int i = 0; i < barr.length; i++) {
                barr[i] = (byte) bytes.get(i);
            }

            return barr;
        } else {
            return null;
        }


    }

    //convert from byte to string
    public static String byteArrToString(byte[] data) {

        StringBuilder sbuild = new StringBuilder();

        for (byte b : data) {
            sbuild.append(b).append(",");
        }
        //removing the last ','
        sbuild.deleteCharAt(sbuild.length() - 1);
        return sbuild.toString();

    }

    /**
     * RSA decrypt using RSA/ECB/NoPadding with the BC provider
     *
     * @param cipherData
     * @param privateKey
     * @return
     * @throws Exception
     */
    public static byte[] rsaDecrypt(byte[] cipherData, PrivateKey privateKey) throws Exception {

        long start = System.currentTimeMillis();

        Cipher cipher;

        cipher = Cipher.getInstance("RSA/ECB/NoPadding", "BC");


        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int blocks = cipherData.length / cipher.getBlockSize();

        for (int i = 0; i < blocks; i++) {
            baos.write(cipher.doFinal(cipherData, cipher.getBlockSize() * i,
                    cipher.getBlockSize()));
        }


        baos.close();
        long end = System.currentTimeMillis();

        Log.i("DECRYPTION", (end - start) + " millis");

        return baos.toByteArray();
    }

    /**
     * RSA encrypt using RSA/ECB/NoPadding with the BC provider
     *
     * @param data
     * @param aKey
     * @return
     * @throws Exception
     */
    public static byte[] rsaEncrypt(byte[] data, PublicKey aKey) throws Exception {

        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(aKey.getEncoded());


        KeyFactory keyFactory;

        keyFactory = KeyFactory.getInstance("RSA", "BC");


        PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding", "BC");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int blocks = (int) Math.ceil((double) data.length / (double) cipher.getBlockSize());
        int initBlockSize = cipher.getBlockSize();

        for (int i = 0; i < blocks; i++) {

            int blocksize = Math.min(initBlockSize, data.length - (i * initBlockSize));

            baos.write(cipher.doFinal(data, initBlockSize * i, blocksize));

        }

        baos.close();

        return baos.toByteArray();
    }

    public static byte[] sign(byte[] data, PrivateKey privateKey)
            throws Exception {

        Signature signer = Signature.getInstance("SHA1withRSA", "BC");

        signer.initSign(privateKey);

        signer.update(data);

        return signer.sign();
    }

    /**
     * Generic RSA decrypt method. Accepts a string or byte[].
     */
    public static byte[] rsaDecrypt(String encData, Context cxt)
            throws Exception {
        return rsaDecrypt(toByteArr(encData), retrievePrivateKey(cxt));
    }

    /**
     * @see RSACipher#rsaDecrypt(String, Context)
     */
    public static byte[] rsaDecrypt(byte[] b, Context cxt)
            throws Exception {
        return rsaDecrypt(b, retrievePrivateKey(cxt));

    }


}
