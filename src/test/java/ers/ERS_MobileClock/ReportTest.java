/*
 * Checks the bridge's report calls: clocks listed between two dates through drawMap, and the date
 * picker that sets the page's from and to dates.
 */
package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends AppTestSupport {

    /**
     * Stores a clock for the given pin at that day of the month, hour and minute, with the same
     * coordinates and remaining fields for every clock.
     */
    private void clockAt(String pin, int day, int hour, int minute) {
        Calendar when = Calendar.getInstance();
        when.set(2026, Calendar.MARCH, day, hour, minute, 0);
        db.addClock(new Clock(pin, when.getTimeInMillis(), 18.4, -33.9, false, 1, 0, 1));
    }

    @Test
    public void listsTheClocksBetweenTheDatesOnly() throws Exception {
        saveSettings("http://127.0.0.1:1", 5, "1234", false, true, true, true, false);
        MainActivity main = launch();
        // Four clocks straddle a two-day range, each outside clock one minute or less beyond its
        // end.
        clockAt("outside-before", 3, 23, 59);
        clockAt("first-day", 4, 0, 0);
        clockAt("last-day", 5, 23, 59);
        clockAt("outside-after", 6, 0, 0);

        // Dates are day/month/year, and both end days count whole. Clocks from 00:00 on the first
        // day to 23:59 on the last are listed; 23:59 the day before and 00:00 the day after are
        // not.
        android(main).getClocksForDisplay("4/3/2026", "5/3/2026");
        idleFor(10);
        String draw = lastCall("drawMap");
        assertEquals("drawMap(true,true,", draw.substring(0, "drawMap(true,true,".length()));
        // Cutting off the prefix and the closing parenthesis leaves the JSON array of listed
        // clocks, which holds only the two inside the range.
        JSONArray clocks = new JSONArray(draw.substring("drawMap(true,true,".length(), draw.length() - 1));
        assertEquals(2, clocks.length());
        assertEquals("first-day", clocks.getJSONObject(0).getString("employeePin"));
        assertEquals("last-day", clocks.getJSONObject(1).getString("employeePin"));
    }

    @Test
    public void datePickerOpensOnTheGivenDateAndSendsThePickedDay() throws Exception {
        saveSettings("http://127.0.0.1:1", 5, "1234", false, true, false, false, false);
        MainActivity main = launch();
        // Each case pairs the picker's target with the page call it should produce.
        String[][] cases = {{"FROM", "setFromDate('9/3/2026')"}, {"TO", "setToDate('9/3/2026')"}};
        for (String[] c : cases) {
            // The page calls in on its own bridge thread.
            Executors.newSingleThreadExecutor().submit(() -> android(main).openDatePicker(c[0], "2026", "3", "5")).get();
            idleFor(10);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The month is passed 1-based: "3" opens the picker on Calendar.MARCH, index 2. The
            // picked day comes back as day/month/year with the month 1-based again, as in 9/3.
            assertEquals(2026, picker.getDatePicker().getYear());
            assertEquals(Calendar.MARCH, picker.getDatePicker().getMonth());
            assertEquals(5, picker.getDatePicker().getDayOfMonth());
            picker.updateDate(2026, Calendar.MARCH, 9);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(10);
            assertEquals(c[1], RecordingWebViewShadow.LOADED.get(RecordingWebViewShadow.LOADED.size() - 1)
                    .substring("javascript:".length()));
        }
    }
}
