/*
 * Supplies the fixed key string that AesDecryptor builds its AES key from.
 */
package com.galvolio.compaq.srtmegabus.crypto;

public class KeyHolder {
    
    private String key;
    
    public KeyHolder(){
        this.key = "YOUR_AES_KEY_16B";
    }
    
    public String getKey(){
        return this.key;
    }
}
