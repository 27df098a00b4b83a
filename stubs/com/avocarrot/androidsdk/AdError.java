package com.avocarrot.androidsdk;

/**
 * Stand-in for the Avocarrot SDK (not served by Maven Central): why a load failed.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
