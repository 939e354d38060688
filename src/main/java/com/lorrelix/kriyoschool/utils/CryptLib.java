package com.lorrelix.kriyoschool.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values the app sends out: generated parent passwords before they are posted, and the
 * school id inside enquiry-form links and QR codes. AES-256/CBC/PKCS5, the key being the SHA-256
 * of the key text and the IV the 16 bytes of the IV text; the result is Base64 text (with line
 * breaks, which the callers strip). Only the sending side lives in the app, so there is no decrypt.
 */
public class CryptLib {

    /**
     * Reused for every call; each encryptSimple re-inits it, and a Cipher is not meant for use
     * from two threads at once.
     */
    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encryptSimple(String plainText, String key, String iv) throws NoSuchAlgorithmException,
            InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // Hashing makes any key text, of any length, a 32-byte AES-256 key.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        // The IV text must come to exactly 16 UTF-8 bytes, or init throws
        // InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        // PKCS5 always adds padding: 5 bytes of plain text give 16 bytes out, 16 give 32, and
        // empty text gives one 16-byte block.
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        // DEFAULT breaks lines every 76 characters and ends with a newline, which is why callers
        // strip line breaks.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
