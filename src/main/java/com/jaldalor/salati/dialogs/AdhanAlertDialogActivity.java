/*
 * Shows the adhan alert: it loads two native ads, shows the intent's title and the clock time,
 * wakes the screen for five seconds and plays the selected adhan asset. A call-state listener
 * pauses the player while a call rings or is off-hook, and resumes it when the line goes idle,
 * using pausedForCall to remember that the pause was its own. The cancel text, the back key and
 * onDestroy all go through cancelAdhan, which stops playback and finishes. onDestroy also
 * unregisters the listener and releases the player.
 */
package com.jaldalor.salati.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdhanAlertDialogActivity extends Activity {
    TextView timeAlarmView, titleAlarmView, cancelTextView;
    /**
     * Assigned only in playAdhan, which onCreate calls before the listener, cancel handler or
     * onDestroy can touch it, so those uses never see null.
     */
    MediaPlayer mediaPlayer;
    PhoneStateListener phoneStateListener;
    /**
     * Set when a call pauses the player, so the end of the call resumes it.
     */
    boolean pausedForCall = false;

    private final static String screenName = "Azan alert Screen";


    private PreferencesManager preferenceManager;

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferenceManager = new PreferencesManager(this.getApplicationContext());
        Functions.setLocale(this.getApplicationContext());
        setContentView(R.layout.activity_adhan_alert_dialog);
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView_native_top);
        // Each ad view builds its own request, and addTestDevice makes the listed device receive
        // test ads.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone)
                .build();
        adView.loadAd(request);

        NativeExpressAdView adView_bottom = (NativeExpressAdView) findViewById(R.id.adView_native_bottom);
        AdRequest request_bottom = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone)
                .build();
        adView_bottom.loadAd(request_bottom);

        // A tap outside the dialog window does not close it, so the sound stops only through
        // cancel, back or destruction.
        setFinishOnTouchOutside(false);

        timeAlarmView = (TextView) findViewById(R.id.tv_alarm_time);
        titleAlarmView = (TextView) findViewById(R.id.tv_alarm_title);
        cancelTextView = (TextView) findViewById(R.id.tv_cancel_alarm);

        // The title is read only when the intent carries extras; otherwise the layout's own text
        // stays.
        if (getIntent().getExtras() != null) {

            String title = getIntent().getStringExtra("title");
            titleAlarmView.setText(title);
        }
        // The time shown is when the alert opened, in 24-hour HH:mm, e.g. 05:07.
        timeAlarmView.setText(getCurrentTime());


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAdhan();
            }
        });

        // The player exists before the call listener is registered, which may report the
        // current call state at once.
        wakeUpPhone();
        playAdhan();

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook pause only a playing player, so a sound that already ended
                // or never started is not flagged and is not restarted after the call.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;

                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call

                    if (pausedForCall) {
                        // The flag is cleared before restarting, so a repeated idle report does
                        // not restart the sound twice, and idle with no earlier pause does
                        // nothing.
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
        // Without a telephony service nothing is registered and calls never pause the sound.
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * Builds the asset path as folder + selected name + ".mp3", e.g. name "a" gives folder +
     * "a.mp3". Any failure in the try is swallowed, so the alert still shows but stays silent.
     */
    private void playAdhan() {
        mediaPlayer = new MediaPlayer();
        try {
            String athanTitle = preferenceManager.getSelectedAlarmAthan();

            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(GlobalVariables.adhan_assets_folder + athanTitle + ".mp3");

            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

            // The descriptor may be closed once setDataSource returns, before prepare.
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }


    /**
     * Stops only a playing player, but always finishes, so this also serves as the exit path for
     * cancel and back.
     */
    private void cancelAdhan() {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sound however the activity goes away, then frees the call listener and the
        // player.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        cancelAdhan();
        // Release comes last, after the listener is removed and the sound stopped, so no callback
        // reaches a released player.
        mediaPlayer.release();
    }

    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }

    @Override
    public void onBackPressed() {

        cancelAdhan();

    }

    private void wakeUpPhone() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and SCREEN_BRIGHT
        // keeps it bright.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                mWakelock.release();
                // Cancelling the timer after release ends its background thread, so each alert
                // leaves no timer behind.
                timer.cancel();
            }
        };
        // The screen is held on for 5000 ms, i.e. five seconds, after which normal timeout
        // applies.
        timer.schedule(task, 5000);
    }
}
