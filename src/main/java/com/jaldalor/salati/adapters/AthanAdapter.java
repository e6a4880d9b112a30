/*
 * Binds a list of adhan entries to rows that show a title and a played or not-played icon, and
 * lets the user pick one to play. A row click works only when the adapter was built with an
 * AdhanListDialogActivity as its context. It clears the played flag on every other entry, marks
 * the clicked one played and hands its value to that activity to play. Each row's icon follows its
 * entry's flag the next time the row is drawn.
 */
package com.jaldalor.salati.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalor.salati.R;
import com.jaldalor.salati.dialogs.AdhanListDialogActivity;
import com.jaldalor.salati.models.Athan;

import java.util.ArrayList;

public class AthanAdapter extends BaseAdapter {

    TextView adhanNameView;
    ImageView playImageView;
    private Context mContext;
    private static LayoutInflater layoutInflater = null;
    /**
     * The list passed in is the one read here, so flags changed by clicks land on the caller's
     * Athan objects.
     */
    private final ArrayList<Athan> athanArrayList;

    public AthanAdapter(Context context, ArrayList<Athan> athans) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        athanArrayList = athans;
    }

    @Override
    public int getCount() {
        return athanArrayList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        View localView = convertView;

        // A recycled row is reused when the list supplies one; only a null convertView leads to
        // inflating a new row.
        if (convertView == null) {
            localView = layoutInflater.inflate(R.layout.list_item_athan, null);
        }

        adhanNameView = (TextView) localView.findViewById(R.id.tv_adhan_name);
        playImageView = (ImageView) localView.findViewById(R.id.iv_play);

        final Athan currentAthan = athanArrayList.get(position);
        adhanNameView.setText(currentAthan.getTitle());

        if (currentAthan.isPlayed()) {
            playImageView.setImageResource(R.drawable.ic_athan_on);
        } else {
            playImageView.setImageResource(R.drawable.ic_athan_off);
        }

        // A new listener is set on every bind, so a recycled row always acts on the entry now at
        // this position.
        localView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the entry that is already played does nothing, so the same adhan is not
                // started again.
                if (mContext instanceof AdhanListDialogActivity && !currentAthan.isPlayed()) {
                    resetIcon(currentAthan);
                    currentAthan.setIsPlayed(true);
                    ((AdhanListDialogActivity) mContext).playAdhan(currentAthan.getValue());
                }
            }
        });
        return localView;
    }

    /**
     * Keeps at most one entry played: every entry other than the selected one, compared by
     * identity, is set to not played, and the selected one is only logged.
     */
    private void resetIcon(Athan selectedAthan) {
        for (Athan athan : athanArrayList) {
            if (!(athan == selectedAthan)) {
                athan.setIsPlayed(false);

            } else {
                Log.e("selected", selectedAthan.toString());
            }
        }

    }
}
