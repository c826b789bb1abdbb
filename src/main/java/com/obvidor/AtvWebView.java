/*
 * A transparent, JavaScript-enabled WebView that starts on a blank page and, after each page
 * finishes loading, scrolls down one pixel every 100 ms until the visible bottom reaches the end
 * of the content. The isScrolling flag keeps a single scroll loop running, and stopScrolling
 * cancels pending steps so that a later scrollToBottom can start a fresh loop.
 */
package com.obvidor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AtvWebView extends WebView {
    private static final int SCROLL_DELAY = 100;
    private Handler handler;
    /**
     * True while a scroll loop is scheduled; guards against stacking a second loop.
     */
    private boolean isScrolling = false;
    private static final String DEFAULT_URL = "about:blank";

    public AtvWebView(Context context) {
        super(context);
        init();
    }

    public AtvWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AtvWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                scrollToBottom();
            }
        });

        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);

        // Load the default URL (about:blank)
        loadUrl(DEFAULT_URL);
    }
    public void scrollToBottom() {
        if (!isScrolling) {
            // A new Handler is created for each loop and bound to the calling thread's looper.
            handler = new Handler();
            isScrolling = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int currentScrollY = getScrollY();
                    int height = getHeight();
                    // getContentHeight is in CSS pixels, so multiplying by the scale makes it
                    // comparable with getScrollY and getHeight; e.g. 1000 at scale 1.5 gives 1500.
                    int contentHeight = (int) (getContentHeight() * getScale());

                    if (currentScrollY + height < contentHeight) {
                        scrollBy(0, 1);
                        handler.postDelayed(this, SCROLL_DELAY);
                    } else {
                        isScrolling = false;
                    }
                }
            }, SCROLL_DELAY);
        }
    }

    public void stopScrolling() {
        if (isScrolling) {
            // Passing null removes every pending step posted to this handler.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            isScrolling = false;
        }
    }


}
