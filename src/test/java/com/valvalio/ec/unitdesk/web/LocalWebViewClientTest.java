/*
 * A Robolectric test of how the web view client routes URLs and reveals the view. http and https
 * URLs return false, so the WebView loads them itself and no activity starts. A tel: URL returns
 * true and starts an ACTION_VIEW intent with the URL as its data. After onPageFinished the view,
 * hidden at first, is expected to be visible.
 */
package com.valvalio.ec.unitdesk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalWebViewClientTest {

    @Test
    public void httpStaysInTheViewOtherSchemesGoOutAndTheViewShowsAfterLoad() {
        DroidGap activity = Robolectric.buildActivity(DroidGap.class).setup().get();
        CordovaWebView view = new CordovaWebView(activity);
        // Hidden first, so the last assert shows that onPageFinished is what makes it visible.
        view.setVisibility(View.INVISIBLE);
        LocalWebViewClient client = new LocalWebViewClient(activity);
        client.setWebView(view);

        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/page.jsp"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/page.jsp"));
        // Null shows that neither the http nor the https URL started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:10086", started.getDataString());

        client.onPageFinished(view, "http://127.0.0.1/page.jsp");
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
