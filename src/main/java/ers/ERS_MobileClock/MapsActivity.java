/*
 * Opens a web view on the map search page for the coordinates in the lat and long extras. For
 * example, lat -33.9 and long 18.4 give the query -33.9%2C18.4, because Uri.encode escapes the
 * comma.
 */
package ers.ERS_MobileClock;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.embarcadero.ERS_MobileClock.R;

/**
 * Shows the point given by the "lat" and "long" extras on the Google Maps web page.
 */
public class MapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        String lat = getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("long");

        WebView map = findViewById(R.id.map);
        map.getSettings().setJavaScriptEnabled(true);
        // Keeps pages the map navigates to inside this web view instead of handing them to a
        // browser.
        map.setWebViewClient(new WebViewClient());
        map.loadUrl("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(lat + "," + lng));
    }
}
