/*
 * Checks the bridge calls that open a map, either for a clock's position or for the current GPS
 * fix. Also checks the toasts that refuse a map when offline, with GPS off or without a fix.
 */
package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.embarcadero.ERS_MobileClock.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestSupport {

    /**
     * Location sensor on and offline mode off; once the bridge exists, the clock page has been
     * loaded.
     */
    private MainActivity launchOnline() {
        saveSettings("http://127.0.0.1:1", 5, "1234", true, false, false, false, false);
        MainActivity main = launch();
        waitFor("the clock page", () -> android(main) != null);
        return main;
    }

    /**
     * Follows the started MapsActivity and reads the URL its web view loaded.
     */
    private String mapShown(MainActivity main) {
        idleFor(10);
        MapsActivity maps = follow(main, MapsActivity.class);
        return shadowOf((android.webkit.WebView) maps.findViewById(R.id.map)).getLastLoadedUrl();
    }

    private String toastOf(Runnable call) {
        ShadowToast.reset();
        call.run();
        idleFor(10);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsAClockOrTheCurrentPlaceOnTheMap() {
        MainActivity main = launchOnline();
        // The two arguments come out in swapped order: ("18.4", "-33.9") gives the query
        // -33.9%2C18.4.
        android(main).popGoogleMap("18.4", "-33.9");
        assertEquals("https://www.google.com/maps/search/?api=1&query=-33.9%2C18.4", mapShown(main));

        // The current-location map uses the fix as latitude, then longitude.
        ClockingTest.fix(51.5, -0.12);
        android(main).popGoogleMapCurrentLocation();
        assertEquals("https://www.google.com/maps/search/?api=1&query=51.5%2C-0.12", mapShown(main));
    }

    @Test
    public void noMapOfflineOrWithoutGpsOrFix() {
        // Without any fix the map is refused; with GPS off the enable-GPS toast comes instead.
        MainActivity main = launchOnline();
        assertEquals("Unable to display location. GPS signal not found.",
                toastOf(() -> android(main).popGoogleMapCurrentLocation()));
        ClockingTest.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("Please enable GPS when location sensor option is enabled.",
                toastOf(() -> android(main).popGoogleMapCurrentLocation()));

        // MainActivity is not relaunched, so the newly saved offline mode is read at each call.
        // Both map calls are refused even with GPS still off, so the offline check comes before
        // the GPS check.
        saveSettings("http://127.0.0.1:1", 5, "1234", true, true, false, false, false);
        assertEquals("Unable to access Google Map when running offline mode.",
                toastOf(() -> android(main).popGoogleMap("18.4", "-33.9")));
        assertEquals("Unable to access Google Map when running offline mode.",
                toastOf(() -> android(main).popGoogleMapCurrentLocation()));
    }
}
