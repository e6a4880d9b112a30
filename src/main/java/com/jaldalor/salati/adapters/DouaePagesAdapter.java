/*
 * Supplies one page per Douae entry to a ViewPager, each page showing its title, text and
 * description. The pager calls instantiateItem to build a page and uses the returned view itself
 * as the page key. isViewFromObject matches that key by identity, and destroyItem later removes
 * the same view from the pager.
 */
package com.jaldalor.salati.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.douae.Douae;

import java.util.ArrayList;

public class DouaePagesAdapter extends PagerAdapter {

    ViewPager vp;
    ArrayList<Douae> douaeArrayList;

    public DouaePagesAdapter(ArrayList<Douae> data) {
        this.douaeArrayList = data;
    }

    @Override
    public int getCount() {
        return douaeArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) container
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new page view is inflated on every call; pages are not recycled.
        View view = inflater.inflate(R.layout.layout_douae, null);
        Douae douae = douaeArrayList.get(position);

        TextView titleView = (TextView) view.findViewById(R.id.tv_douae_title);
        titleView.setText(douae.getTitle());

        TextView textView = (TextView) view.findViewById(R.id.tv_douae_text);
        textView.setText(douae.getText());

        TextView descView = (TextView) view.findViewById(R.id.tv_douae_desc);
        descView.setText(douae.getDescription());

        ViewPager vp = (ViewPager) container;
        // The page has to be added to the container here, because the pager only gets the key back
        // from this method.
        vp.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
