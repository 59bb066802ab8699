package com.music.player.audiomp3.music.adProvider;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad network, which is an outside service and is not rebuilt here: it loads no ad
 * and answers every request with onLoadError, so the lists keep their ad slots hidden.
 */
public class AdmobAdManager {
    private static AdmobAdManager instance;

    public static AdmobAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdmobAdManager();
        }
        return instance;
    }

    public void LoadNativeAd(Context context, RelativeLayout container, boolean flag, AdEventListener listener) {
        listener.onLoadError("No ad network in this build");
    }
}
