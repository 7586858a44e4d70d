/*
 * Robolectric tests of DownloadPDFFileTask against the local server. download starts the server,
 * runs the task and polls until a callback arrives. It then requires that the callback came on the
 * main thread. Result keeps the callback's argument: the file path on success, or "fail" or
 * "cancel" otherwise.
 */
package com.valvalio.ec.unitdesk.utils.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvalio.ec.unitdesk.datastore.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPDFFileTaskTest {
    /**
     * The files' base address comes from the configured desktop service address, with the service
     * path swapped for docs/.
     */
    private static final String FILES = Constants.getInstance().desktopUrl.replace("unidesk/service.do", "docs/");

    /** Records the callback made, and whether it came on the main thread. */
    static class Result implements DownloadPDFFileTask.DownloadCallback {
        String call;
        boolean onMainThread;

        private void record(String call) {
            this.call = call;
            // download asserts this, so every callback is required to arrive on the main looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        public void onSuccess(String filePath) { record(filePath); }
        public void onFail() { record("fail"); }
        public void onCancel() { record("cancel"); }
    }

    private static Result download(String url) throws Exception {
        StandInServer.start();
        Result result = new Result();
        new DownloadPDFFileTask(url, result).execute();
        // 750 rounds of 20 ms give up to about 15 s. Each round idles the main looper so that
        // callbacks posted there run on the test thread.
        for (int i = 0; i < 750 && result.call == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.onMainThread);
        return result;
    }

    @Test
    public void downloadsThePdfToLocalStorage() throws Exception {
        Result result = download(FILES + "manual.pdf");
        // The saved file is expected in a PDF folder, under the file name from the URL.
        assertTrue(result.call.endsWith("/PDF/manual.pdf"));
        // Compares the saved file byte for byte with the source file the server sends.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/docs/manual.pdf")),
                Files.readAllBytes(Paths.get(result.call)));
    }

    @Test
    public void aMissingFileFails() throws Exception {
        // A file the server does not have is expected to end in onFail.
        assertEquals("fail", download(FILES + "missing.pdf").call);
    }
}
