/*
 * Starts the app from its launcher and checks that the main screen shows the seeded city, five
 * prayer rows, each with an "HH:mm" time, and a next-prayer name.
 */
package com.jaldalor.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalor.salati.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensMainScreenWithFivePrayersForMecca() {
        MainActivity main = launchApp();

        TextView city = (TextView) main.findViewById(R.id.tv_prayer_location);
        assertEquals("Mecca, Saudi Arabia", city.getText().toString());

        // prayerList waits until the list is filled, since the times are produced away from the
        // main thread.
        ListView list = prayerList(main);
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String time = ((TextView) row.findViewById(R.id.tv_prayer_time)).getText().toString();
            // The pattern needs exactly two digits on each side, so a 12-hour form such as "1:05
            // PM" fails.
            assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        }
        assertFalse(((TextView) main.findViewById(R.id.tv_next_prayer_name)).getText().toString().isEmpty());
    }
}
