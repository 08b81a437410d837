/*
 * Checks the main screen's buttons and how alerts from the web page are shown. Settings are saved
 * first, so launch skips registration, and the server is unreachable.
 */
package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.widget.TextView;

import com.embarcadero.ERS_MobileClock.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestSupport {

    @Test
    public void buttonsLoadThePagesAndOpenSettingsAndTheWebSite() throws Exception {
        saveSettings("http://127.0.0.1:1", 5, "1234", false, false, false, false, false);
        MainActivity main = launch();

        // The report and clock buttons each load their page from the app's assets; the two open
        // calls fail the test if either file is missing.
        main.findViewById(R.id.btn_report).performClick();
        assertEquals("file:///android_asset/mobile/report.html", shadowOf(webView(main)).getLastLoadedUrl());
        main.findViewById(R.id.btn_clock).performClick();
        assertEquals("file:///android_asset/mobile/clock.html", shadowOf(webView(main)).getLastLoadedUrl());
        assertNotNull(main.getAssets().open("mobile/clock.html"));
        assertNotNull(main.getAssets().open("mobile/report.html"));

        // Online, the web button hands the vendor site to whichever app handles ACTION_VIEW.
        main.findViewById(R.id.btn_web).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.clocking-vendor.example", browser.getDataString());

        // follow fails unless exactly SettingsActivity was asked for.
        main.findViewById(R.id.btn_settings).performClick();
        follow(main, SettingsActivity.class);
    }

    /**
     * With offline mode on, the web button only shows a toast and starts nothing.
     */
    @Test
    public void webButtonOfflineOnlyToasts() {
        saveSettings("http://127.0.0.1:1", 5, "1234", false, true, false, false, false);
        MainActivity main = launch();
        main.findViewById(R.id.btn_web).performClick();
        assertEquals("Unable to access the page when running offline mode.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Calls the chrome client's onJsAlert directly, as the page's alert would, and expects true,
     * meaning the app shows the message itself.
     */
    @Test
    public void pageAlertShowsAsClockInfoDialog() {
        saveSettings("http://127.0.0.1:1", 5, "1234", false, true, false, false, false);
        MainActivity main = launch();
        final boolean[] confirmed = {false};
        // The JsResult's receiver sets confirmed only when the alert is confirmed, so the flag
        // shows whether OK reached the page.
        JsResult result = new JsResult(r -> confirmed[0] = true);

        assertTrue(shadowOf(webView(main)).getWebChromeClient()
                .onJsAlert(webView(main), "file:///android_asset/mobile/report.html", "No clocks found.", result));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Clock Info", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("No clocks found.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is confirmed while the dialog waits; pressing OK confirms the result and closes
        // the dialog.
        assertFalse(confirmed[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
