/*
 * Drives clocking through the page's Android bridge, with the GPS provider simulated by
 * Robolectric, and checks what lands in the database, which toast is shown and how the page is
 * redrawn. Settings point at an unreachable server on port 1 with offline mode on, so clocks stay
 * local.
 */
package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class ClockingTest extends AppTestSupport {

    /**
     * Returns the shadow of the same location manager the app obtains, so toggling the provider or
     * simulating a fix here is what GPSTracker sees.
     */
    static ShadowLocationManager gps() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Delivers a GPS fix at the given position, stamped with the current time.
     */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        gps().simulateLocation(location);
    }

    /**
     * Resets toasts first so the wait ends on this clock's toast rather than an older one. The
     * bridge takes pin, direction, function key and job code, all as strings.
     */
    private String clockAndWaitForToast(MainActivity main, String jobCode) {
        ShadowToast.reset();
        android(main).clockFunction("1234", "2", "3", jobCode);
        waitFor("the clock's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void clockWithGpsFixIsStoredWithItsPositionAndRedrawsThePage() {
        saveSettings("http://127.0.0.1:1", 5, "1234", true, true, false, false, false);
        MainActivity main = launch();
        fix(-33.9, 18.4);

        // The job code "undefined" is stored as 0.
        assertEquals("Clock Added", clockAndWaitForToast(main, "undefined"));
        ArrayList<Clock> clocks = db.getAllClocks();
        assertEquals(1, clocks.size());
        Clock clock = clocks.get(0);
        assertEquals("1234", clock.getEmployeePin());
        assertEquals(2, clock.getClockDirection());
        assertEquals(3, clock.getFunctionKeyPressed());
        assertEquals(0, clock.getAttachedJobCode());
        assertEquals(-33.9, clock.getClockLatitude(), 1e-9);
        assertEquals(18.4, clock.getClockLongitude(), 1e-9);
        assertTrue(Math.abs(System.currentTimeMillis() - clock.getClockDate()) < 10000);
        // The keys are redrawn with 2, the direction just clocked, and the clocking employee 1234
        // is selected.
        assertTrue(lastCall("drawFunctionKeys").endsWith(",2)"));
        assertEquals("drawEmployee(\"1234\")", lastCall("drawEmployee"));
    }

    @Test
    public void clockNeedsGpsOnAndAFixOnlyWithTheLocationSensor() {
        saveSettings("http://127.0.0.1:1", 5, "1234", true, true, false, false, false);
        MainActivity main = launch();

        // With the location sensor on, GPS off is refused first, and GPS on without any fix is
        // refused next; neither case stores a clock.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("Please enable GPS when location sensor option is enabled.", clockAndWaitForToast(main, "7"));
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("GPS signal not found. Please clock again.", clockAndWaitForToast(main, "7"));
        assertTrue(db.getAllClocks().isEmpty());

        // With the sensor off the clock goes through without a fix: the coordinates are 0.0 and
        // job code "7" is stored as 7.
        saveSettings("http://127.0.0.1:1", 5, "1234", false, true, false, false, false);
        assertEquals("Clock Added", clockAndWaitForToast(main, "7"));
        Clock clock = (Clock) db.getAllClocks().get(0);
        assertEquals(7, clock.getAttachedJobCode());
        assertEquals(0.0, clock.getClockLatitude(), 0);
        assertEquals(0.0, clock.getClockLongitude(), 0);
    }
}
