/*
 * Shows a full-screen WebView that loads a fixed sport-guide page and restyles it with a dark
 * theme after each page load. onCreate configures the view and registers a client whose
 * page-finished callback calls injectLandeNexStyle. That method builds a stylesheet, turns it into
 * a JavaScript string literal with quoteJs, and runs a script that inserts it into the page. Back
 * presses step through the WebView history before the activity closes.
 */
package com.fenvozo.livestore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SportActivity extends Activity {
    private static final String SPORT_URL = "https://portal.example/app/sport_guide.php";
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.landenex.player.R.layout.activity_sport);

        webView = findViewById(com.landenex.player.R.id.sport_webview);
        // If the layout has no such view, the activity stays open but blank and nothing loads;
        // onBackPressed checks for this null.
        if (webView == null) {
            return;
        }

        webView.setVisibility(View.VISIBLE);
        // A transparent background lets the layout show through until the page paints its own
        // background.
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the injected style script to run. DOM storage and database
        // access let the page's scripts keep data locally.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // This lets an https page load http sub-resources instead of having them blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished load, including links followed inside the
                // WebView, so each new page is restyled.
                injectLandeNexStyle(view);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(SPORT_URL);
    }

    private void injectLandeNexStyle(WebView view) {
        if (view == null) {
            return;
        }

        String css = "html,body{background:#080b14!important;color:#eef3ff!important;font-family:Arial,sans-serif!important;}"
                + "body{margin:0!important;padding:18px 22px!important;}"
                + "h1,h2,h3,.title{color:#fff!important;text-shadow:0 0 18px rgba(255,0,60,.35)!important;}"
                + "a{color:#ffdf5d!important;}"
                + "select,input,button{background:#111827!important;color:#fff!important;border:1px solid rgba(255,255,255,.18)!important;border-radius:10px!important;padding:8px 12px!important;}"
                + "table,.card,.event,.match,.game,li{background:rgba(12,18,32,.86)!important;color:#eef3ff!important;border-color:rgba(255,255,255,.12)!important;border-radius:14px!important;}"
                + "div,section,article{border-color:rgba(255,255,255,.12)!important;}"
                + "*{box-sizing:border-box!important;scrollbar-color:#ff003c #0b1020!important;}";

        // The script removes any earlier style element with the same id before adding a new one,
        // so repeated loads replace the styling rather than stacking it.
        String js = "(function(){var id='balkan_sky_sport_style';var old=document.getElementById(id);if(old){old.remove();}"
                + "var s=document.createElement('style');s.id=id;s.innerHTML=" + quoteJs(css) + ";"
                + "document.head.appendChild(s);document.body.style.background='#080b14';})();";
        // A null callback discards the script's result.
        view.evaluateJavascript(js, null);
    }

    private String quoteJs(String value) {
        // Backslashes are escaped first so that the backslashes added before quotes are not
        // doubled again. Line breaks become spaces because a single-quoted JavaScript literal
        // cannot span lines. For example, a'b becomes 'a\'b'.
        return "'" + value
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", " ")
                .replace("\r", " ") + "'";
    }

    /**
     * This finishes the activity at once, ignoring the WebView history, unlike the back press.
     */
    public void closeSport(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first and exits only when there is nothing left to go
        // back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
