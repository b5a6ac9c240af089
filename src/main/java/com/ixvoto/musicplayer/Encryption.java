package com.ixvoto.musicplayer;

/**
 * Stand-in for the app's string decoder: it decodes nothing. The message it is given is already
 * plain (the billing public key as base64 text), so it is handed back as it is and the key is not
 * used.
 */
public class Encryption {

    public static String decrypt(String message, String key) {
        return message;
    }
}
