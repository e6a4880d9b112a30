/*
 * Lets the user shift one prayer's time by whole minutes. It starts from the intent's prayer
 * index, name and offset, then plus and minus step the value by one within -60 to 60, redrawing
 * the label each time. Validate writes the value to that prayer's offset preference and returns
 * RESULT_OK; cancel finishes without saving.
 */
package com.jaldalor.salati.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.PreferencesManager;

public class OffsetPrayerDialogActivity extends Activity {
    private TextView prayerNameTextView;
    private int prayerIndex;
    private int offsetValue;
    private TextView valueTextView;

    private PreferencesManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferenceManager = new PreferencesManager(this.getApplicationContext());
        Functions.setLocale(this);

        setContentView(R.layout.activity_offset_prayer_dialog);

        initLayout();

        // A missing index or offset defaults to 0, i.e. the first prayer with no shift.
        prayerIndex = getIntent().getIntExtra("prayerIndex", 0);
        String prayerName = getIntent().getStringExtra("prayerName");
        offsetValue = getIntent().getIntExtra("offsetValue", 0);

        valueTextView.setText(getResources().getString(R.string.title_time_min, offsetValue));
        prayerNameTextView.setText(prayerName);

    }

    private void initLayout() {
        valueTextView = (TextView) findViewById(R.id.prayer_time_adjust);
        prayerNameTextView = (TextView) findViewById(R.id.tv_alert_prayer_name);

        Button btnPlus = (Button) findViewById(R.id.btn_plus);
        Button btnMoins = (Button) findViewById(R.id.btn_moins);
        Button btnValidate = (Button) findViewById(R.id.popup_btn_validate);
        Button btnCancel = (Button) findViewById(R.id.popup_btn_cancel);


        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps at 60: from 59 one tap gives 60, and later taps do nothing. A starting
                // value above 60 from the intent is not clamped; plus ignores it and only minus
                // lowers it.
                if (offsetValue < 60) {
                    offsetValue++;

                    valueTextView.setText(getResources().getString(R.string.title_time_min, offsetValue));
                }


            }
        });

        btnMoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Floor at -60, matching the cap on plus.
                if (offsetValue > -60) {
                    offsetValue--;
                    valueTextView.setText(getResources().getString(R.string.title_time_min, offsetValue));
                }
            }
        });
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The offset is saved only here; the buttons change just the local value.
                savePref(prayerIndex, offsetValue);
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }


    /**
     * Indexes 0 to 4 map to the five prayer offsets; any other index writes nothing, yet validate
     * still returns RESULT_OK.
     */
    public void savePref(int prayerIndex, int valueOffset) {
        switch (prayerIndex) {
            case 0:
                preferenceManager.setOffsetFajr(valueOffset);
                break;
            case 1:
                preferenceManager.setOffsetDohr(valueOffset);
                break;
            case 2:
                preferenceManager.setOffsetAsr(valueOffset);
                break;
            case 3:
                preferenceManager.setOffsetMaghrib(valueOffset);
                break;
            case 4:
                preferenceManager.setOffsetIchae(valueOffset);
                break;


        }
    }
}
