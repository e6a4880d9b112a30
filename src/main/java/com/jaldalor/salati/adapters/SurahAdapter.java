/*
 * Binds Surah objects to rows that show the English and Arabic names, the number, a verse count
 * and an info text. The language for the info text comes from the app's saved preference, or from
 * the device locale when that preference is empty. Both paths apply the same rule. Arabic, Urdu
 * and Farsi show the Arabic info and hide the English name, and every other language shows the
 * plain info with the English name visible.
 */
package com.jaldalor.salati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.quran.Surah;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class SurahAdapter extends BaseAdapter {

    private final ArrayList<Surah> data;
    private LayoutInflater inflater;
    private Context mContext;
    private PreferencesManager preferencesManager;

    public SurahAdapter(Context context, ArrayList<Surah> surahs) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = surahs;
        preferencesManager = new PreferencesManager(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View localView = convertView;

        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row its layout
            // parameters from the parent without adding it, since the list adds the returned view
            // itself.
            localView = inflater.inflate(R.layout.list_item_quran_surah, parent, false);
        }

        TextView surahNameView = (TextView) localView.findViewById(R.id.tv_surah_name);
        TextView surahNameArView = (TextView) localView.findViewById(R.id.tv_surah_name_ar);
        TextView surahNumberView = (TextView) localView.findViewById(R.id.tv_surah_number);
        TextView surahVersesCountView = (TextView) localView.findViewById(R.id.tv_surah_ayat_count);
        TextView surahInfoView = (TextView) localView.findViewById(R.id.tv_surah_info);
        final Surah currentSurah = data.get(position);
        surahNameView.setText(currentSurah.getName());
        surahNameArView.setText(currentSurah.getNameAr());

        surahNumberView.setText(String.valueOf(currentSurah.getNumber()));
        // The verse count fills the title_verses_count format string.
        surahVersesCountView.setText(mContext.getString(R.string.title_verses_count, currentSurah.getAyahCount()));

        String defaultLanguage = preferencesManager.getDefaultLanguage();
        // A non-empty saved language decides the info text; an empty one falls through to the
        // device locale in the else branch.
        if (!defaultLanguage.isEmpty()) {
            switch (defaultLanguage) {
                    case "ar":
                    case "ur":
                    case "fa":
                    // Arabic
                    surahInfoView.setText(currentSurah.getInfoAr());
                    // INVISIBLE, unlike GONE, keeps the English name's space, so the row layout
                    // stays the same. Visibility is set in both branches, because a recycled row
                    // may arrive in either state.
                    surahNameView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    surahInfoView.setText(currentSurah.getInfo());
                    surahNameView.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Example: with no saved language and device locale "fa", the row shows the Arabic
            // info and hides the English name.
            defaultLanguage = Locale.getDefault().getLanguage();
            switch (defaultLanguage) {
                case "ar":
                case "ur":
                case "fa":
                    // Arabic
                    surahInfoView.setText(currentSurah.getInfoAr());
                    surahNameView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    surahInfoView.setText(currentSurah.getInfo());
                    surahNameView.setVisibility(View.VISIBLE);
                    break;
            }
        }
        return localView;
    }
}
