/*
 * A WebView subclass that, whichever constructor is used, starts transparent, hardware-layered and
 * with JavaScript on, loads a blank page, and replays a fade-in animation on itself each time a
 * page finishes loading.
 */
package com.Renromex.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MaxViewAds extends WebView {

    private static final String DEFAULT_URL = "about:blank";


    public MaxViewAds(Context context) {
        super(context);
        init();
    }

    public MaxViewAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaxViewAds(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);

        Animation fadeIn = new AlphaAnimation(0, 1);//fade in
        // With a zero duration the fade-in completes at once, so the view goes straight to full
        // opacity.
        fadeIn.setDuration(0);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The same animation object is reused for every finished page.
                view.startAnimation(fadeIn);
            }
        });

        // Load the default URL (about:blank)
        loadUrl(DEFAULT_URL);
    }


}
