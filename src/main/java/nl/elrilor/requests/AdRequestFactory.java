package nl.elrilor.requests;

import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Loads an ad request into an ad slot of a layout; a view that is no ad slot is left alone.
 */
public class AdRequestFactory {

    public static void buildAdRequest(View adView) {
        // instanceof is false for null, so a layout without the slot is also left alone.
        if (adView instanceof PublisherAdView) {
            ((PublisherAdView) adView).loadAd(new PublisherAdRequest.Builder().build());
        }
    }
}
