/*
 * Lists the surahs from the Quran database and reports the number of a tapped surah to the host
 * activity. onAttach requires the activity to implement OnSurahSelectedListener, and onCreateView
 * wires the list and starts a LoadAllSurah task. That task shows the progress bar, replaces
 * surahArrayList on a background thread, then binds a SurahAdapter over it on the UI thread. A new
 * load first cancels any running one, and a load is cancelled when the view or the fragment is
 * destroyed.
 */
package com.jaldalor.salati.fragments;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.SurahAdapter;
import com.jaldalor.salati.models.quran.Surah;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.helper.QuranHelper;

import java.util.ArrayList;

public class SurahFragment extends Fragment {

    private static final String screenName = "Quran surah Screen";
    /**
     * Host activity, set in onAttach; item clicks call it directly.
     */
    OnSurahSelectedListener mCallback;
    /**
     * Replaced as a whole by the background task; the adapter and the click handler both read it,
     * so positions match only because the adapter is built from this same list.
     */
    private ArrayList<Surah> surahArrayList = new ArrayList<Surah>();
    private LoadAllSurah loadAllSurah;
    private QuranHelper quranHelper;
    private ProgressBar progressBar;
    ListView listView;

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    // Container Activity must implement this interface
    public interface OnSurahSelectedListener {
        public void onSurahSelected(int num_sourate);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Functions.setLocale(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surah, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_surah);
        listView = (ListView) view.findViewById(R.id.list_view_surah);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // position indexes surahArrayList, whose order matches the adapter rows.
                Surah surah = surahArrayList.get(position);
                mCallback.onSurahSelected(surah.getNumber());

            }
        });

        // Opening QuranHelper can throw SQLiteException; in that case the toast is shown and the
        // whole host activity is closed.
        try {
            quranHelper = new QuranHelper(getActivity());
            startLoadAllSurah();
        } catch (SQLiteException e) {
            Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }


        return view;
    }

    private void showSurahList() {
        // prepare the list of all records
        SurahAdapter adapter = new SurahAdapter(getActivity(), surahArrayList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSurahSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Cancels any load still running before starting a new one, so a stale task does not post its
     * results.
     */
    private void startLoadAllSurah() {
        stopLoadAllSurah();
        loadAllSurah = new LoadAllSurah();
        loadAllSurah.execute();
    }

    private void stopLoadAllSurah() {
        // cancel(true) may interrupt the worker; a cancelled task skips onPostExecute, so the list
        // is not bound to a destroyed view.
        if (loadAllSurah != null && loadAllSurah.getStatus() != AsyncTask.Status.FINISHED) {
            loadAllSurah.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadAllSurah();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here as well as in onDestroy stops the load as soon as the views it would
        // touch are gone.
        stopLoadAllSurah();
    }

    class LoadAllSurah extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... str) {
            // Runs off the UI thread; the list is shown only in onPostExecute, back on the UI
            // thread.
            surahArrayList = quranHelper.getAllSurah();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            progressBar.setVisibility(View.INVISIBLE);
            showSurahList();
        }
    }
}
