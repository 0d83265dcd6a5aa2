package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): no ad service is reachable here,
 * so it serves no ads.
 */
public class AdError {
    private final int code;
    private final String message;

    /**
     * Drops domain, which the SDK's getDomain returns.
     */
    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
