/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and carries the ciphertext as Base64
 * text. The constructor derives the IV and the key once from one string. Each encode or decode
 * call builds its own Cipher from them, so the calls need no particular order.
 */
package com.renlelio.android.service.json;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AES256Util {
    private String iv;
    private Key keySpec;

    /**
     * The key needs at least 16 characters, or substring throws. UTF-8 gives at least one byte per
     * character, so exactly the first 16 bytes are always copied: a 32-character ASCII key yields
     * a 128-bit key and its last 16 characters are ignored.
     */
    public AES256Util(String key) throws UnsupportedEncodingException {
        this.iv = key.substring(0, 16);//16byte IV String
        byte[] keyBytes = new byte[16];
        byte[] bytKey = key.getBytes("UTF-8");

        System.arraycopy(bytKey, 0, keyBytes, 0, bytKey.length<=keyBytes.length?bytKey.length:keyBytes.length);

        this.keySpec = new SecretKeySpec(keyBytes, "AES");
    }

    //암호화
    public String aesEncode(String str) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));

        // Padding rounds up to whole 16-byte blocks, so a 5-byte input gives 16 bytes of
        // ciphertext, which is 24 Base64 characters.
        byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
        String enStr = new String(Base64.encodeBase64(encrypted));
        return enStr;
    }

    //복호화
    public String aesDecode(String enStr) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));

        byte[] byteStr = Base64.decodeBase64(enStr.getBytes());

        return new String(c.doFinal(byteStr), "UTF-8");
    }
}
