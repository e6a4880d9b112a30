package com.jaldalor.salati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.douae.Category;

import java.util.ArrayList;

/**
 * Lists the duas categories by name. Taps are left to the list's item click listener.
 */
public class DouaeCategoryAdapter extends BaseAdapter {

    private final ArrayList<Category> categoryArrayList;
    private LayoutInflater inflater;

    public DouaeCategoryAdapter(Context context, ArrayList<Category> categories) {
        inflater = LayoutInflater.from(context);
        this.categoryArrayList = categories;
    }

    @Override
    public int getCount() {
        return categoryArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categoryArrayList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;

        if (convertView == null) {
            localView = inflater.inflate(R.layout.list_item_douae_category, parent, false);
        }

        TextView categoryNameView = (TextView) localView.findViewById(R.id.tv_category_name);
        categoryNameView.setText(categoryArrayList.get(position).getName());
        return localView;
    }
}
