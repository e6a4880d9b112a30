/*
 * Binds Country objects to rows named in the device language, and sends the tapped country to the
 * manual location search screen. The language of the default locale picks the name. Arabic, Urdu
 * and Farsi use the Arabic name and fall back to the plain name when it is null. French uses the
 * French name, and anything else uses the plain name.
 */
package com.jaldalor.salati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.dialogs.SearchManualLocationActivity;
import com.jaldalor.salati.models.Country;

import java.util.ArrayList;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Country> countryArrayList;
    private static LayoutInflater layoutInflater = null;

    public CountryAdapter(Context context, ArrayList<Country> data) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.countryArrayList = data;
    }

    @Override
    public int getCount() {
        return countryArrayList.size();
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

        // A row is inflated only when no recycled view is supplied.
        if (convertView == null) {
            localView = layoutInflater.inflate(R.layout.list_item_country, null);
        }

        TextView countryNameView = (TextView) localView.findViewById(R.id.tv_country_name);
        final Country currentCountry = countryArrayList.get(position);

        String defaultLanguage = Locale.getDefault().getLanguage();
        switch (defaultLanguage) {
            case "ar":
            case "ur":
            case "fa":
                // Arabic , Urdu
                if (currentCountry.getCountryNameAr() == null) {
                    countryNameView.setText(currentCountry.getCountryName());
                } else {
                    countryNameView.setText(currentCountry.getCountryNameAr());
                }
                break;
            // Unlike the Arabic branch, French has no fallback: whatever getCountryNameFr returns
            // is shown.
            case "fr":
                // French
                countryNameView.setText(currentCountry.getCountryNameFr());
                break;
            default:
                // English
                countryNameView.setText(currentCountry.getCountryName());
                break;
        }
        // The context is cast without a type check, so the adapter must be created with a
        // SearchManualLocationActivity, or a click throws ClassCastException.
        localView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchManualLocationActivity) mContext).getSelectedCountry(currentCountry);
            }
        });
        return localView;
    }
}
