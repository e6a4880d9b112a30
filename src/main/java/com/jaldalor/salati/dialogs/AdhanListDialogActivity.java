/*
 * Lets the user choose the alarm adhan from a list built from two parallel string arrays of titles
 * and asset names. getAdhanTitle fills athanArrayList, marks the entry whose index matches the
 * saved choice and gives the list to AthanAdapter. playAdhan is public and not called in this
 * class, so previews start from other code; each preview replaces the shared player, and both
 * playAdhan and stopAdhan redraw the list. Apply saves the first marked entry and returns
 * RESULT_OK, and calls pause and resume previews through pausedForCall.
 */
package com.jaldalor.salati.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.AthanAdapter;
import com.jaldalor.salati.models.Athan;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.ArrayList;

public class AdhanListDialogActivity extends Activity {
    /**
     * Created up front so the listener, stopAdhan and onDestroy can use it before any preview has
     * run.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    PhoneStateListener phoneStateListener;
    /**
     * Set when a call pauses the player, so the end of the call resumes it.
     */
    boolean pausedForCall = false;
    AthanAdapter athanAdapter;
    private ArrayList<Athan> athanArrayList = new ArrayList<>();
    private ListView adhanListView;
    private Button applyButton;
    private PreferencesManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferenceManager = new PreferencesManager(this.getApplicationContext());
        Functions.setLocale(this.getApplicationContext());
        setContentView(R.layout.activity_adhan_list_dialog);

        this.setFinishOnTouchOutside(false);

        applyButton = (Button) findViewById(R.id.btn_apply_adhan);

        adhanListView = (ListView) findViewById(R.id.list_view_adhan);
        // Row taps do nothing here.
        adhanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAthan();
            }
        });
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;

                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call

                    if (pausedForCall) {
                        pausedForCall = false;
                        mediaPlayer.start();
                    }


                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;

                    }

                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        getAdhanTitle();

    }

    private void applyAthan() {
        // Scans in list order and takes the first marked entry. If none is marked, nothing is
        // saved and the dialog stays open.
        for (Athan athan : athanArrayList) {
            if (athan.isPlayed()) {
                // Saves both the asset name and the list index; the index is what getAdhanTitle
                // compares on the next opening.
                preferenceManager.setSelectedAlarmAthan(athan.getValue());
                preferenceManager.setSelectedAlarmAthanIndex(athan.getId());
                stopAdhan();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                // The break stops the scan once the dialog is finishing, so only one entry is ever
                // saved.
                finish();
                break;
            }
        }
    }

    private void showAdhanTitle() {
        athanAdapter = new AthanAdapter(this, athanArrayList);
        adhanListView.setAdapter(athanAdapter);
    }

    private void getAdhanTitle() {
        String[] adhanTitle = getResources().getStringArray(R.array.sounds_entries);
        // Values are read at the same index as titles, so this array needs at least as many
        // entries or the loop throws.
        String[] adhanValue = getResources().getStringArray(R.array.sounds_entryValues);
        int selected = preferenceManager.getSelectedAlarmAthanIndex();

        for (int i = 0; i < adhanTitle.length; i++) {
            Athan athan = new Athan();
            athan.setId(i);
            athan.setTitle(adhanTitle[i]);
            athan.setValue(adhanValue[i]);

            // Only the saved index is marked; a saved index outside the list leaves every entry
            // unmarked.
            if (selected == i) {
                athan.setIsPlayed(true);
            }
            athanArrayList.add(athan);
        }
        showAdhanTitle();
    }

    /**
     * Stops and frees any preview, then plays titleAdhan with a fresh player. A failure leaves it
     * silent. The list is redrawn either way.
     */
    public void playAdhan(final String titleAdhan) {
        // The old preview is stopped and released before a new player replaces it, so two previews
        // never overlap.
        stopAdhan();
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(GlobalVariables.adhan_assets_folder + titleAdhan + ".mp3");

            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }
        // The list is redrawn even when the preview failed.
        athanAdapter.notifyDataSetChanged();

    }

    public void stopAdhan() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Needs athanAdapter, which onCreate sets through getAdhanTitle before any caller can
        // reach this.
        athanAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        stopAdhan();
        // Released last, after the listener is unregistered.
        mediaPlayer.release();
    }

    @Override
    public void onBackPressed() {

        // Finishes without saving or setting a result, so the caller gets the default
        // RESULT_CANCELED.
        finish();
    }
}
