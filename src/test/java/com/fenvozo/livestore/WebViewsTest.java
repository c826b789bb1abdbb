/*
 * Checks three web views in Robolectric by firing their WebViewClient's onPageFinished through
 * ShadowWebView and reading what was loaded, evaluated, scrolled or animated.
 */
package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.animation.AlphaAnimation;

import com.Renromex.web.MaxViewAds;
import com.obvidor.AtvWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
    @Test
    public void sportOpensStylesGoesBackAndCloses() {
        SportActivity activity = Robolectric.buildActivity(SportActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("https://portal.example/app/sport_guide.php", web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());

        // Runs twice because the style script must be evaluated after every finished page, not
        // only the first.
        for (int page = 0; page < 2; page++) {
            web.getWebViewClient().onPageFinished(activity.webView, "https://portal.example/app/sport_guide.php");
            assertTrue(web.getLastEvaluatedJavascript().contains("var id='balkan_sky_sport_style'"));
        }

        // Back goes back in the page history while there is one, and only then finishes the
        // activity.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh activity, since the first one is already finishing.
        SportActivity other = Robolectric.buildActivity(SportActivity.class).setup().get();
        other.findViewById(com.landenex.player.R.id.btn_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void atvWebViewScrollsToScaledContentHeightAndStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Content height 5 at scale 2 gives a target scroll of 5 × 2 = 10 pixels.
        AtvWebView view = new AtvWebView(activity) {
            @Override
            public int getContentHeight() {
                return 5;
            }

            @Override
            public float getScale() {
                return 2f;
            }
        };
        activity.setContentView(view);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After 300 ms the view has moved only partway, 1 to 3 pixels, so it scrolls gradually
        // rather than jumping.
        assertTrue(view.getScrollY() > 0 && view.getScrollY() <= 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Given time, it stops exactly at the content end, not beyond it.
        assertEquals(10, view.getScrollY());

        view.scrollTo(0, 0);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        // Calling stopScrolling right after a page finish cancels the pending scroll, so the view
        // stays at 0.
        view.stopScrolling();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, view.getScrollY());
    }

    @Test
    public void maxViewAdsIsTransparentAndFadesInAfterEachPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxViewAds view = new MaxViewAds(activity);
        // The view is transparent, has JavaScript on and loads about:blank as soon as it is built,
        // with no URL given.
        assertEquals(Color.TRANSPARENT, shadowOf(view).getBackgroundColor());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        // Each finished page starts an alpha animation, the fade-in.
        assertTrue(view.getAnimation() instanceof AlphaAnimation);
    }
}
