package com.jaldalor.salati.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;

/**
 * Shows the mosque picked in MosqueFragment and the device on a map, centred on the mosque.
 */
public class MapMosqueActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final float ZOOM = 15f;

    private String mosqueName;
    private LatLng mosquePosition;
    private LatLng myPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Functions.setLocale(this);
        setContentView(R.layout.activity_map_mosque);

        // MosqueFragment puts the mosque under keyLat/keyLng and the device under
        // keyLatitude/keyLongitude.
        mosqueName = getIntent().getStringExtra(GlobalVariables.keyName);
        mosquePosition = new LatLng(getIntent().getDoubleExtra(GlobalVariables.keyLat, 0),
                getIntent().getDoubleExtra(GlobalVariables.keyLng, 0));
        myPosition = new LatLng(getIntent().getDoubleExtra(GlobalVariables.keyLatitude, 0),
                getIntent().getDoubleExtra(GlobalVariables.keyLongitude, 0));

        setTitle(mosqueName);
        ((TextView) findViewById(R.id.tv_map_mosque_name)).setText(mosqueName);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_mosque);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(mosquePosition).title(mosqueName));
        googleMap.addMarker(new MarkerOptions().position(myPosition)
                .title(getString(R.string.title_map_my_position)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mosquePosition, ZOOM));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the mosque list like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
