/*
 * Binds PrayerTime entries to rows with a name, a time, an alarm icon and a settings icon, and
 * forwards taps to the owning PrayerFragment. Tapping the alarm icon flips the entry's alarm flag
 * and reports the position and new value to the fragment through setPrayerAlarm. Tapping the time
 * or the settings icon opens the offset dialog for that position. The adapter reads the list the
 * caller passed, so flag changes land on the caller's objects.
 */
package com.jaldalor.salati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.fragments.PrayerFragment;
import com.jaldalor.salati.models.PrayerTime;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.ArrayList;

public class PrayerTimeAdapter extends BaseAdapter {

    private final ArrayList<PrayerTime> prayerTimes;
    private LayoutInflater inflater;
    PrayerFragment prayerFragment;
    private PreferencesManager preferencesManager;

    public PrayerTimeAdapter(Context context, PrayerFragment fragment, ArrayList<PrayerTime> data) {
        inflater = LayoutInflater.from(context);
        this.prayerTimes = data;
        prayerFragment = fragment;
        preferencesManager = new PreferencesManager(context);
    }

    @Override
    public int getCount() {
        return prayerTimes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View localView = convertView;

        if (convertView == null) {
            localView = inflater.inflate(R.layout.list_item_prayer_time, null);
        }

        TextView txtPrayerName = (TextView) localView.findViewById(R.id.tv_prayer_name);
        TextView txtPrayerTime = (TextView) localView.findViewById(R.id.tv_prayer_time);
        ImageView alarmView = (ImageView) localView.findViewById(R.id.iv_prayer_alarm);
        ImageView settingView = (ImageView) localView.findViewById(R.id.iv_prayer_time_setting);

        final PrayerTime current = prayerTimes.get(position);

        txtPrayerName.setText(current.getPrayerName());
        txtPrayerTime.setText(current.getPrayerTime());


        // The icon shows the flag as it is at bind time; after a toggle it changes only when the
        // row is bound again.
        if (current.isAlarm()) {
            alarmView.setImageResource(R.drawable.ic_sound_on);
        } else {
            alarmView.setImageResource(R.drawable.ic_sound_off);
        }

        // Each listener captures the final position and entry of this bind, so a recycled row
        // never reports the position it had before.
        alarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current.isAlarm()) {
                    current.setIsAlarm(false);
                } else {
                    current.setIsAlarm(true);
                }
                // The fragment receives the value after it has been flipped; for example, an entry
                // whose alarm was on yields setPrayerAlarm(position, false).
                prayerFragment.setPrayerAlarm(position, current.isAlarm());
            }
        });
        // The time text and the settings icon are two targets for the same offset dialog.
        txtPrayerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prayerFragment.openOffsetDialog(position);
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prayerFragment.openOffsetDialog(position);
            }
        });

        return localView;
    }
}
