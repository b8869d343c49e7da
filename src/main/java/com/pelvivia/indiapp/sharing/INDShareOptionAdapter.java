/*
 * Feeds a list of INDShareItem objects into a list widget and shows each item's display name in a
 * row built from the view_share_option layout. The adapter keeps its own reference to the list it
 * was given, so the count, the item lookup and the row binding all read that list directly.
 */
package com.pelvivia.indiapp.sharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivia.indiapp.R;

import java.util.List;

public class INDShareOptionAdapter extends ArrayAdapter<INDShareItem> {

    private Context context;
    private List<INDShareItem> shareOptions;

    public INDShareOptionAdapter(Context context, List<INDShareItem> shareOptions) {
        super(context, R.layout.view_share_option, shareOptions);

        this.context = context;
        this.shareOptions = shareOptions;
    }

    @Override
    public int getCount() {
        return shareOptions.size();
    }

    @Override
    public INDShareItem getItem(int position) {
        return shareOptions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        INDShareItem shareItem = shareOptions.get(position);

        LinearLayout itemLayout;
        // A recycled row is reused only when it is a LinearLayout. Otherwise a new row is inflated
        // without being attached to the parent, because the list widget attaches the returned view
        // itself.
        if (convertView != null && convertView instanceof LinearLayout)
        {
            itemLayout = (LinearLayout) convertView;
        }
        else
        {
            itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_share_option, parent, false);
        }

        TextView title = (TextView) itemLayout.findViewById(R.id.share_option_item_title);
        title.setText(shareItem.getDisplayName());

        return itemLayout;
    }
}
