package ers.ERS_MobileClock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.embarcadero.ERS_MobileClock.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: starts MainActivity as the launcher does, plays the main looper the way
 * time would, and stops what was started when a test ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public abstract class AppTestSupport {
    protected DatabaseHandler db;
    private final List<ActivityController<?>> started = new ArrayList<>();
    protected ActivityController<MainActivity> mainController;

    @Before
    public void openDatabase() {
        RecordingWebViewShadow.LOADED.clear();
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop();
        }
    }

    /** Stores settings as the user would have left them, with the first-time flag cleared. */
    protected void saveSettings(String serverUrl, int accountId, String pin, boolean locationSensor,
            boolean offlineMode, boolean jobcodeSupport, boolean multipleEmployees, boolean freeHand) {
        db.getSettings();
        db.setSettings(new Setting(serverUrl, accountId, pin, locationSensor, offlineMode, jobcodeSupport,
                multipleEmployees, freeHand));
        db.updateFirstTime();
    }

    /** Launches MainActivity and plays the 3 s welcome and the start call that follows it. */
    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        mainController = controller;
        idleFor(3200);
        return controller.get();
    }

    /** Brings MainActivity back to the front, as Android does when the activity over it finishes. */
    protected void backToMain() {
        mainController.pause().stop().restart().start().resume();
        idleFor(10);
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started, got " + next,
                next != null && next.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        started.add(controller);
        return controller.get();
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.application_webview);
    }

    /** The object the page reaches as Android; set once the clock page has been loaded. */
    protected static MyJavascriptInterface android(MainActivity activity) {
        return (MyJavascriptInterface) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    /** The javascript: calls the page got that start with the given function name. */
    protected static List<String> calls(String function) {
        List<String> calls = new ArrayList<>();
        for (String url : RecordingWebViewShadow.LOADED) {
            if (url.startsWith("javascript:" + function + "(")) {
                calls.add(url.substring("javascript:".length()));
            }
        }
        return calls;
    }

    protected static String lastCall(String function) {
        List<String> calls = calls(function);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** Posts the form through WebRequester, as registration does, and returns what its callback got. */
    protected static String post(String url, int timeOut, ArrayList<NameValuePair> form) {
        String[] answer = new String[1];
        new WebRequester(url, WebRequester.POST, timeOut, form, value -> answer[0] = value)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor("the answer", () -> answer[0] != null);
        return answer[0];
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads run and the main looper deliver what they post, until done holds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
