// Stand-in for the ads SDK's ad listener (no ad service here): callbacks that do nothing until
// overridden.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
