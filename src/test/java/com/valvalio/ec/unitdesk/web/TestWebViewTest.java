package com.valvalio.ec.unitdesk.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestWebViewTest {

    @Test
    public void withoutOwnTouchTheTouchIsLeftToTheTile() {
        TestWebView webView = new TestWebView(RuntimeEnvironment.getApplication(), null);
        // a real web view takes every touch it is given
        webView.setOnTouchListener((v, e) -> true);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertTrue(webView.dispatchTouchEvent(down));

        webView.setOwnTouch(false);
        // not taken, so the tile that holds it handles the tap, the long press and the drag
        assertFalse(webView.dispatchTouchEvent(down));
    }
}
