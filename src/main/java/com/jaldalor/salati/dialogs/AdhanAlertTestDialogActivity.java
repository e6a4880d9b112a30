/*
 * Runs the same alert flow as the adhan alert screen, using the same layout: it shows the intent's
 * title and the current time, loads two ads, wakes the screen briefly and plays the saved adhan.
 * Calls pause and later resume the sound through a shared pausedForCall flag. Cancel, back and
 * destruction each stop the sound through cancelAdhan, and destruction also drops the call
 * listener and frees the player.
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

public class AdhanAlertTestDialogActivity extends Activity {
    TextView timeAlarmView, titleAlarmView, cancelTextView;
    /**
     * Set by playAdhan early in onCreate; the listener, cancelAdhan and onDestroy all rely on it
     * being non-null.
     */
    MediaPlayer mediaPlayer;
    PhoneStateListener phoneStateListener;
    /**
     * Set when a call pauses the player, so the end of the call resumes it.
     */
    boolean pausedForCall = false;


    private PreferencesManager preferenceManager;

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView; a later call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferenceManager = new PreferencesManager(this.getApplicationContext());
        Functions.setLocale(this.getApplicationContext());
        setContentView(R.layout.activity_adhan_alert_dialog);
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView_native_top);
        // Two separate requests, one per ad view; the listed test device gets test ads instead of
        // live ones.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone)
                .build();
        adView.loadAd(request);

        NativeExpressAdView adView_bottom = (NativeExpressAdView) findViewById(R.id.adView_native_bottom);
        AdRequest request_bottom = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone)
                .build();
        adView_bottom.loadAd(request_bottom);

        // Outside taps are ignored so the alert cannot be dismissed by accident while sounding.
        setFinishOnTouchOutside(false);

        timeAlarmView = (TextView) findViewById(R.id.tv_alarm_time);
        titleAlarmView = (TextView) findViewById(R.id.tv_alarm_title);
        cancelTextView = (TextView) findViewById(R.id.tv_cancel_alarm);

        // With no extras the title view keeps its layout text.
        if (getIntent().getExtras() != null) {

            String title = getIntent().getStringExtra("title");
            titleAlarmView.setText(title);
        }
        // Stamped once at creation in HH:mm, e.g. 17:42; it does not update while the dialog stays
        // open.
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
                // Both the ringing and off-hook branches pause only when sound is actually
                // playing, which is what decides whether idle later resumes it.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;

                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call

                    if (pausedForCall) {
                        // Resuming is limited to pauses made here; resetting the flag first makes
                        // a second idle event harmless.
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
        // No telephony service means no listener, so calls then leave the sound playing.
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * The player is always created first, even if opening the asset fails, so later isPlaying
     * calls have an object to work on. Errors from the asset, setDataSource, prepare or start are
     * all swallowed and leave the alert silent.
     */
    private void playAdhan() {
        mediaPlayer = new MediaPlayer();
        try {
            String athanTitle = preferenceManager.getSelectedAlarmAthan();

            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(GlobalVariables.adhan_assets_folder + athanTitle + ".mp3");

            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

            // Closing here is allowed because setDataSource has returned; prepare does not need
            // the descriptor.
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }


    /**
     * Shared by cancel, back and onDestroy; finish runs whether or not anything was playing.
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
        // Makes sure no sound, player or call listener outlives the activity.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        cancelAdhan();
        // Freed only after the call listener is unregistered and playback stopped.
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
        // The lock both wakes and brightens the screen the moment it is acquired.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                mWakelock.release();
                // Release and cancel happen together on the timer's thread, ending that thread
                // after its one task.
                timer.cancel();
            }
        };
        // 5000 ms: the screen is forced on for five seconds only.
        timer.schedule(task, 5000);
    }
}
