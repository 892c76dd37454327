package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK (see MobileAds): a banner. A loaded banner is a plain
 * panel whose text names its ad unit.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(getContext(), new Runnable() {
            @Override
            public void run() {
                TextView banner = new TextView(getContext());
                banner.setText("Test banner of unit " + adUnitId);
                banner.setTextColor(Color.BLACK);
                banner.setBackgroundColor(Color.rgb(255, 213, 79));
                banner.setGravity(Gravity.CENTER);
                removeAllViews();
                addView(banner, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            }
        }, new Runnable() {
            @Override
            public void run() {
                Log.i("AdView", "banner failed to load: no network connection");
            }
        });
    }

    /**
     * pause and resume only log here, while the SDK's versions pause and resume the banner's extra
     * processing, such as refreshing.
     */
    public void pause() {
        Log.i("AdView", "pause");
    }

    public void resume() {
        Log.i("AdView", "resume");
    }
}
