/*
 * Callbacks for each stage of an ad request: start, JSON response, load start, finish, failure.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

public interface ActionTracker {
    void onAdRequestStarted();
    void onAdResponseReceived(String jsonText);
    void onAdLoadingStarted();
    void onAdLoadingFinished(String adType);
    void onAdLoadingFailed(String message);
}
