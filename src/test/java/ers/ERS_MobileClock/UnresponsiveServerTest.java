package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A server that takes the connection and never answers: each request gives up after its timeout. */
public class UnresponsiveServerTest extends AppTestSupport {
    private ServerSocket silent;
    private String url;

    @Before
    public void openSilentServer() throws Exception {
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        url = "http://127.0.0.1:" + silent.getLocalPort();
    }

    @After
    public void closeSilentServer() throws Exception {
        silent.close();
    }

    private static void assertStopsSoon(Runnable loop, Runnable stop) throws InterruptedException {
        Thread thread = new Thread(loop);
        thread.setDaemon(true);
        thread.start();
        Thread.sleep(300);
        stop.run();
        thread.join(5000);
        assertFalse("still waiting for the server", thread.isAlive());
    }

    @Test
    public void connectionTesterStopsPolling() throws Exception {
        ConnectionTester tester = new ConnectionTester(new Handler(Looper.getMainLooper()), url, 500, 100);
        assertStopsSoon(tester, tester::gracefullyStopThread);
    }

    @Test
    public void clockUploadStops() throws Exception {
        saveSettings(url, 5, "1111", false, false, false, false, false);
        db.addClock(new Clock("1111", System.currentTimeMillis(), 0, 0, false, 1, 0, 1));
        ClockProcessingRunnable upload = new ClockProcessingRunnable(db, new Handler(Looper.getMainLooper()),
                new URLManager(db), 100, 500);
        assertStopsSoon(upload, upload::stopGracefully);
    }

    @Test
    public void postAnswersEmpty() {
        assertEquals("", post(url, 500, new ArrayList<>()));
    }
}
