/*
 * Stand-in for the ad network's express-ad helper (com.sqm.advert_helper): no ad service can be had
 * here, so no ad is shown. Only the listener type that the app uses.
 */
package com.sqm.advert_helper.adv;

public class TTExpressAdvHelper {

    public interface TTExpressAdvListener {
        void onSkip();

        void onNetworkError();
    }
}
