/*
 * Counts recitations for a series of phrases built from three parallel resource arrays, showing
 * one phrase at a time with its Arabic text, its translation and a progress bar that counts taps.
 * Each tap raises the count, and when the phrase's maximum is reached the count wraps to zero with
 * a vibration. The arrow buttons first store the count in the in-memory list, then move to the
 * neighbouring phrase with wraparound. Only the current index and its count are written to
 * preferences in onPause, and showCurrentTasbih() reads them back after rebuilding the list.
 */
package com.jaldalor.salati.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.Tasbih;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.PreferencesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TasbihFragment extends Fragment {

    private static final String screenName = "Tasbih Screen";
    private ProgressBar progressBar;
    /**
     * Upper bound of the current phrase's count; 33 applies only until a phrase is shown.
     */
    private int max = 33;
    private int currentCount;
    private TextView tasbihCountView;
    private TextView tasbihTextArabic;
    private TextView tasbihTextNormal;
    /**
     * Index into tasbihData of the phrase on screen.
     */
    private int currentTasbih = 0;
    private List<Tasbih> tasbihData = new ArrayList<>();
    private PreferencesManager preferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesManager = new PreferencesManager(getActivity());

        Functions.setLocale(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasbih, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.tasbihProgressBar);
        tasbihCountView = (TextView) view.findViewById(R.id.tv_tasbih_count);
        tasbihTextArabic = (TextView) view.findViewById(R.id.tv_tasbih_text_arabic);
        tasbihTextNormal = (TextView) view.findViewById(R.id.tv_tasbih_text_translate);
        ImageView previous = (ImageView) view.findViewById(R.id.btn_left_tasbih);
        ImageView next = (ImageView) view.findViewById(R.id.btn_right_tasbih);

        ImageView reset = (ImageView) view.findViewById(R.id.iv_reset_tasbih);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTasbih();
            }
        });

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wrap check: with max = 33 the counter shows 0 to 32, and the tap at 32 vibrates
                // and returns to 0 instead of showing 33.
                if (currentCount == max - 1) {
                    vibrate();
                    currentCount = 0;
                    progressBar.setProgress(currentCount);
                } else {
                    currentCount++;
                    progressBar.setProgress(currentCount);
                }

                tasbihCountView.setText(String.valueOf(currentCount));
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before the index changes keeps each phrase's count when moving away and
                // back; the pre-decrement can make the index -1, which showCurrentTasbih(int)
                // wraps to the last phrase.
                saveTasbihInList();
                showCurrentTasbih(--currentTasbih);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTasbihInList();
                showCurrentTasbih(++currentTasbih);
            }
        });

        showCurrentTasbih();

        setUpAdmobBanner(view);
        return view;
    }

    private void setUpAdmobBanner(View view) {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()

                .build();

        // Start loading the ad in the background.
        final AdView adView = (AdView) view.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);
    }

    private void saveTasbihInList() {
        if (!tasbihData.isEmpty()) {
            // Relies on currentTasbih being a valid index, which the show methods keep by wrapping
            // or by reading it back from preferences.
            tasbihData.get(currentTasbih).setCount(currentCount);
        }
    }

    /**
     * Only the current phrase and its count are persisted; the counts of other phrases live only
     * in tasbihData.
     */
    private void saveTasbihInPref() {
        if (!tasbihData.isEmpty()) {
            preferencesManager.setCurrentTasbih(currentTasbih);
            preferencesManager.setCurrentTasbihCount(currentCount);
        }
    }

    /**
     * Zeroes the stored index and count, then rebuilds the list, so the in-memory counts of all
     * phrases are discarded as well.
     */
    private void resetTasbih() {
        preferencesManager.setCurrentTasbihCount(0);
        preferencesManager.setCurrentTasbih(0);
        showCurrentTasbih();
    }

    /**
     * Wraps indexes that are out of range: size goes to 0 and -1 goes to size - 1, so with 5
     * phrases, next from index 4 shows index 0.
     */
    private void showCurrentTasbih(int indexTasbih) {
        if (!tasbihData.isEmpty()) {

            if (indexTasbih >= tasbihData.size()) {
                currentTasbih = 0;
            } else if (indexTasbih < 0) {
                currentTasbih = tasbihData.size() - 1;
            } else {
                currentTasbih = indexTasbih;
            }

            Tasbih tasbih = tasbihData.get(currentTasbih);

            tasbihTextArabic.setText(tasbih.getTitleArabic());
            tasbihTextNormal.setText(tasbih.getTitle());
            max = tasbih.getMaxCount();
            // Restores the count that saveTasbihInList stored for this phrase.
            currentCount = tasbih.getCount();
            progressBar.setMax(max);
            progressBar.setProgress(currentCount);
            tasbihCountView.setText(String.valueOf(currentCount));

        } else {
            Toast.makeText(getActivity(), "tasbih incomplete", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the list from resources and restores the phrase and count saved in preferences; the
     * stored index must lie within the rebuilt list, or get throws.
     */
    private void showCurrentTasbih() {

        getListOfTasbih();

        if (!tasbihData.isEmpty()) {

            currentTasbih = preferencesManager.getCurrentTasbih();
            Tasbih tasbih = tasbihData.get(currentTasbih);

            tasbihTextArabic.setText(tasbih.getTitleArabic());
            tasbihTextNormal.setText(tasbih.getTitle());

            String prefLanguage = preferencesManager.getDefaultLanguage();
            // The translation line is hidden for ar, ur and fa and shown for any other language; a
            // non-empty preference wins over the device locale.
            if (!prefLanguage.isEmpty()) {

                switch (prefLanguage) {
                    case "fr":
                    default:
                        tasbihTextNormal.setVisibility(View.VISIBLE);
                        break;
                    case "ar":
                    case "ur":
                    case "fa":
                        tasbihTextNormal.setVisibility(View.GONE);
                        break;
                }
            } else {

                String lang = Locale.getDefault().getLanguage();
                switch (lang) {
                    case "fr":
                    default:
                        tasbihTextNormal.setVisibility(View.VISIBLE);
                        break;
                    case "ar":
                    case "ur":
                    case "fa":
                        tasbihTextNormal.setVisibility(View.GONE);
                        break;
                }
            }
            max = tasbih.getMaxCount();
            // The count comes from preferences, not from the freshly built list, so it belongs to
            // the stored phrase.
            currentCount = preferencesManager.getCurrentTasbihCount();
            progressBar.setMax(max);
            progressBar.setProgress(currentCount);

            tasbihCountView.setText(String.valueOf(currentCount));

        } else {
            Toast.makeText(getActivity(), "tasbih incomplete", Toast.LENGTH_LONG).show();
        }
    }

    private void getListOfTasbih() {

        tasbihData = new ArrayList<>();

        String[] titleArab = getActivity().getResources().getStringArray(R.array.tasbihArabList);
        String[] title = getActivity().getResources().getStringArray(R.array.tasbihList);
        int[] maxCount = getActivity().getResources().getIntArray(R.array.tasbihCountList);

        // The loop runs over the Arabic array's length, so the title and count arrays must be at
        // least as long; each array index becomes the phrase id.
        for (int i = 0; i < titleArab.length; i++) {

            Tasbih tasbih = new Tasbih();
            tasbih.setTitleArabic(titleArab[i]);
            tasbih.setTitle(title[i]);
            tasbih.setMaxCount(maxCount[i]);
            tasbih.setId(i);

            tasbihData.add(tasbih);
        }
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms to mark a completed round.
        v.vibrate(500);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persisting here keeps the position and count when the user leaves the screen and
        // returns.
        saveTasbihInPref();
    }


}
