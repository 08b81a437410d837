/*
 * Checks the dialog in which a user types a job code when job codes and free hand are both on. A
 * number is stored as an unprocessed local code and the list is redrawn; anything else is refused
 * and the dialog stays open.
 */
package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.embarcadero.ERS_MobileClock.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FreeHandJobCodeTest extends AppTestSupport {

    /**
     * Opens the dialog through the bridge, lets the main looper show it, types the text and
     * presses save, then returns the dialog so the test can check whether it closed.
     */
    private Dialog typeJobCode(MainActivity main, String text) {
        android(main).addJobCode();
        idleFor(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_job_code)).setText(text);
        dialog.findViewById(R.id.add_clock_save_btn).performClick();
        return dialog;
    }

    @Test
    public void typedJobCodeIsStoredUnprocessedAndListedAfterNoJob() {
        saveSettings("http://127.0.0.1:1", 5, "1234", false, true, true, false, true);
        MainActivity main = launch();

        Dialog dialog = typeJobCode(main, "42");
        assertFalse(dialog.isShowing());
        ArrayList<Jobcode> unprocessed = db.getUnprocessedJobCodes();
        assertEquals(1, unprocessed.size());
        assertEquals(42, unprocessed.get(0).getJobCode());
        assertFalse(unprocessed.get(0).isFromCloud());
        // The drawn list starts with the No Job entry, code 0, and the typed code is named by its
        // own digits. The leading true goes with free hand on; ServerSyncTest sees false with free
        // hand off.
        assertEquals("drawJobcodes(true,[{\"jobCode\":0,\"jobName\":\"No Job\",\"processed\":true,\"fromCloud\":true},"
                + "{\"jobCode\":42,\"jobName\":\"42\",\"processed\":false,\"fromCloud\":false}])",
                lastCall("drawJobcodes"));
    }

    @Test
    public void emptyOrNonNumericJobCodeIsRefused() {
        saveSettings("http://127.0.0.1:1", 5, "1234", false, true, true, false, true);
        MainActivity main = launch();
        // Both the empty string and letters are refused the same way, and nothing is stored.
        for (String text : new String[] {"", "abc"}) {
            ShadowToast.reset();
            assertTrue(typeJobCode(main, text).isShowing());
            assertEquals("Please enter a valid jobcode.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(db.getAllJobCodes().isEmpty());
    }
}
