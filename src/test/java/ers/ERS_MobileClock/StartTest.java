package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.embarcadero.ERS_MobileClock.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    @Test
    public void welcomeForThreeSecondsThenMainScreenWithTickingTime() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.findViewById(R.id.lbl_time));
        assertFalse(activity.getSupportActionBar().isShowing());

        idleFor(3000);
        TextView time = activity.findViewById(R.id.lbl_time);
        assertNotNull(time);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.getSupportActionBar().getCustomView());

        waitFor("time label", () -> time.getText().length() > 0);
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
        Date shown = format.parse(time.getText().toString());
        assertEquals(time.getText().toString(), format.format(shown));
        assertTrue(Math.abs(System.currentTimeMillis() - shown.getTime()) < 3000);
    }

    @Test
    public void upgradeStartsAgainFromTheDefaults() {
        db.addClock(new Clock("1111", System.currentTimeMillis(), 0, 0, false, 1, 0, 1));
        db.updateFirstTime();
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.isFirstTime());
        assertTrue(db.getAllClocks().isEmpty());
        assertEquals(8, db.getFunctions().size());
    }
}
