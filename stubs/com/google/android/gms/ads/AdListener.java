/*
 * Stand-in for the ad service's AdListener: ad services are not rebuilt here.
 */
package com.google.android.gms.ads;

/**
 * Holds only onAdClosed; the service's class also has load, open and failure callbacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
