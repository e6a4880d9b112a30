package com.jaldalor.salati.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jaldalor.salati.R;
import com.jaldalor.salati.fragments.DouaeCategoryFragment;
import com.jaldalor.salati.fragments.DouaeFragment;
import com.jaldalor.salati.utils.Functions;

/**
 * Hosts the duas categories; a tapped category opens its duas, and Back returns to the list.
 */
public class DouaeActivity extends AppCompatActivity implements DouaeCategoryFragment.OnCategorySelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Functions.setLocale(this);
        setContentView(R.layout.activity_douae);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.douae_container, new DouaeCategoryFragment())
                    .commit();
        }
    }

    @Override
    public void onCategorySelected(int id) {
        DouaeFragment douaeFragment = new DouaeFragment();
        Bundle args = new Bundle();
        // DouaeFragment reads the category under this name.
        args.putInt("selectedID", id);
        douaeFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.douae_container, douaeFragment)
                .addToBackStack(null)
                .commit();
    }
}
