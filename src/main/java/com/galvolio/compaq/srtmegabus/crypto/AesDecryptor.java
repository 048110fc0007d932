/*
 * Turns a hex string into bytes and decrypts them with AES under the key string from KeyHolder. It
 * returns the plaintext, or an empty string after logging any cipher or key failure.
 */
package com.galvolio.compaq.srtmegabus.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private final String algorithm;
    
    public AesDecryptor(){
        this.algorithm = "AES";
    }
    
    // Two hex characters per byte
    private byte[] hexToBytes(String hexString) {
         // Each pair of characters is parsed in base 16 and cast to byte, so "0aff" gives {10,
         // -1}. An odd length drops the last character, and a non-hex pair makes parseInt throw
         // NumberFormatException.
         int len = hexString.length();
         byte[] bytes = new byte[len / 2];
         for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
         }
         return bytes;
     }

    public String decrypt(String encodedFrame){
        KeyHolder keyHolder = new KeyHolder();
        String key = keyHolder.getKey();
        
        // The key's bytes in the platform charset must number 16, 24 or 32, or init throws
        // InvalidKeyException.
        SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), algorithm);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            byte[] encoded = cipher.doFinal(this.hexToBytes(encodedFrame));
            return new String(encoded);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            Logger.getLogger(AesDecryptor.class.getName()).log(Level.SEVERE, null, e);
        }
        return "";
    }
}
