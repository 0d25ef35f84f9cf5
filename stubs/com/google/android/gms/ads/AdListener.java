// Stand-in for AdMob's ad listener: nothing calls it, since the stand-in ads never load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
