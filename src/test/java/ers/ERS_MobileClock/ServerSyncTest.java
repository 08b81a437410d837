/*
 * Runs the app against a separate clock server process and checks both directions of sync.
 * Function keys, job codes, employees and last clocks are downloaded to feed the page. Local
 * clocks and free-hand job codes are uploaded and marked processed only when the server accepts
 * them. server.send makes requests as other clients would, and answered reads refusals from the
 * server's log. Account 5 is accepted and account 6 is refused.
 */
package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.embarcadero.ERS_MobileClock.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the clock server, against its stand-in. */
public class ServerSyncTest extends AppTestSupport {
    /**
     * The function keys exactly as drawFunctionKeys sends them; key 3, Lunch Out, has direction 2,
     * and key 4, Lunch In, has direction 1.
     */
    private static final String KEYS = "[{\"id\":1,\"description\":\"Clock In\",\"direction\":1},"
            + "{\"id\":2,\"description\":\"Clock Out\",\"direction\":2},{\"id\":3,\"description\":\"Lunch Out\",\"direction\":2},"
            + "{\"id\":4,\"description\":\"Lunch In\",\"direction\":1}]";
    /**
     * A new process is started before each test and stopped after it.
     */
    private ClockServerProcess server;

    @Before
    public void startServer() throws Exception {
        server = new ClockServerProcess();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Online mode with pin 1111; once the bridge exists, start has finished and the clock page is
     * loaded.
     */
    private MainActivity launchWithClockPage(int accountId, boolean jobcodes, boolean employees) {
        saveSettings(server.url, accountId, "1111", false, false, jobcodes, employees, false);
        MainActivity main = launch();
        waitFor("the clock page", () -> android(main) != null);
        return main;
    }

    /**
     * The record is cleared first, so the wait ends only on calls made after this full-progress
     * report, which makes the app draw the page.
     */
    private static void pageLoaded(MainActivity main) {
        RecordingWebViewShadow.LOADED.clear();
        shadowOf(webView(main)).getWebChromeClient().onProgressChanged(webView(main), 100);
        waitFor("the page to be drawn", () -> lastCall("drawFunctionKeys") != null);
    }

    /**
     * Records a clock as another client would, with clock_status carrying the function key; the
     * server answers "1" when it accepts.
     */
    private void serverHasClock(String pin, int functionKey) throws Exception {
        assertEquals("1", server.send("/mobile/ersmobileclocking/app_clock.php", "clock_company_id=5&clock_user_pin=" + pin
                + "&clock_status=" + functionKey + "&clock_timestamp=" + System.currentTimeMillis()));
    }

    /**
     * The icon follows whether the server answers: online while it runs, and offline after the
     * process stops, with no further call from the test.
     */
    @Test
    public void connectionIconShowsOnlineWhileTheServerAnswers() throws Exception {
        MainActivity main = launchWithClockPage(5, false, false);
        ImageView icon = main.findViewById(R.id.img_connection);
        waitFor("online", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.online);
        server.stop();
        waitFor("offline", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.offline);
    }

    /**
     * Two job codes are stored without the No Job entry, which appears only in the drawn list.
     * Keys keep the server's order.
     */
    @Test
    public void startCollectsKeysJobCodesAndEmployeesThenLoadsTheClockPage() {
        MainActivity main = launchWithClockPage(5, true, true);
        assertEquals("file:///android_asset/mobile/clock.html", shadowOf(webView(main)).getLastLoadedUrl());
        ArrayList<FunctionKey> keys = db.getFunctions();
        assertEquals(4, keys.size());
        assertEquals("Lunch Out", keys.get(2).getDescription());
        assertEquals(2, keys.get(2).getDirection());
        ArrayList<Jobcode> jobs = db.getAllJobCodes();
        assertEquals(2, jobs.size());
        assertEquals(200, jobs.get(1).getJobCode());
        assertEquals("Plumbing", jobs.get(1).getJobName());
        assertTrue(jobs.get(1).isFromCloud());
        ArrayList<Employee> employees = db.getAllEmployees();
        assertEquals(2, employees.size());
        assertEquals("Bob Ray", employees.get(1).getEmployeeName());
        assertEquals("2222", employees.get(1).getEmployeePin());
    }

    /**
     * A job code with letters on the server gives the format toast, and the stored list stays as
     * it was, keeping the old code 300.
     */
    @Test
    public void jobCodeWithLettersIsReportedAndStoredJobCodesKept() throws Exception {
        server.send("/view/job_costing/job_manage.php", "company_id=5&job_code=7X&job_name=Bad");
        db.addJobCodes(new ArrayList<>(Arrays.asList(new Jobcode(300, "Old", true, true))));
        launchWithClockPage(5, true, false);
        assertTrue(ShadowToast.showedToast("Jobcode format error. Illegal characters in jobcode."));
        assertEquals(1, db.getAllJobCodes().size());
        assertEquals("Old", db.getAllJobCodes().get(0).getJobName());
    }

    /**
     * The last server clock for 1111 used key 2, Clock Out, so the keys are drawn with 2; the
     * employee list ends with the selected pin 1111.
     */
    @Test
    public void loadedPageGetsKeysWithLastDirectionFromServerOrLocalClocks() throws Exception {
        serverHasClock("1111", 2);
        MainActivity main = launchWithClockPage(5, true, true);
        pageLoaded(main);
        assertEquals("drawFunctionKeys(" + KEYS + ",2)", lastCall("drawFunctionKeys"));
        assertEquals("drawJobcodes(false,[{\"jobCode\":0,\"jobName\":\"No Job\",\"processed\":true,\"fromCloud\":true},"
                + "{\"jobCode\":100,\"jobName\":\"Painting\",\"processed\":true,\"fromCloud\":true},"
                + "{\"jobCode\":200,\"jobName\":\"Plumbing\",\"processed\":true,\"fromCloud\":true}])", lastCall("drawJobcodes"));
        String employees = lastCall("drawEmployees");
        assertTrue(employees, employees.contains("\"employeeName\":\"Ann Lee\",\"employeePin\":\"1111\"")
                && employees.contains("\"employeeName\":\"Bob Ray\",\"employeePin\":\"2222\"") && employees.endsWith(", \"1111\")"));

        // A newer local clock for 1111 now sets the direction, and the keys are drawn with 1.
        db.addClock(new Clock("1111", System.currentTimeMillis(), 0, 0, false, 1, 0, 2));
        pageLoaded(main);
        assertEquals("drawFunctionKeys(" + KEYS + ",1)", lastCall("drawFunctionKeys"));
    }

    /**
     * The last server clock for 2222 used key 3, Lunch Out, whose direction is 2, so switching to
     * 2222 draws the keys with 2.
     */
    @Test
    public void employeeChangeRedrawsWithThatEmployeesLastDirection() throws Exception {
        serverHasClock("2222", 3);
        MainActivity main = launchWithClockPage(5, false, true);
        android(main).updateInterfaceOnEmployeeChange("2222");
        waitFor("the redraw", () -> lastCall("drawFunctionKeys") != null);
        assertEquals("drawFunctionKeys(" + KEYS + ",2)", lastCall("drawFunctionKeys"));
        assertTrue(lastCall("drawEmployees").endsWith(", \"2222\")"));

        db.addClock(new Clock("2222", System.currentTimeMillis(), 0, 0, false, 1, 0, 2));
        // Cleared so the wait ends on the second redraw, not the first.
        RecordingWebViewShadow.LOADED.clear();
        android(main).updateInterfaceOnEmployeeChange("2222");
        waitFor("the redraw", () -> lastCall("drawFunctionKeys") != null);
        assertEquals("drawFunctionKeys(" + KEYS + ",1)", lastCall("drawFunctionKeys"));
    }

    /**
     * The stored clock is uploaded at start and marked processed, after which the server reports 2
     * as the last clock for 2222.
     */
    @Test
    public void clockUploadIsMarkedProcessedWhenTheServerAcceptsIt() throws Exception {
        db.addClock(new Clock("2222", System.currentTimeMillis(), 18.4, -33.9, false, 2, 100, 2));
        launchWithClockPage(5, false, false);
        waitFor("the upload", () -> db.getUnprocessedClocks().isEmpty());
        assertEquals("2", server.send("/mobile/ersmobileclocking/app_clock_get_last.php?clock_company_id=5&clock_user_pin=2222", null));
    }

    /**
     * Account 6 is refused, which the server logs as an answer of 0, and the clock stays
     * unprocessed.
     */
    @Test
    public void clockRefusedByTheServerStaysUnprocessed() {
        db.addClock(new Clock("2222", System.currentTimeMillis(), 18.4, -33.9, false, 2, 100, 2));
        launchWithClockPage(6, false, false);
        waitFor("the refusal", () -> server.answered("app_clock.php -> 0"));
        assertEquals(1, db.getUnprocessedClocks().size());
    }

    /**
     * The uploaded code is marked processed and from the cloud, and its name reaches the server
     * with the ampersand intact.
     */
    @Test
    public void freeHandJobCodeUploadIsMarkedProcessedAndFromTheCloud() throws Exception {
        db.addJobCode(new Jobcode(42, "Paint & Tile", false, false));
        launchWithClockPage(5, false, false);
        waitFor("the upload", () -> db.getUnprocessedJobCodes().isEmpty());
        assertTrue(db.getAllJobCodes().get(0).isFromCloud());
        assertTrue(server.send("/mobile/ersmobileclocking/application_get_all.php?device_company_id=5&return_type=1", null)
                .contains("{\"job_code\":\"42\",\"job_name\":\"Paint & Tile\"}"));
    }

    /**
     * A job code added while the screen is stopped is still unprocessed 3 s later; the upload goes
     * through only after the screen resumes.
     */
    @Test
    public void jobCodeUploadPausesWhileTheClockScreenIsStoppedAndGoesOnAfter() throws Exception {
        launchWithClockPage(5, false, false);
        mainController.pause().stop();
        Thread.sleep(2500);
        db.addJobCode(new Jobcode(42, "42", false, false));
        Thread.sleep(3000);
        assertEquals(1, db.getUnprocessedJobCodes().size());
        mainController.restart().start().resume();
        idleFor(200);
        waitFor("the upload", () -> db.getUnprocessedJobCodes().isEmpty());
    }

    /**
     * The body of the answer to the posted form, here "true", reaches the callback as a string.
     */
    @Test
    public void postHandsTheAnswersBodyToTheCallback() {
        ArrayList<NameValuePair> form = new ArrayList<>(Arrays.asList(new BasicNameValuePair("company_id", "5"),
                new BasicNameValuePair("user", "manager"), new BasicNameValuePair("pass", "secret")));
        assertEquals("true", post(server.url + "/mobile/ersmobileclocking/app_registration.php", 10000, form));
    }

    /**
     * A job code refused for account 6, logged as {"success":false}, stays unprocessed.
     */
    @Test
    public void jobCodeRefusedByTheServerStaysUnprocessed() {
        db.addJobCode(new Jobcode(42, "42", false, false));
        launchWithClockPage(6, false, false);
        waitFor("the refusal", () -> server.answered("job_manage.php -> {\"success\":false}"));
        assertEquals(1, db.getUnprocessedJobCodes().size());
    }
}
