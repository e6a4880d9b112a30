/*
 * Shows the list of dua categories and reports the chosen one to the host activity. onCreateView
 * wires the list and starts a background task that reads the categories through DuasHelper. When
 * the task finishes, the list is bound to an adapter on the main thread. A tap looks up the
 * category at that position in the same list and passes its id to the host, which onAttach has
 * cast to OnCategorySelectedListener.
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
import android.widget.Toast;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.DouaeCategoryAdapter;
import com.jaldalor.salati.models.douae.Category;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.helper.DuasHelper;

import java.util.ArrayList;

public class DouaeCategoryFragment extends Fragment {

    ListView listView;

    OnCategorySelectedListener mCallback;
    DouaeCategoryAdapter douaeCategoryAdapter;

    private LoadAllCategory loadAllCategory;

    private DuasHelper duasHelper;

    /**
     * Shared by the background task, which replaces it with the loaded list, and by the click
     * handler. Row positions match list indexes because the adapter is built on this same list
     * after loading.
     */
    private ArrayList<Category> categoryArrayList = new ArrayList<>();

    // Container Activity must implement this interface
    public interface OnCategorySelectedListener {
        public void onCategorySelected(int id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView inflates the layout, so the locale set here is already in place
        // for its strings.
        Functions.setLocale(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_douae_category, container, false);

        listView = (ListView) view.findViewById(R.id.recycler_view_douae_cat);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = categoryArrayList.get(position);

                // mCallback is assigned in onAttach, which runs before the view exists, so it is
                // set by the time a row can be tapped.
                mCallback.onCategorySelected(category.getId());
            }
        });

        // If creating the helper or starting the task throws SQLiteException, a message is shown
        // and the host activity is closed, since the list cannot be filled.
        try {
            duasHelper = new DuasHelper(getActivity());

            startLoadAllCategory();
        } catch (SQLiteException e) {
            Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        return view;
    }

    private void startLoadAllCategory() {
        // Cancels any earlier run first, so only one task at a time writes categoryArrayList.
        stopLoadAllCategory();
        loadAllCategory = new LoadAllCategory();
        loadAllCategory.execute();
    }

    private void stopLoadAllCategory() {
        if (loadAllCategory != null && loadAllCategory.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled AsyncTask skips onPostExecute, so a stopped load never touches the list
            // view.
            loadAllCategory.cancel(true);
        }
    }

    class LoadAllCategory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // Runs off the main thread and only assigns the field. All view work waits for
            // onPostExecute on the main thread.
            categoryArrayList = duasHelper.getAllCategory();

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            showCategoryList();
        }

    }

    private void showCategoryList() {
        // A new adapter is made on every load, wrapping whatever list the task just stored.
        douaeCategoryAdapter = new DouaeCategoryAdapter(getActivity(), categoryArrayList);
        listView.setAdapter(douaeCategoryAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with
            // ClassCastException, not later on the first tap.
            mCallback = (OnCategorySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadAllCategory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroyView stops a load when only the view goes while the fragment lives on.
        // onDestroy covers the fragment itself going away.
        stopLoadAllCategory();
    }
}
