/*
 * Drives ChoosePDFActivity and MuPDFActivity under Robolectric. The chooser must list only the
 * .pdf files under external storage and open the chosen one in the viewer with ACTION_VIEW. The
 * viewer must show the file and finish with RESULT_OK when the user goes back.
 */
package com.valvalio.ec.unitdesk.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChoosePDFActivityTest {

    @Test
    public void listsThePdfsOnStorageAndOpensTheChosenOne() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File pdf = new File(dir, "guide.pdf");
        new FileOutputStream(pdf).close();
        // A non-PDF file in the same folder, which the list must leave out, so the count stays 1.
        new FileOutputStream(new File(dir, "notes.txt")).close();

        ChoosePDFActivity chooser = Robolectric.buildActivity(ChoosePDFActivity.class).setup().get();
        assertEquals(1, chooser.getListAdapter().getCount());
        // List items are paths relative to the storage root, such as Download/guide.pdf.
        assertEquals("Download/guide.pdf", chooser.getListAdapter().getItem(0));

        shadowOf(chooser.getListView()).performItemClick(0);
        Intent opened = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The intent carries the absolute file path, not the relative label shown in the list.
        assertEquals(pdf.getAbsolutePath(), opened.getData().getPath());
    }

    @Test
    public void theViewerShowsTheFileAndReturnsOkWhenLeft() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        // 2048 bytes are written; the content check below expects the name and then a line
        // beginning with 2.
        new FileOutputStream(pdf).write(new byte[2048]);
        // The data Uri is the bare absolute path, with no file: scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf.getAbsolutePath()));
        ActivityController<MuPDFActivity> viewer = Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
        assertTrue(((TextView) shadowOf(viewer.get()).getContentView()).getText().toString().startsWith("report.pdf\n2"));

        // Going back must finish the viewer and set RESULT_OK as its result.
        viewer.get().onBackPressed();
        assertTrue(viewer.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer.get()).getResultCode());
    }
}
