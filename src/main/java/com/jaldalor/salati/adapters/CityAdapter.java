/*
 * Binds City objects to rows that show a name in the device language, and reports a tapped city
 * back to whichever location search screen hosts the list. The name is chosen for each row from
 * the default locale. Arabic, Urdu and Farsi use the Arabic name when it is not null, and every
 * other language uses the plain name. A click is dispatched by checking the context's type, so the
 * same adapter serves both the manual and the GPS search screens.
 */
package com.jaldalor.salati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.dialogs.SearchGPSLocationActivity;
import com.jaldalor.salati.dialogs.SearchManualLocationActivity;
import com.jaldalor.salati.models.City;

import java.util.ArrayList;
import java.util.Locale;

public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<City> filteredCityArrayList;
    private static LayoutInflater layoutInflater = null;

    public CityAdapter(Context context, ArrayList<City> data) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.filteredCityArrayList = data;
    }

    @Override
    public int getCount() {
        return filteredCityArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;

        if (convertView == null) {
            localView = layoutInflater.inflate(R.layout.list_item_city, null);
        }

        TextView cityNameView = (TextView) localView.findViewById(R.id.tv_city_name);
        final City currentCity = filteredCityArrayList.get(position);
        // The locale is read on every bind, so rows drawn after a locale change use the new
        // language.
        String defaultLanguage = Locale.getDefault().getLanguage();
        switch (defaultLanguage) {
            // Example: with locale "ur" and a city whose Arabic name is null, the row falls back
            // to getName.
            case "ar":
            case "ur":
            case "fa":
                // Arabic , Urdu
                if (currentCity.getNameAr() == null) {
                    cityNameView.setText(currentCity.getName());
                } else {
                    cityNameView.setText(currentCity.getNameAr());
                }
                break;
            // French has no separate city name here and shares the default branch with every other
            // language.
            case "fr":
            default:
                // English
                cityNameView.setText(currentCity.getName());
                break;
        }
        localView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two search activities receive the city; with any other host context the
                // click does nothing.
                if (mContext instanceof SearchManualLocationActivity) {
                    ((SearchManualLocationActivity) mContext).getSelectedCity(currentCity);
                } else if (mContext instanceof SearchGPSLocationActivity) {
                    ((SearchGPSLocationActivity) mContext).getSelectedCity(currentCity);
                }
            }
        });
        return localView;
    }
}
