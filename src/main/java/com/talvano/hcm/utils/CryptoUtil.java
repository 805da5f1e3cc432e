/*
 * Encrypts strings with RSA under a built-in public key and decrypts them with a built-in private
 * key, both kept as Base64 constants. encrypt and decrypt each create a new RSA/ECB/PKCS1Padding
 * cipher and rebuild their key through getPublicKey or getPrivateKey, so calls share no state.
 * createKey and getKeyString emit keys in the Base64 form those two decoders read.
 */
package com.talvano.hcm.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import java.util.Base64;

public class CryptoUtil {

    /** 指定加密算法为RSA */
    private static final String ALGORITHM = "RSA";

    public static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";

    private static final String PRIVATE_KEY_STRING = "YOUR_RSA_PRIVATE_KEY";

    private static final String PUBLIC_KEY_STRING = "MFwwDQYJKoZIhvcNAQEB" +
            "BQADSwAwSAJBAN5iO+XNtYJTj9XMDC4Auz7ArpRf1Ynpr0vwP0YL6I7PKxgXV+w9D8+HTcGE2M" +
            "jwvD0Alngbq9WHSyKKF28VxMsCAwEAAQ==";

    /** 密钥长度为512位 */
    private static final Integer KEY_SIZE = 512;

    /**
     * Blank or null input comes back unchanged, and any exception yields null. PKCS1 padding
     * limits input to the key length in bytes minus 11, so a 512-bit key takes at most 64 - 11 =
     * 53 bytes, and longer text returns null.
     */
    public static String encrypt(String plainstr) {
        if (plainstr == null || plainstr.trim().isEmpty()) {
            return plainstr;
        }

        try {
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(PUBLIC_KEY_STRING));

            // Uses the platform default charset, which decrypt mirrors when it rebuilds the
            // String.
            byte[] enBytes = cipher.doFinal(plainstr.getBytes());
            Base64.Encoder base64Encoder = Base64.getEncoder();
            String enstr = base64Encoder.encodeToString(enBytes);
            return Pattern.compile("\r|\n").matcher(enstr).replaceAll("");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blank or null input comes back unchanged and any exception yields null; otherwise the Base64
     * text is decoded and decrypted with the private key.
     */
    public static String decrypt(String enstr) {
        if (enstr == null || enstr.trim().isEmpty()) {
            return enstr;
        }
        try {
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(PRIVATE_KEY_STRING));

            // The MIME decoder skips line breaks, so line-wrapped ciphertext is accepted.
            Base64.Decoder base64Decoder = Base64.getMimeDecoder();
            byte[] deBytes = cipher.doFinal(base64Decoder.decode(enstr));
            return new String(deBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Generates a KEY_SIZE-bit RSA pair and encodes both keys through getKeyString.
     */
    private static void createKey() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            keyPairGenerator.initialize(KEY_SIZE);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
            RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
            getKeyString(publicKey);
            getKeyString(privateKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects Base64 of X.509 public key bytes, with line breaks allowed; malformed input throws,
     * which encrypt turns into null.
     */
    private static PublicKey getPublicKey(String key) throws Exception {
        byte[] keyBytes;
        Base64.Decoder base64Decoder = Base64.getMimeDecoder();
        keyBytes = base64Decoder.decode(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Same as getPublicKey, but parses PKCS#8 private key bytes for decrypt.
     */
    private static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes;
        Base64.Decoder base64Decoder = Base64.getMimeDecoder();
        keyBytes = base64Decoder.decode(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * getEncoded gives X.509 bytes for a public key and PKCS#8 bytes for a private one; the MIME
     * encoder wraps the Base64 at 76 characters per line.
     */
    private static String getKeyString(Key key) throws Exception {
        byte[] keyBytes = key.getEncoded();
        return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(keyBytes);
    }

    private static void main(String[] args) {
    }

}
