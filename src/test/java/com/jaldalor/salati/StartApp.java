package com.jaldalor.salati;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalor.salati.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command runs it to launch the app in Robolectric and print what
 * the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = launchApp();
        ListView list = prayerList(main);
        StringBuilder screen = new StringBuilder("\n== Salati, main screen ==\n");
        screen.append(((TextView) main.findViewById(R.id.tv_prayer_location)).getText()).append('\n');
        screen.append(((TextView) main.findViewById(R.id.tv_prayer_normal_date)).getText()).append(" | ")
                .append(((TextView) main.findViewById(R.id.tv_prayer_arabic_date)).getText()).append('\n');
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            screen.append(((TextView) row.findViewById(R.id.tv_prayer_name)).getText()).append("  ")
                    .append(((TextView) row.findViewById(R.id.tv_prayer_time)).getText()).append('\n');
        }
        screen.append("next: ").append(((TextView) main.findViewById(R.id.tv_next_prayer_name)).getText())
                .append(' ').append(((TextView) main.findViewById(R.id.tv_next_prayer_time)).getText()).append('\n');
        System.out.println(screen);
    }
}
