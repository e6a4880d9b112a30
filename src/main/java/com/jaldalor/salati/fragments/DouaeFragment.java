/*
 * Shows the duas of one category as swipeable pages, with a banner ad below them. onCreate reads
 * the category id from the fragment arguments. onCreateView finds the pager and its arrow
 * indicator, then starts a background task that loads that category's duas through DuasHelper.
 * When the task finishes on the main thread, it gives the pager an adapter, binds the indicator
 * and may show an interstitial ad. Cancelling the task when the view or fragment is destroyed
 * keeps onPostExecute from reaching views that are gone.
 */
package com.jaldalor.salati.fragments;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.DouaePagesAdapter;
import com.jaldalor.salati.models.douae.Douae;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.helper.DuasHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sembozdemir.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import java.util.ArrayList;

public class DouaeFragment extends Fragment {
    private static final String screenName = "Dua Screen";

    private ViewPager viewPager;
    private ViewPagerArrowIndicator indicator;

    /**
     * Category whose duas are shown; 0 when the "selectedID" argument is absent.
     */
    private int idCategory;

    private ArrayList<Douae> douaeArrayList;

    private DuasHelper duasHelper;

    private LoadDouae loadDouae;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Functions.setLocale(getActivity());

        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced here.
        idCategory = getArguments().getInt("selectedID", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_douae, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager_douae);
        indicator = (ViewPagerArrowIndicator) view.findViewById(R.id.viewPagerArrowIndicator);

        // If creating the helper or starting the load throws SQLiteException, the user sees a
        // message and the host activity is finished.
        try {
            duasHelper = new DuasHelper(getActivity());

            startLoadDouae();
        } catch (SQLiteException e) {
            Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        // Also reached after the error path, because finish() only ends the activity later and the
        // view is still returned.
        setUpAdmobBanner(view);
        return view;
    }

    private void setUpAdmobBanner(View view) {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(GlobalVariables.debug_phone)
                .build();
        // Declared final so the anonymous listener below can hide this same view.
        final AdView adView = (AdView) view.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);

        // On a failed load the banner is set to GONE, so it stops taking layout space under the
        // pager.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
    }

    private void startLoadDouae() {
        // Any earlier task still running is cancelled first, so two loads never race to set
        // douaeArrayList.
        stopLoadDouae();
        loadDouae = new LoadDouae();
        loadDouae.execute();
    }

    private void stopLoadDouae() {
        if (loadDouae != null && loadDouae.getStatus() != AsyncTask.Status.FINISHED) {
            loadDouae.cancel(true);
        }
    }

    class LoadDouae extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // Runs off the main thread. idCategory was set in onCreate, before the view and this
            // task existed.
            douaeArrayList = duasHelper.getDouaeByCategory(idCategory);

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The pager gets its adapter before the indicator is bound to it.
            viewPager.setAdapter(new DouaePagesAdapter(douaeArrayList));
            indicator.bind(viewPager);

            // Functions decides whether an interstitial is due; it is only checked after the pages
            // are in place.
            if (Functions.isShowAdsInterstitial(getActivity())) {
                Functions.showInterstitialAd(getActivity());
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadDouae();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the task when the view goes, so onPostExecute cannot set an adapter on a detached
        // pager.
        stopLoadDouae();
    }
}
