package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network: a load error, a() its code and b() its message.
 */
public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
