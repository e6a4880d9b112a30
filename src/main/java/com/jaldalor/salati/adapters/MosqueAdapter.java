/*
 * Binds Mosque objects to rows that show the mosque's name and a distance text, choosing the
 * kilometer or the meter string resource by size. Both texts are formatted string resources read
 * through the activity. Each is filled with the distance number formatted to two decimal places.
 */
package com.jaldalor.salati.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.Mosque;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MosqueAdapter extends BaseAdapter {

    TextView txtMosqueName, txtMosqueDistance;
    private Activity activity;
    private final ArrayList<Mosque> mosqueArrayList;
    private static LayoutInflater layoutInflater = null;

    public MosqueAdapter(Activity activity, ArrayList<Mosque> mosques) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mosqueArrayList = mosques;
    }

    @Override
    public int getCount() {
        return mosqueArrayList.size();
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
            localView = layoutInflater.inflate(R.layout.list_item_mosque, null);
        }
        // The row views are kept in fields but looked up again on every bind, so they always refer
        // to the row being drawn now.
        txtMosqueName = (TextView) localView.findViewById(R.id.txt_mosque_name);
        txtMosqueDistance = (TextView) localView.findViewById(R.id.txt_mosque_distance);

        txtMosqueName.setText(mosqueArrayList.get(position).getName());
        // The pattern always prints two decimals and needs no leading digit; for example, 250.5
        // becomes "250.50".
        DecimalFormat df = new DecimalFormat("######.00");

        // Only values strictly above 1000 are divided by 1000 and use the kilometer string; a
        // value of exactly 1000 stays with the meter string.
        if (mosqueArrayList.get(position).getDistance() > 1000) {
            txtMosqueDistance.setText(activity.getResources().getString(R.string.title_mosque_dist_km, df.format(mosqueArrayList.get(position).getDistance() / 1000)));
        } else {
            txtMosqueDistance.setText(activity.getResources().getString(R.string.title_mosque_dist_m, df.format(mosqueArrayList.get(position).getDistance())));
        }
        return localView;
    }
}
