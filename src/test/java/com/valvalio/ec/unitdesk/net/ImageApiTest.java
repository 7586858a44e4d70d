/*
 * Checks that ApiClient.loadImage delivers images to a callback or straight into an ImageView.
 * Three loads start together: an icon that exists, an icon that does not, and the address held in
 * a string resource, which goes into the view. The callbacks record each bitmap, and the first one
 * also records the thread it ran on. The test then polls the main looper until both callbacks have
 * fired and the view shows a drawable.
 */
package com.valvalio.ec.unitdesk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Icons and the QR image through ApiClient.loadImage. */
public class ImageApiTest extends StandInTest {
    @Test
    public void imagesReachTheCallbackOnTheMainThreadOrTheView() throws Exception {
        String icons = Constants.getInstance().iconUrl;
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        List<Bitmap> got = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        ApiClient.loadImage(icons + "101.png", view, (bitmap, imageView) -> {
            got.add(bitmap);
            threads.add(Thread.currentThread());
        });
        ApiClient.loadImage(icons + "999.png", view, (bitmap, imageView) -> got.add(bitmap));
        ApiClient.loadImage(RuntimeEnvironment.getApplication().getString(R.string.dim_code_unidesk), view);
        // Polls at most 500 times, 20 ms apart (about 10 s), and idles the main looper each time
        // so posted callbacks run. It stops once two bitmaps are in and the view has a drawable.
        for (int i = 0; i < 500 && (got.size() < 2 || view.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The two loads may finish in either order, so the non-null entry is taken as the 48-pixel
        // icon and the other must be the missing icon's null.
        Bitmap icon = got.get(0) != null ? got.get(0) : got.get(1);
        assertEquals(48, icon.getWidth());
        assertNull(got.get(0) != null ? got.get(1) : got.get(0));
        // Only the existing icon's callback records a thread, so this entry proves that callback
        // ran on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        assertNotNull(view.getDrawable());
    }
}
