/*
 * Feeds Quran verses to a RecyclerView, each row showing the Arabic text, the verse number and
 * optionally one translation. onCreateViewHolder inflates a row, and SurahHolder looks up its
 * three text views once. onBindViewHolder then fills those views for each position. Whether a
 * translation shows, and which one, is read from PreferencesManager on every bind, so a changed
 * setting takes effect for rows bound after the change.
 */
package com.jaldalor.salati.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.quran.Verses;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.ArrayList;

public class VersesAdapter extends RecyclerView.Adapter<VersesAdapter.SurahHolder> {

    private final ArrayList<Verses> data;
    private LayoutInflater inflater;
    private PreferencesManager preferencesManager;

    public VersesAdapter(Context context, ArrayList<Verses> verses) {
        inflater = LayoutInflater.from(context);
        this.data = verses;
        preferencesManager = new PreferencesManager(context);
    }

    @Override
    public VersesAdapter.SurahHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View localView = inflater.inflate(R.layout.list_item_quran_verses, parent, false);
        return new VersesAdapter.SurahHolder(localView);
    }

    @Override
    public void onBindViewHolder(VersesAdapter.SurahHolder holder, int position) {

        Verses current = data.get(position);
        holder.arabicContent.setText(current.getArabicContent());
        holder.versesNumber.setText(String.valueOf(current.getAyahNumber()));

        // When translation is off, the translated view is GONE and takes no space in the row.
        if (preferencesManager.isQuranTranslation()) {
            holder.translatedContent.setVisibility(View.VISIBLE);
            int translationIndex;
            // The stored code is first mapped to an index from 0 to 9, and any unknown code gives
            // -1.
            String selectedQuranTranslation = preferencesManager.getSelectedQuranTranslation();
            switch (selectedQuranTranslation) {
                case "en":
                    translationIndex = 0;
                    break;
                case "fr":
                    translationIndex = 1;
                    break;
                case "tr":
                    translationIndex = 2;
                    break;
                case "ur":
                    translationIndex = 3;
                    break;
                case "fa":
                    translationIndex = 4;
                    break;
                case "ms":
                    translationIndex = 5;
                    break;
                // The code "in" selects the Indonesian text.
                case "in":
                    translationIndex = 6;
                    break;
                case "nl":
                    translationIndex = 7;
                    break;
                case "no":
                    translationIndex = 8;
                    break;
                case "sv":
                    translationIndex = 9;
                    break;
                default:
                    translationIndex = -1;
                    break;
            }
            // The default label sits on case 0, so -1 or any other unmatched index falls into the
            // English branch; for example, a stored code "de" maps to -1 and shows
            // getEnglishContent.
            switch (translationIndex) {
                default:
                case 0:
                    holder.translatedContent.setText(current.getEnglishContent());
                    break;
                case 1:
                    holder.translatedContent.setText(current.getFrenchContent());
                    break;
                case 2:
                    holder.translatedContent.setText(current.getTurkishContent());
                    break;
                case 3:
                    // Only the Urdu and Persian branches set gravity, and both use the same value.
                    holder.translatedContent.setGravity(66);
                    holder.translatedContent.setText(current.getUrduContent());
                    break;
                case 4:
                    holder.translatedContent.setGravity(66);
                    holder.translatedContent.setText(current.getPersianContent());
                    break;
                case 5:
                    holder.translatedContent.setText(current.getMalayContent());
                    break;
                case 6:
                    holder.translatedContent.setText(current.getIndonesianContent());
                    break;
                case 7:
                    holder.translatedContent.setText(current.getDutchContent());
                    break;
                case 8:
                    holder.translatedContent.setText(current.getNorwegianContent());
                    break;
                case 9:
                    holder.translatedContent.setText(current.getSwedishContent());
                    break;
            }
        } else {
            holder.translatedContent.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's three text views so that binding needs no repeated findViewById lookups.
     */
    class SurahHolder extends RecyclerView.ViewHolder {

        TextView versesNumber;
        TextView arabicContent;
        TextView translatedContent;

        /**
         * Each view is looked up once, when onCreateViewHolder creates the holder.
         */
        public SurahHolder(View itemView) {
            super(itemView);
            arabicContent = (TextView) itemView.findViewById(R.id.tv_verses_arabic);
            translatedContent = (TextView) itemView.findViewById(R.id.tv_verses_translated);
            versesNumber = (TextView) itemView.findViewById(R.id.tv_verses_number);
        }
    }
}
