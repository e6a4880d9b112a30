package com.jaldalor.salati.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;

/**
 * Launcher screen: shows the app name for a moment, then opens the main screen and closes.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int SPLASH_TIME_OUT = 1500;

    private final Handler handler = new Handler();

    private final Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Functions.setLocale(this);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openMainRunnable, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the delay ends opens nothing.
        handler.removeCallbacks(openMainRunnable);
    }
}
