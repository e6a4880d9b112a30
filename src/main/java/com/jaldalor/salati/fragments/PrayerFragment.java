/*
 * Shows one day's prayer times for the city stored in the database, with the Gregorian and Hijri
 * dates, a live countdown to the next prayer, and per-prayer alarm and offset controls.
 * getDefaultLocation loads the city into currentCity and writes the location label, and each
 * refresh then goes through startPrayerTimeTask. The task updates the date labels on the UI
 * thread, computes prayerTimeArrayList in the background, binds the list, and only when currentDay
 * is 0 starts the countdown and schedules alarms. A new city arrives either as a broadcast or as
 * an activity result; both reset currentDay, reload the city, recompute and show a summary of the
 * active calculation settings.
 */
package com.jaldalor.salati.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.PrayerTimeAdapter;
import com.jaldalor.salati.dialogs.OffsetPrayerDialogActivity;
import com.jaldalor.salati.dialogs.SearchLocationDialog;
import com.jaldalor.salati.models.City;
import com.jaldalor.salati.models.PrayerTime;
import com.jaldalor.salati.settings.PreferencesPrayerTime;
import com.jaldalor.salati.utils.ArabicUtilities;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.NotificationUtils;
import com.jaldalor.salati.utils.PrayAlarm;
import com.jaldalor.salati.utils.PrayTime;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment that owns the prayer screen; the views, the city, the day offset and the computed list
 * are instance state shared by the task, the dialogs and the countdown.
 */
public class PrayerFragment extends Fragment {

    private static final String screenName = "Prayer Screen";
    /**
     * The one running countdown, kept so cancelTimer can stop it before a new one starts and when
     * the fragment is destroyed.
     */
    private CountDownTimer mCountDown;
    /*
    UI and global var
    */
    private ListView listView_prayer;
    private TextView locationTextView, dateTextView, arabicDateTextView, nextPrayerNameTextView,
            nextPrayerTimeTextView, nextPrayerRestTextView;
    private ImageView leftImageView, rightImageView;
    private ProgressBar prayerProgressBar;
    /**
     * The most recently started refresh task; startPrayerTimeTask cancels it if it has not
     * finished before replacing it.
     */
    private PrayerTimeTask prayerTimeTask;
    /**
     * Day offset from today used by the date labels and the calculation: 0 is today, -1 yesterday,
     * 2 the day after tomorrow. The arrow buttons change it and a location or settings change
     * resets it to 0.
     */
    private int currentDay = 0;
    /**
     * Empty placeholder until getDefaultLocation replaces it with the row read from the database.
     */
    private City currentCity = new City();
    private PreferencesManager preferencesManager;
    /**
     * Written by getPrayersTimes on the background thread and read on the UI thread after the task
     * finishes. Its positions 0 to 4 are the order used by setPrayerAlarm, getOffset and
     * getPrayerName.
     */
    private ArrayList<PrayerTime> prayerTimeArrayList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, so the search and share items
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, which reads preferences straight
        // away.
        preferencesManager = new PreferencesManager(getActivity());
        // Registered once for the fragment's life and unregistered in onDestroy, so one city pick
        // opens the info dialog once. It stays registered while a search dialog covers the
        // screen, which is when the pick is broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        getActivity().registerReceiver(mMessageUpdateReceiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A city chosen through search gets the same handling as the location broadcast: back to
        // today, reload the city, recompute, then show the settings summary.
        if (requestCode == GlobalVariables.request_code_search)
            if (resultCode == Activity.RESULT_OK) {
                currentDay = 0;
                // The city must be reloaded before the task starts, because the background
                // calculation reads currentCity.
                getDefaultLocation();
                startPrayerTimeTask();
                openInfoConfigDialog();
            }

        // An offset change keeps the same city and day; only a recompute is needed, since
        // getPrayersTimes reads the offsets from preferences again.
        if (requestCode == GlobalVariables.request_code_offset)
            if (resultCode == Activity.RESULT_OK) {
                startPrayerTimeTask();
            }

        // Handled whatever the result code, so coming back from the preference screen always
        // reloads the city and recomputes for today.
        if (requestCode == GlobalVariables.request_code_settings) {
            currentDay = 0;
            getDefaultLocation();
            startPrayerTimeTask();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prayer, container, false);
        // The locale has to be applied and the views looked up before getDefaultLocation writes to
        // locationTextView.
        initLayout(rootView);

        getDefaultLocation();
        startPrayerTimeTask();
        // On first use the city search opens over the screen; its result comes back through
        // mMessageUpdateReceiver.
        if (preferencesManager.isFirstTime())
            openSearchDialog();

        setUpAdmobBanner(rootView);

        //setUp Notifications


        NotificationUtils notificationUtils = new NotificationUtils(getActivity());
        notificationUtils.setUpJummaAlarm();
        notificationUtils.setUpDailyQuranAlarm();
        notificationUtils.setUpDailyDuaaAlarm();


        return rootView;
    }

    private void setUpAdmobBanner(View rootView) {
        // The configured debug phone is registered as a test device for every request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone)
                .build();


        final AdView adView = (AdView) rootView.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load removes the banner from the layout entirely, so it leaves no empty
                // space.
                adView.setVisibility(View.GONE);
            }
        });





    }

    /**
     * get all subView
     *
     * @param view
     */
    public void initComponents(View view) {

        // Each later UI method uses these fields, so this lookup must run before any task or label
        // update.
        listView_prayer = (ListView) view.findViewById(R.id.list_view_prayer);
        locationTextView = (TextView) view.findViewById(R.id.tv_prayer_location);
        dateTextView = (TextView) view.findViewById(R.id.tv_prayer_normal_date);
        arabicDateTextView = (TextView) view.findViewById(R.id.tv_prayer_arabic_date);
        nextPrayerNameTextView = (TextView) view.findViewById(R.id.tv_next_prayer_name);
        nextPrayerTimeTextView = (TextView) view.findViewById(R.id.tv_next_prayer_time);
        nextPrayerRestTextView = (TextView) view.findViewById(R.id.tv_next_prayer_rest);
        leftImageView = (ImageView) view.findViewById(R.id.btn_left);
        rightImageView = (ImageView) view.findViewById(R.id.btn_right);
        prayerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_prayer);

        initAction();

    }

    /**
     * activate click view
     */
    public void initAction() {
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDay--;
                startPrayerTimeTask();

            }
        });

        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDay++;
                startPrayerTimeTask();

            }
        });
    }

    /**
     * initLayout with the preferred locale, then initialise the views
     */
    public void initLayout(View view) {

        // Forces the resources locale to the saved language, or to the device default when none is
        // saved. Strings and arrays read after this point, such as prayer names, Hijri months and
        // the location title, follow that locale.
        String prefLang = preferencesManager.getDefaultLanguage();
        if (!prefLang.isEmpty()) {
            Locale locale = new Locale(prefLang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = Locale.getDefault();
            res.updateConfiguration(conf, dm);
        }


        initComponents(view);
    }

    /**
     * get city info from DataBase
     */
    private void getDefaultLocation() {
        currentCity = new DbHelperPrayer(getActivity()).getLocationBD();
        String prefLang = preferencesManager.getDefaultLanguage();


        // Arabic, Urdu and Persian show the Arabic country name and the Arabic city name, falling
        // back to the Latin city name when the Arabic one is null. French uses the French country
        // name, and any other language the default country name. The Arabic group passes country
        // before city; the other cases pass city before country.
        if (!prefLang.isEmpty()) {

            switch (prefLang) {
                case "ar":
                case "ur":
                case "fa":
                    if (currentCity.getNameAr() == null) {
                        locationTextView.setText(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(), currentCity.getName()));
                    } else
                        locationTextView.setText(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(), currentCity.getNameAr()));
                    break;

                case "fr":
                    locationTextView.setText(getString(R.string.title_city_country,
                            currentCity.getName(), currentCity.getCountryNameFr()));
                    break;
                default:
                    locationTextView.setText(getString(R.string.title_city_country,
                            currentCity.getName(), currentCity.getCountryName()));
                    break;
            }

        } else {
            // With no saved language, the device language picks the label by the same rules.
            prefLang = Locale.getDefault().getLanguage();
            switch (prefLang) {
                case "ar":
                case "ur":
                case "fa":
                    if (currentCity.getNameAr() == null) {
                        locationTextView.setText(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(), currentCity.getName()));
                    } else
                        locationTextView.setText(getString(R.string.title_city_country,
                                currentCity.getCountryNameAr(), currentCity.getNameAr()));
                    break;

                case "fr":
                    locationTextView.setText(getString(R.string.title_city_country,
                            currentCity.getName(), currentCity.getCountryNameFr()));
                    break;
                default:
                    locationTextView.setText(getString(R.string.title_city_country,
                            currentCity.getName(), currentCity.getCountryName()));
                    break;
            }
        }


    }

    /**
     * Compute prayerTimes with the Library and build the prayer list
     * create object prayerTime (prayName,prayTime,isAlarm) :)
     */
    public void getPrayersTimes() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, currentDay);

        PrayTime prayers = new PrayTime();
        // Custom settings are stored as numeric strings and parsed here. Otherwise the city's own
        // method is used with Shafii Asr and no high-latitude adjustment, the same choice
        // getCurrentConfigMessage reports.
        if (preferencesManager.isCustomPrayerSettings()) {
            prayers.setCalcMethod(Integer.parseInt(preferencesManager.getDefaultOrganizationMethod()));
            prayers.setAsrJuristic(Integer.parseInt(preferencesManager.getDefaultJuristicMethod()));
            prayers.setAdjustHighLats(Integer.parseInt(preferencesManager.getDefaultAdjustHighLats()));


        } else {
            prayers.setCalcMethod(currentCity.getMethod());
            prayers.setAsrJuristic(prayers.getShafii());
            prayers.setAdjustHighLats(prayers.getNone());
        }

        prayers.setTimeFormat(Integer.parseInt(preferencesManager.getDefaultTimeFormat()));
        int fajrOffset = preferencesManager.getOffsetFajr();
        int dohrOffset = preferencesManager.getOffsetDohr();
        int asrOffset = preferencesManager.getOffsetAsr();
        int maghribOffset = preferencesManager.getOffsetMaghrib();
        int ichaeOffset = preferencesManager.getOffsetIchae();

        // Seven entries in the library's output order; positions 1 and 4 always get 0 because
        // those entries are dropped from the list below.
        int[] offsets = {fajrOffset, 0, dohrOffset, asrOffset, 0, maghribOffset, ichaeOffset};

        prayers.tune(offsets);

        double tZone = currentCity.getTimeZone();
        // DST_OFFSET comes from the device's default time zone for the chosen day, not from the
        // city's zone.
        int hourOffSet = cal.get(Calendar.DST_OFFSET);
        Log.e("DST_OFFSET", "" + hourOffSet);
        try {
            // Milliseconds become whole hours by integer division. A city at zone 1.0 with a
            // one-hour DST offset (3,600,000 ms) gives 2.0, while a 30-minute offset (1,800,000
            // ms) adds 0.
            tZone = tZone + (hourOffSet / (60 * 60 * 1000));
            Log.e("tZone", "" + tZone);
        } catch (ArithmeticException ex) {

        }

        // The DST preference adds one more hour on top, so the example above becomes 3.0.
        if (preferencesManager.isDefaultDstSettings())
            tZone += 1;


        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, currentCity.getLatitude(), currentCity.getLongitude(), tZone);

        // Names, computed times and alarm flags are matched by the same index i, so the times and
        // flags must be at least as long as this name array.
        String[] arrayPrayerName = getResources().getStringArray(R.array.listPrayersName);

        ArrayList<String> prayerNames = new ArrayList<>();
        Collections.addAll(prayerNames, arrayPrayerName);

        ArrayList<Boolean> alarmBool = getArrayAlarm();
        prayerTimeArrayList = new ArrayList<>();

        for (int i = 0; i < prayerNames.size(); i++) {
            // Entries 1 and 4 are left out, so list position 1 holds library entry 2, and so on up
            // to position 4 holding entry 6.
            if (i != 1 && i != 4) {
                PrayerTime prayerTimeObject = new PrayerTime(prayerNames.get(i), prayerTimes.get(i), alarmBool.get(i));
                prayerTimeArrayList.add(prayerTimeObject);
            }
        }


    }

    /**
     * set Arabic date and normalDate
     *
     * @param currentDay
     */
    private void showDateView(int currentDay) {

        String dateNormalFormatView = "EEEE dd MMM yyyy";

        String dateNormalFormatBD = "dd MMM yyyy";
        Functions functions = new Functions();

        Date dateCurrent = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(Calendar.DATE, currentDay);
        dateCurrent = cal.getTime();
        Integer settingIslamicDate = Integer.valueOf(preferencesManager.getSettingIslamicDate());
        // The Hijri date also shifts by the user's Islamic date adjustment; with an adjustment of
        // -1 and currentDay 2, it is built from today plus one day.
        DateTime dtIslamic = new DateTime().plusDays(settingIslamicDate + currentDay).withChronology(IslamicChronology.getInstance());


        String[] arrayArabicMonth = getResources().getStringArray(R.array.listArabicMonths);

        DateTimeFormatter dtf;
        String prefLang = preferencesManager.getDefaultLanguage();
        if (!prefLang.isEmpty())
            dtf = DateTimeFormat.forPattern(dateNormalFormatBD).withLocale(new Locale(prefLang));
        else
            dtf = DateTimeFormat.forPattern(dateNormalFormatBD).withLocale(Locale.getDefault());


        // The code expects the formatted Hijri date to split into day, numeric month and year on
        // spaces. The month number is replaced by the name getMonthHijri picks from
        // listArabicMonths, and the tokens are joined with a trailing space after each one.
        String formattedDateIslamic = dtIslamic.toString(dtf);
        //Parse hijri date
        String[] dateSplit = formattedDateIslamic.split(" ");
        //Get the whole arabic month
        dateSplit[1] = functions.getMonthHijri(arrayArabicMonth, Integer.parseInt(dateSplit[1]));

        String formattedDateIslamicFinal = "";
        for (String date : dateSplit)
            formattedDateIslamicFinal += date + " ";


        // Arabic-script languages reshape the Gregorian text and convert the digits of the Hijri
        // text through getArabicNumber. With no saved language the device default is used with no
        // reshaping, even on an Arabic device.
        if (!prefLang.isEmpty()) {
            switch (prefLang) {
                case "ar":
                case "ur":
                case "fa":
                    dateTextView.setText(ArabicUtilities.reshape(
                            new SimpleDateFormat(dateNormalFormatView, new Locale(prefLang)).format(dateCurrent)));
                    arabicDateTextView.setText(functions.getArabicNumber(ArabicUtilities.reshape(formattedDateIslamicFinal)));
                    break;
                default:
                    //fr , us etc
                    dateTextView.setText(new SimpleDateFormat(dateNormalFormatView, new Locale(prefLang)).format(dateCurrent));
                    arabicDateTextView.setText(formattedDateIslamicFinal);
                    break;
            }
        } else {
            dateTextView.setText(new SimpleDateFormat(dateNormalFormatView,Locale.getDefault()).format(dateCurrent));
            arabicDateTextView.setText(formattedDateIslamicFinal);

        }


    }

    /**
     * update View
     *
     * @param prayerTimeArrayList
     */
    public void showPrayersTimes(ArrayList<PrayerTime> prayerTimeArrayList) {
        // When the fragment is no longer attached the adapter is not replaced, but the list is
        // still made visible.
        if (getActivity() != null) {

            PrayerTimeAdapter adapter = new PrayerTimeAdapter(getActivity(), this, prayerTimeArrayList);
            listView_prayer.setAdapter(adapter);

        }
        listView_prayer.setVisibility(View.VISIBLE);

    }

    /**
     * Task Asynchronous Update PrayerTime View
     */
    public class PrayerTimeTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            prayerProgressBar.setVisibility(View.VISIBLE);
            listView_prayer.setVisibility(View.INVISIBLE);
            // The dates depend only on currentDay, so they are updated right away, before the
            // times are computed.
            showDateView(currentDay);


        }

        @Override
        protected String doInBackground(String... strings) {
            getPrayersTimes();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A task cancelled by startPrayerTimeTask or onDestroy never reaches this point,
            // because AsyncTask skips onPostExecute after cancel.
            showPrayersTimes(prayerTimeArrayList);
            prayerProgressBar.setVisibility(View.INVISIBLE);

            // Only today's list drives the countdown, the alarm scheduling and the interstitial
            // ad. On other days the countdown labels keep showing today's next prayer.
            if (currentDay == 0) {

                showNextPrayerDetail();
                new PrayAlarm(getActivity()).getDateFromTime(prayerTimeArrayList);
                if (Functions.isShowAdsInterstitial(getActivity()))
                    Functions.showInterstitialAd(getActivity());
            }


        }
    }


    /**
     * Handles the location-change broadcast with the same steps as a successful search result.
     */
    private BroadcastReceiver mMessageUpdateReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.i("mMessageUpdateReceiver",
                    "MainActivity," + "mMessageUpdateReceiver : Action : "
                            + action);


            // The action is checked because the receiver only ever expects this one action.
            if (action != null && action.equals(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION)) {

                currentDay = 0;
                getDefaultLocation();
                startPrayerTimeTask();
                openInfoConfigDialog();

            }
        }
    };

    /**
     * Shares a store link built from the package name, with the app name as the subject, through
     * the system chooser.
     */
    public void shareAction() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id falls through to the superclass, and its return value is passed back.
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearchDialog();
                break;

            case R.id.action_share:
                shareAction();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_prayer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Seven flags in the library's output order, lined up with the offsets array in
     * getPrayersTimes. Positions 1 and 4 are false, matching the entries the list skips.
     */
    private ArrayList<Boolean> getArrayAlarm() {
        ArrayList<Boolean> booleanArrayList = new ArrayList<>();
        booleanArrayList.add(preferencesManager.isAlarmFajrEnable());
        booleanArrayList.add(false);
        booleanArrayList.add(preferencesManager.isAlarmDohrEnable());
        booleanArrayList.add(preferencesManager.isAlarmAsrEnable());
        booleanArrayList.add(false);
        booleanArrayList.add(preferencesManager.isAlarmMaghrebEnable());
        booleanArrayList.add(preferencesManager.isAlarmIchaeEnable());

        return booleanArrayList;

    }

    /**
     * Set Alarm preference
     *
     * @param position
     * @param isEnabled
     */
    public void setPrayerAlarm(int position, Boolean isEnabled) {
        Log.e("setPrayerAlarm", position + " " + isEnabled);
        switch (position) {
            case 0:
                preferencesManager.setAlarmFajr(isEnabled);
                break;
            case 1:
                preferencesManager.setAlarmDohr(isEnabled);
                break;
            case 2:
                preferencesManager.setAlarmAsr(isEnabled);
                break;
            case 3:
                preferencesManager.setAlarmMaghreb(isEnabled);
                break;
            case 4:
                preferencesManager.setAlarmIchae(isEnabled);
                break;

        }
        showPrayersTimes(prayerTimeArrayList);

    }

    /**
     * Same position mapping as setPrayerAlarm; a position outside 0 to 4 gives an offset of 0.
     */
    private int getOffset(int position) {
        int offSetValue = 0;
        switch (position) {
            case 0:
                offSetValue = preferencesManager.getOffsetFajr();
                break;
            case 1:
                offSetValue = preferencesManager.getOffsetDohr();
                break;
            case 2:
                offSetValue = preferencesManager.getOffsetAsr();
                break;
            case 3:
                offSetValue = preferencesManager.getOffsetMaghrib();
                break;
            case 4:
                offSetValue = preferencesManager.getOffsetIchae();
                break;


        }
        return offSetValue;
    }

    /**
     * Started without a result code; the chosen city comes back through mMessageUpdateReceiver.
     */
    private void openSearchDialog() {
        Intent intent = new Intent(getActivity(), SearchLocationDialog.class);
        startActivity(intent);


    }

    /**
     * Open offSet dialog.
     *
     * @param position
     */
    public void openOffsetDialog(int position) {
        // The index, display name and current offset are passed in, and the request code lets
        // onActivityResult recompute when the dialog returns OK.
        Intent intent = new Intent(getActivity(), OffsetPrayerDialogActivity.class);
        intent.putExtra("prayerIndex", position);
        intent.putExtra("prayerName", getPrayerName(position));
        intent.putExtra("offsetValue", getOffset(position));
        startActivityForResult(intent, GlobalVariables.request_code_offset);


    }


    /**
     * Any way of leaving this dialog clears the first-use flag: cancel and the negative button
     * clear it directly, and the positive button dismisses the dialog, which triggers onDismiss.
     */
    private void openFirstUseDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.title_first_use));

        // Setting Dialog Message
        builder.setMessage(getString(R.string.message_first_use))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        preferencesManager.setFirstTime(false);
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.title_btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openSearchDialog();
                    }
                })
                .setNegativeButton(getString(R.string.title_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferencesManager.setFirstTime(false);
                        dialog.cancel();
                    }
                });


        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                preferencesManager.setFirstTime(false);
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();


    }

    /**
     * Summarises the calculation settings now in force. The Settings button opens the preference
     * screen for a result, and onActivityResult then reloads and recomputes.
     */
    private void openInfoConfigDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.title_info_config));

        // Setting Dialog Message
        builder.setMessage(getCurrentConfigMessage())
                .setCancelable(true)

                .setNegativeButton(getString(R.string.title_btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.title_btn_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent preferencesPrayerTime = new Intent(getActivity(), PreferencesPrayerTime.class);
                        startActivityForResult(preferencesPrayerTime, GlobalVariables.request_code_settings);
                    }
                });


        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Follows the same custom-or-city branch as getPrayersTimes so the text matches the settings
     * actually used. The PrayTime instance is only a source for the Shafii and None constants.
     */
    private String getCurrentConfigMessage() {
        StringBuilder message = new StringBuilder("");
        PrayTime prayTime = new PrayTime();

        message.append(getString(R.string.title_info_config_header)).append("\n").append("\n");
        if (preferencesManager.isCustomPrayerSettings()) {
            message.append(getString(R.string.title_info_config_organization,
                    getSelectedPrayerMethod(Integer.parseInt(preferencesManager.getDefaultOrganizationMethod())))).append("\n");
            message.append(getString(R.string.title_info_config_asr,
                    getSelectedJuristicMethod(Integer.parseInt(preferencesManager.getDefaultJuristicMethod())))).append("\n");
            message.append(getString(R.string.title_info_config_latitude,
                    getSelectedLatitudeMethod(Integer.parseInt(preferencesManager.getDefaultAdjustHighLats()))));

        } else {
            message.append(getString(R.string.title_info_config_organization,
                    getSelectedPrayerMethod(currentCity.getMethod()))).append("\n");
            message.append(getString(R.string.title_info_config_asr,
                    getSelectedJuristicMethod(prayTime.getShafii()))).append("\n");
            message.append(getString(R.string.title_info_config_latitude,
                    getSelectedLatitudeMethod(prayTime.getNone())));
        }

        message.append("\n").append("\n").append(getString(R.string.title_info_config_footer));

        return message.toString();
    }

    private String getPrayerName(int position) {
        String prayerName = "";
        switch (position) {
            case 0:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_fajr);
                break;
            case 1:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_dohr);
                break;
            case 2:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_asr);
                break;
            case 3:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_maghrib);
                break;
            case 4:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_ichae);
                break;
        }

        return prayerName;
    }


    /**
     * Returns the array element whose index equals selectedMethod, or an empty string when the
     * value is negative or past the end. The order of calculationMethodList must therefore follow
     * the method numbers, so 2 gives the third title.
     */
    public String getSelectedPrayerMethod(int selectedMethod) {

        int counter = 0;
        String selectedValue = "";


        String[] methodTitle = getResources().getStringArray(R.array.calculationMethodList);

        for (String methodTitleValue : methodTitle) {
            if (counter == selectedMethod) {
                selectedValue = methodTitleValue;
                break;
            }

            counter++;
        }

        return selectedValue;
    }

    /**
     * Same index lookup as getSelectedPrayerMethod, over juristicMethodList.
     */
    public String getSelectedJuristicMethod(int selectedMethod) {

        int counter = 0;
        String selectedValue = "";


        String[] juristicList = getResources().getStringArray(R.array.juristicMethodList);

        for (String methodTitleValue : juristicList) {
            if (counter == selectedMethod) {
                selectedValue = methodTitleValue;
                break;
            }

            counter++;
        }

        return selectedValue;
    }

    /**
     * Same index lookup as getSelectedPrayerMethod, over latitudeMethodList.
     */
    public String getSelectedLatitudeMethod(int selectedMethod) {

        int counter = 0;
        String selectedValue = "";


        String[] methodTitle = getResources().getStringArray(R.array.latitudeMethodList);

        for (String methodTitleValue : methodTitle) {
            if (counter == selectedMethod) {
                selectedValue = methodTitleValue;
                break;
            }

            counter++;
        }

        return selectedValue;
    }

    /**
     * Position of the first prayer still to come today, or -1 if none is left.
     */
    private int getNextPrayerPos() {
        int pos = -1;
        // Format "1" times end in am/pm, which the pattern reads; "0" and "2" are "HH:mm".
        SimpleDateFormat formatter = new SimpleDateFormat(
                preferencesManager.getDefaultTimeFormat().equals("1") ? "hh:mm a" : "HH:mm", Locale.US);
        Date date = new Date();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date);

        // pos is incremented before parsing, so it stays equal to the list index even when an
        // entry fails to parse and is skipped.
        for (PrayerTime prayerTime1 : prayerTimeArrayList) {
            pos++;
            try {
                Date timePrayer = formatter.parse(prayerTime1.getPrayerTime());
                // The calendar starts at the current instant, so only the hour, minute and second
                // are replaced and the date stays today.
                Calendar prayerCal = Calendar.getInstance();
                prayerCal.set(Calendar.MINUTE, timePrayer.getMinutes());
                prayerCal.set(Calendar.SECOND, 0);

                // In time format "2" the parsed hour is read as a 12-hour value, and AM/PM is
                // taken from the list position. Position 0 is AM, position 1 is PM from "01" to
                // "10" (Dhuhr after one o'clock) and AM at "11" and "12", and the rest PM, so
                // "03:30" at position 2 becomes 15:30. This relies on the list order staying
                // fixed.
                if (preferencesManager.getDefaultTimeFormat().equals("2")) {
                    prayerCal.set(Calendar.HOUR, timePrayer.getHours());
                    if (pos > 1 || (pos == 1 && timePrayer.getHours() < 11))
                        prayerCal.set(Calendar.AM_PM, Calendar.PM);
                    else
                        prayerCal.set(Calendar.AM_PM, Calendar.AM);

                } else {
                    prayerCal.set(Calendar.HOUR_OF_DAY, timePrayer.getHours());

                }
                // The first time later than now wins, so the list must be in chronological order
                // for the result to be the next prayer.
                if (currentCal.before(prayerCal))
                    return pos;

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return -1;
    }

    /**
     * Gives the milliseconds from now until the given time on tomorrow's date, using today's list
     * time for tomorrow. At 22:00 with Fajr at "05:10", the result is 7 h 10 min, about 25,800,000
     * ms. A parse failure returns 0.
     */
    private long getTomorrowDiffInMilliSecond(String timeCount, int pos) {
        long diff = 0;


        SimpleDateFormat formatter = new SimpleDateFormat(
                preferencesManager.getDefaultTimeFormat().equals("1") ? "hh:mm a" : "HH:mm", Locale.US);
        Date date = new Date();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date);

        try {
            Date timePrayer = formatter.parse(timeCount);
            Calendar prayerCal = Calendar.getInstance();
            prayerCal.add(Calendar.DATE, 1);
            prayerCal.set(Calendar.MINUTE, timePrayer.getMinutes());
            prayerCal.set(Calendar.SECOND, 0);

            if (preferencesManager.getDefaultTimeFormat().equals("2")) {
                prayerCal.set(Calendar.HOUR, timePrayer.getHours());
                // Same position-based AM/PM rule as getNextPrayerPos; showNextPrayerDetail passes
                // position 0 here, which in format "2" always gives AM.
                if (pos > 1 || (pos == 1 && timePrayer.getHours() < 11))
                    prayerCal.set(Calendar.AM_PM, Calendar.PM);
                else
                    prayerCal.set(Calendar.AM_PM, Calendar.AM);

            } else {
                prayerCal.set(Calendar.HOUR_OF_DAY, timePrayer.getHours());

            }
            diff = prayerCal.getTimeInMillis() - currentCal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * Gives the milliseconds from now until the given time today. At 12:00:30 with Asr at "15:45",
     * the result is 3 h 44 min 30 s, or 13,470,000 ms. A parse failure returns 0.
     */
    private long getDiffInMilliSecond(String timeCount, int pos) {
        long diff = 0;


        SimpleDateFormat formatter = new SimpleDateFormat(
                preferencesManager.getDefaultTimeFormat().equals("1") ? "hh:mm a" : "HH:mm", Locale.US);
        Date date = new Date();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date);

        try {
            Date timePrayer = formatter.parse(timeCount);
            Calendar prayerCal = Calendar.getInstance();
            prayerCal.set(Calendar.MINUTE, timePrayer.getMinutes());
            prayerCal.set(Calendar.SECOND, 0);

            if (preferencesManager.getDefaultTimeFormat().equals("2")) {
                prayerCal.set(Calendar.HOUR, timePrayer.getHours());
                if (pos > 1 || (pos == 1 && timePrayer.getHours() < 11))
                    prayerCal.set(Calendar.AM_PM, Calendar.PM);
                else
                    prayerCal.set(Calendar.AM_PM, Calendar.AM);

            } else {
                prayerCal.set(Calendar.HOUR_OF_DAY, timePrayer.getHours());

            }
            diff = prayerCal.getTimeInMillis() - currentCal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * The old timer is cancelled first so only one countdown writes to the label. When no prayer
     * is left today, the first entry is shown and counted down to tomorrow. Both branches read
     * from prayerTimeArrayList, so it must not be empty.
     */
    private void showNextPrayerDetail() {
        cancelTimer();
        int pos = getNextPrayerPos();

        if (pos > -1) {
            nextPrayerNameTextView.setText(prayerTimeArrayList.get(pos).getPrayerName());
            nextPrayerTimeTextView.setText(prayerTimeArrayList.get(pos).getPrayerTime());
            long diff = getDiffInMilliSecond(prayerTimeArrayList.get(pos).getPrayerTime(), pos);
            showCountDown(diff);

        } else {
            nextPrayerNameTextView.setText(prayerTimeArrayList.get(0).getPrayerName());
            nextPrayerTimeTextView.setText(prayerTimeArrayList.get(0).getPrayerTime());
            long diff = getTomorrowDiffInMilliSecond(prayerTimeArrayList.get(0).getPrayerTime(), 0);
            showCountDown(diff);

        }

    }

    /**
     * Starts the countdown that ticks once per second.
     */
    private void showCountDown(long diff) {

        Log.e("count down",""+diff);

        mCountDown = new CountDownTimer(diff, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into hours, minutes within the hour and seconds within
                // the minute; 13,470,000 ms is shown as "03h:44m:30s".
                String hms = String.format("%02dh:%02dm:%02ds", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                nextPrayerRestTextView.setText(hms);

            }

            public void onFinish() {
                nextPrayerRestTextView.setText("Athan!");
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showNextPrayerDetail();
                    }
                };
                // Ten seconds after the countdown ends, the next prayer is looked up again; since
                // that prayer's time has now passed, the following one, or tomorrow's first, is
                // picked.
                new Handler().postDelayed(myRunnable, 10000);
            }
        }.start();

    }

    private void cancelTimer() {
        if (mCountDown != null)
            mCountDown.cancel();

    }

    private void cancelPrayerTimeTask() {
        if (prayerTimeTask != null) {
            // cancel(true) also interrupts the background thread and stops onPostExecute from
            // running for the old task.
            if (prayerTimeTask.getStatus() != AsyncTask.Status.FINISHED)
                prayerTimeTask.cancel(true);
        }

    }

    /**
     * Any unfinished task is cancelled first so an older result cannot overwrite a newer one.
     */
    private void startPrayerTimeTask() {
        cancelPrayerTimeTask();
        prayerTimeTask = new PrayerTimeTask();
        prayerTimeTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The task and timer are stopped so none of their
        // callbacks touch the views after destruction.
        getActivity().unregisterReceiver(mMessageUpdateReceiver);
        cancelPrayerTimeTask();
        cancelTimer();
    }


}
