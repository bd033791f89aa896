package com.netease.ntunisdk.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES and RSA of the order and log requests. AES keys travel as Base64 text of 16 random
 * bytes; RSA keys are Base64 X.509 public keys of the server.
 */
public class Crypto {

    public static String genAESKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static byte[] aesEncrypt(byte[] data, String base64Key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(base64Key, Base64.DEFAULT), "AES"));
        return cipher.doFinal(data);
    }

    /** Encrypts in blocks as long as the key allows; the result is Base64 without line breaks. */
    public static String rsaEncrypt(String data, String base64PublicKey) throws Exception {
        RSAPublicKey key = (RSAPublicKey) publicKey(base64PublicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = key.getModulus().bitLength() / 8 - 11;
        byte[] plain = data.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < plain.length; off += block) {
            out.write(cipher.doFinal(plain, off, Math.min(block, plain.length - off)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Checks a Base64 SHA256withRSA signature of data against the server's public key. */
    public static boolean rsaVerify(byte[] data, String base64Sign, String base64PublicKey) throws Exception {
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey(base64PublicKey));
        sig.update(data);
        return sig.verify(Base64.decode(base64Sign, Base64.DEFAULT));
    }

    private static PublicKey publicKey(String base64PublicKey) throws Exception {
        byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
