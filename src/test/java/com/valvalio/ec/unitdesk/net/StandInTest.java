package com.valvalio.ec.unitdesk.net;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * What the tests of this package share: the stand-in server, put back to its seed before each
 * test, and a handler that keeps the replies.
 */
@RunWith(RobolectricTestRunner.class)
abstract class StandInTest {
    final Replies replies = new Replies();

    @Before
    public void seed() throws Exception {
        StandInServer.start();
        StandInServer.reset();
    }
}
