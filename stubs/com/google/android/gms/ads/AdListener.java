// Stand-in for the ads SDK's AdListener, which no registry here serves. onAdClosed() is called
// when an ad closes; the stand-in never shows one, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
