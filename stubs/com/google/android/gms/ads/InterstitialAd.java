// Stand-in for the ads SDK's InterstitialAd, which no registry here serves. It loads no ad and
// touches no network, so a() (is an ad loaded) always answers false and b() (show) does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
