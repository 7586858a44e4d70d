package com.valvalio.ec.unitdesk.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler the tests of this package hand to ApiClient: it keeps a copy of each Message.
 */
class Replies extends Handler {
    private final List<Message> got = new ArrayList<>();

    Replies() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        got.add(Message.obtain(msg));
    }

    /** Waits (at most 20 s) for the next reply with this what code and takes it. */
    Message await(int what) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : got) {
                if (m.what == what) {
                    got.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply with what " + what);
    }
}
