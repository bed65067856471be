package com.belvovik.mobileads;

import com.belvovik.mobileads.models.AdInfo;

/**
 * onLoaded's type parameter is chosen by the caller, so the cast to T is unchecked.
 */
public interface AdLoadListener {
    /**
     * Called when an ad has been loaded.
     * @param adInfo the loaded ad
     */
    <T extends AdInfo> void onLoaded(T adInfo);

    // Called when loading an ad failed.
    void onError(BelvovikError error);


}
