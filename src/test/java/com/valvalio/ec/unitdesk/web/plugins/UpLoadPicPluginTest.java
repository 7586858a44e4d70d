/*
 * Robolectric tests of the picture upload plugin, driven as a page would drive it through the
 * Cordova JavaScript bridge. upload calls the plugin, the test answers the camera or picker intent
 * the plugin started, and answer reads the message of the last callback script loaded into the
 * view. The arguments are systemId, action type, upload address, width and height. Action 0 starts
 * the camera, while 1 and 2 start pickers with request codes 33 and 49. Uploads go to the server
 * started by StandInServer, and uploadedAt40x30 fetches the stored image back to check its scaled
 * size.
 */
package com.valvalio.ec.unitdesk.web.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.ui2.widget.MyCordovaWebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpLoadPicPluginTest {
    /**
     * The page and its web view are rebuilt by openPage before each test, so no callback state
     * carries over.
     */
    private DroidGap page;
    private CordovaWebView view;

    /** The device's media store, which Robolectric lacks: it scans the camera's output file and keeps its file URI. */
    public static class MediaStoreOfDevice extends ContentProvider {
        /**
         * Returns the file URI of the given path under EXTRA_STREAM. Every other operation returns
         * null or 0.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Before
    public void openPage() {
        // Registered under the media store authority before the page is built.
        Robolectric.setupContentProvider(MediaStoreOfDevice.class, MediaStore.AUTHORITY);
        page = Robolectric.buildActivity(DroidGap.class).setup().get();
        view = new MyCordovaWebView(page);
    }

    /** The page's cordova.exec(ok, fail, "UpLoadPicPlugin", "Upload", args) through the bridge. */
    private void upload(String args) {
        // The bridge is the object registered as the _cordovaNative JavaScript interface, and the
        // call uses the callback id "UpLoadPicPlugin1".
        CordovaWebView.Bridge bridge = (CordovaWebView.Bridge) shadowOf(view).getJavascriptInterface("_cordovaNative");
        bridge.exec("UpLoadPicPlugin", "Upload", "UpLoadPicPlugin1", args);
        // Idles the main looper, so work the plugin posted there runs before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the page's last callback: callbackFromNative(id, success, status, [message], keep). */
    private String answer() throws Exception {
        String script = shadowOf(view).getLastLoadedUrl();
        // Parses from the first "[" to the last "]" as a JSON array and takes element 0. For
        // example, callbackFromNative('id',false,9,["msg"],false) gives "msg".
        return new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(']') + 1)).optString(0);
    }

    @Test
    public void wrongArgumentsAndCancelledCameraGetThePluginsError() throws Exception {
        // An empty systemId is expected to get the plugin's systemId error.
        upload("[\"\",0,\"\",0,0]");
        assertEquals("systemId不能为空", answer());
        // Action type 5 is expected to get the action-type error.
        upload("[\"1001\",5,\"\",0,0]");
        assertEquals("动作类型参数错误", answer());

        upload("[\"1001\",0,\"\",0,0]");
        // The camera intent is answered with RESULT_CANCELED and no data.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera cancelled.", answer());
    }

    @Test
    public void theCameraPictureIsScaledUploadedAndTheReplyGoesToThePage() throws Exception {
        StandInServer.start();
        upload("[\"1001\",0,null,40,30]");
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is expected to be started with request code 7000.
        assertEquals(7000, camera.requestCode);

        // The plugin names the file the camera must write through EXTRA_OUTPUT. The test writes a
        // picture there before reporting RESULT_OK, as a camera would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("1001", uploadedAt40x30().getString("SystemId"));

        // an address the server refuses: the page gets the error
        upload("[\"1001\",0,\"" + Constants.getInstance().uploadPicUrl + ".missing\",40,30]");
        camera = shadowOf(page).getNextStartedActivityForResult();
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The error is waited for, because the server's answer reaches the page only after later
        // looper rounds.
        assertEquals("上传失败", answerWith("上传失败"));
    }

    /** A 400x300 JPEG, as a camera or the gallery gives it. */
    private static File picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 400x300 image has the same 4:3 shape as the asked 40x30.
            Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The page's callback once it holds the text, waiting up to 15 s for the server's reply. */
    private String answerWith(String text) throws Exception {
        // Waits up to 750 rounds of 20 ms and stops early once the last loaded script holds the
        // text. It returns answer() even if the text never came, so the caller's assert shows the
        // last message.
        for (int i = 0; i < 750 && !shadowOf(view).getLastLoadedUrl().contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer();
    }

    /** The server's reply the page got; the stand-in keeps the upload: a JPEG scaled to the asked 40x30. */
    private JSONObject uploadedAt40x30() throws Exception {
        // Waits for a message containing resultCode, which is the server's JSON reply, then parses
        // it.
        JSONObject reply = new JSONObject(answerWith("resultCode"));
        assertEquals("0", reply.getString("resultCode"));
        String server = Constants.getInstance().uploadPicUrl.replaceAll("(//[^/]*).*", "$1");
        // Reads the stored image back over HTTP to check its size.
        BufferedImage stored = ImageIO.read(new URL(server + reply.getString("fileUrl")));
        assertEquals(40, stored.getWidth());
        assertEquals(30, stored.getHeight());
        return reply;
    }

    @Test
    public void aGalleryPickIsScaledAndUploadedAndACancelledPickIsAnError() throws Exception {
        StandInServer.start();
        upload("[\"1001\",1,null,40,30]");
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(33, chooser.requestCode);
        // Cancelling the picker is expected to give the same message as a cancelled camera.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera cancelled.", answer());

        upload("[\"1001\",2,null,40,30]");
        chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(49, chooser.requestCode);
        Uri picked = Uri.fromFile(picture(new File(page.getCacheDir(), "picked.jpg")));
        // The picked file's URI comes back as the result intent's data.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        uploadedAt40x30();
    }
}
