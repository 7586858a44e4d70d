/*
 * Tests WebviewActivity2, which shows a url in a WebView with id 100 under back, forward, reload
 * and home buttons. open starts StandInServer and builds the screen with a "url" extra. viewer
 * polls until MuPDFActivity is started for a result. loaded reproduces how a finished page load is
 * reported. The tests cover the first load, the button icons, PDFs from links and as the start
 * page, a screen left during its download, a failed download and an expired token.
 */
package com.valvalio.ec.unitdesk.ui2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.mupdf.MuPDFActivity;
import com.valvalio.ec.unitdesk.ui.activity.login.LoginActivity;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The style-2 web screen: a tile's page, its buttons, PDFs through the viewer, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivity2Test {
    /**
     * The server root: desktopUrl with its "unidesk/service.do" tail removed, so pages and
     * documents are addressed relative to it.
     */
    public static final String BASE = Constants.getInstance().desktopUrl.replace("unidesk/service.do", "");

    /** Opens the screen on the url extra, as the desktops pass it. */
    public static <T extends Activity> T open(Class<T> screen, String url) throws Exception {
        StandInServer.start();
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
    }

    /** Waits for the download to start the PDF viewer, then checks what it was given. */
    public static ShadowActivity.IntentForResult viewer(Activity screen, String file) throws Exception {
        // Polls at most 750 times, 20 ms apart (about 15 seconds), idling the main looper each
        // turn so work posted there runs. getNextStartedActivityForResult removes the intent it
        // returns. If nothing starts, r stays null and the next line throws a
        // NullPointerException.
        ShadowActivity.IntentForResult r = null;
        for (int i = 0; i < 750 && r == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            r = shadowOf(screen).getNextStartedActivityForResult();
        }
        assertEquals(MuPDFActivity.class.getName(), r.intent.getComponent().getClassName());
        // The viewer must be started with request code 10 and a file path ending in /PDF/ plus the
        // file name.
        assertEquals(10, r.requestCode);
        assertTrue(r.intent.getData().getPath().endsWith("/PDF/" + file));
        return r;
    }

    static int icon(Activity screen, int id) {
        // Reads which drawable resource the ImageView's current drawable was created from, so the
        // tests can tell which of two icons is showing.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTilesPageOpensWithTheUnameAndShowsOnceLoaded() throws Exception {
        String url = StringUtils.makeUrl(BASE + "pages/web.html", "u1");
        WebviewActivity2 screen = open(WebviewActivity2.class, url);
        WebView page = screen.findViewById(100);
        // makeUrl is expected to add "?Uname=u1" to the page url.
        assertEquals(BASE + "pages/web.html?Uname=u1", shadowOf(page).getLastLoadedUrl());
        // The WebView stays INVISIBLE until onPageFinished, called here by hand through the
        // shadow's WebViewClient.
        assertEquals(View.INVISIBLE, page.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /** A page has loaded, as the WebView reports it: in the history, then onPageFinished. */
    static void loaded(WebView page, String url) {
        // The entry goes into the history before onPageFinished, so the history already holds the
        // page when the screen reacts to the finish.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    @Test
    public void theButtonsGoBackForwardReloadAndHomeWithTheirIcons() throws Exception {
        WebviewActivity2 screen = open(WebviewActivity2.class, BASE + "pages/web.html?Uname=u1");
        WebView page = screen.findViewById(100);
        ShadowWebView shadow = shadowOf(page);
        loaded(page, BASE + "pages/web.html?Uname=u1");
        // With one page in history both arrows show their _dispay icons. A second page switches
        // the back arrow to ic_back_for_web.
        assertEquals(R.drawable.ic_back_for_web_dispay, icon(screen, R.id.backImg));
        assertEquals(R.drawable.ic_go_for_web_dispay, icon(screen, R.id.forwordImg));
        loaded(page, BASE + "pages/web.html?next");
        assertEquals(R.drawable.ic_back_for_web, icon(screen, R.id.backImg));

        screen.findViewById(R.id.backImg).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        // Right after goBack the back icon changes at once. The forward icon changes only when
        // onPageFinished is called again.
        assertEquals(R.drawable.ic_back_for_web_dispay, icon(screen, R.id.backImg));
        shadow.getWebViewClient().onPageFinished(page, page.getUrl());
        assertEquals(R.drawable.ic_go_for_web, icon(screen, R.id.forwordImg));

        // Forward, then reload, each counted once by the shadow. Reload leaves the screen open,
        // while home finishes it.
        screen.findViewById(R.id.forwordImg).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(R.drawable.ic_go_for_web_dispay, icon(screen, R.id.forwordImg));

        screen.findViewById(R.id.refreshImg).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.homeImg).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPdfOpensInTheViewerAndLeavingItClosesTheScreenOnlyWhenThePdfWasTheStartPage() throws Exception {
        WebviewActivity2 screen = open(WebviewActivity2.class, BASE + "pages/web.html?Uname=u1");
        WebView page = screen.findViewById(100);
        // shouldOverrideUrlLoading must claim a .pdf link itself and lead to the viewer being
        // started.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BASE + "docs/manual.pdf"));
        // After a PDF opened from a link, the viewer's result leaves the screen open. When the
        // start url itself was the PDF, the same result finishes it.
        shadowOf(screen).receiveResult(viewer(screen, "manual.pdf").intent, Activity.RESULT_OK, null);
        assertFalse(screen.isFinishing());

        screen = open(WebviewActivity2.class, BASE + "docs/manual.pdf");
        shadowOf(screen).receiveResult(viewer(screen, "manual.pdf").intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    /** Leaves the screen while its start page's PDF downloads, then lets the download end: nothing reaches the left screen. */
    public static void leftDuringTheDownload(Class<? extends Activity> type) throws Exception {
        // overrideExecutor queues each AsyncTask's work in the list instead of running it, so the
        // download can be held until after destroy.
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        StandInServer.start();
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(type, new Intent().putExtra("url", BASE + "docs/manual.pdf")).setup();
        // Destroys the screen first, then runs the first queued download and idles the looper.
        // Neither a toast nor a viewer start may follow. get(0) throws if no download was queued.
        screen.destroy();
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    @Test
    public void aPdfDownloadLeftRunningCallsNothingBackIntoTheLeftScreen() throws Exception {
        leftDuringTheDownload(WebviewActivity2.class);
    }

    @Test
    public void aFailedDownloadShowsItsMessage() throws Exception {
        // The missing file's download must fail. The loop polls for up to about 15 seconds until
        // the screen is finishing, then checks the failure toast.
        WebviewActivity2 screen = open(WebviewActivity2.class, BASE + "docs/missing.pdf");
        for (int i = 0; i < 750 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("文件加载失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExpiredTokenLogsOutToTheLoginScreen() throws Exception {
        CommonApplication app = CommonApplication.getInstance();
        app.Uname = "u1";
        app.staffId = "S1001";
        // A plain Activity in Constants' activityList must be finishing after the expiry. It is
        // removed right after that check so the shared list does not keep it.
        Activity desk = Robolectric.buildActivity(Activity.class).setup().get();
        Constants.getInstance().activityList.add(desk);
        WebviewActivity2 screen = open(WebviewActivity2.class, BASE + "pages/web.html?Uname=u1");

        screen.tokenInvalided(); // as the page's unidesk.tokenInvalided() calls it
        // Expiry must null Uname and staffId on the app, finish the listed screens and this one,
        // and start LoginActivity.
        assertNull(app.Uname);
        assertNull(app.staffId);
        assertTrue(desk.isFinishing());
        Constants.getInstance().activityList.remove(desk);
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
