package com.jaldalor.salati.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.VersesAdapter;
import com.jaldalor.salati.fragments.SurahFragment;
import com.jaldalor.salati.models.quran.Verses;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.helper.QuranHelper;

import java.util.ArrayList;

/**
 * Hosts the surah list; a tapped surah's verses replace the list, and Back returns to it.
 */
public class QuranActivity extends AppCompatActivity implements SurahFragment.OnSurahSelectedListener {

    private View surahContainer;
    private RecyclerView versesRecyclerView;
    private LoadVerses loadVerses;
    /**
     * True when a notification opened this screen in a task of its own; leaving the list then
     * opens the main screen instead of closing the app.
     */
    private boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Functions.setLocale(this);
        setContentView(R.layout.activity_quran);

        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        surahContainer = findViewById(R.id.surah_container);
        versesRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_verses);
        versesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.surah_container, new SurahFragment())
                    .commit();
        }
    }

    @Override
    public void onSurahSelected(int num_sourate) {
        stopLoadVerses();
        loadVerses = new LoadVerses(num_sourate);
        loadVerses.execute();
    }

    private void stopLoadVerses() {
        if (loadVerses != null && loadVerses.getStatus() != AsyncTask.Status.FINISHED) {
            loadVerses.cancel(true);
        }
    }

    private void showVerses(ArrayList<Verses> verses) {
        versesRecyclerView.setAdapter(new VersesAdapter(this, verses));
        surahContainer.setVisibility(View.GONE);
        versesRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (versesRecyclerView.getVisibility() == View.VISIBLE) {
            versesRecyclerView.setVisibility(View.GONE);
            surahContainer.setVisibility(View.VISIBLE);
        } else if (fromNotification) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadVerses();
    }

    private class LoadVerses extends AsyncTask<String, String, ArrayList<Verses>> {

        private final int surahNumber;

        LoadVerses(int surahNumber) {
            this.surahNumber = surahNumber;
        }

        @Override
        protected ArrayList<Verses> doInBackground(String... strings) {
            try {
                return new QuranHelper(QuranActivity.this).getVersesBySurah(surahNumber);
            } catch (SQLiteException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Verses> verses) {
            if (verses == null) {
                Toast.makeText(QuranActivity.this, getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            } else {
                showVerses(verses);
            }
        }
    }
}
