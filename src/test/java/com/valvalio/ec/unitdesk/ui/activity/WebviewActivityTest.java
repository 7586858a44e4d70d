/*
 * Drives WebviewActivity through helpers shared with WebviewActivity2Test, so both styles run the
 * same steps. open starts the screen on a URL under BASE, and viewer looks up the viewer launch
 * for a named file, whose intent the test answers. leftDuringTheDownload runs a shared scenario
 * that is given only the screen class.
 */
package com.valvalio.ec.unitdesk.ui.activity;

import static com.valvalio.ec.unitdesk.ui2.activity.WebviewActivity2Test.BASE;
import static com.valvalio.ec.unitdesk.ui2.activity.WebviewActivity2Test.leftDuringTheDownload;
import static com.valvalio.ec.unitdesk.ui2.activity.WebviewActivity2Test.open;
import static com.valvalio.ec.unitdesk.ui2.activity.WebviewActivity2Test.viewer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The style-1 web screen where it differs from style 2: its progress dialog while a PDF downloads, and its own download. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void aPdfStartPageShowsProgressOpensTheViewerAndLeavingItClosesTheScreen() throws Exception {
        WebviewActivity screen = open(WebviewActivity.class, BASE + "docs/manual.pdf");
        // The latest dialog shown is the screen's own progress dialog, so it went up while the PDF
        // start page downloads.
        assertSame(screen.myPdDialog, ShadowDialog.getLatestDialog());
        // Answering the viewer's launch with RESULT_OK stands for the user coming back from the
        // viewer. The screen must then hide the dialog and finish rather than stay on a blank
        // page.
        shadowOf(screen).receiveResult(viewer(screen, "manual.pdf").intent, Activity.RESULT_OK, null);
        assertFalse(screen.myPdDialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPdfDownloadLeftRunningCallsNothingBackIntoTheLeftScreen() throws Exception {
        // The scenario body lives in WebviewActivity2Test; passing this class runs it against the
        // style-1 screen.
        leftDuringTheDownload(WebviewActivity.class);
    }
}
