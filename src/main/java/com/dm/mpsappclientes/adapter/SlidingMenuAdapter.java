/*
 * Adapts SlidingMenuItem rows to row_menu_list, binding each item's icon resource and title.
 */
package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.pojo.SlidingMenuItem;

/**
 * Side menu rows, icon and title, in the order they were added. The menu's click switch depends on
 * that order.
 */
public class SlidingMenuAdapter extends ArrayAdapter<SlidingMenuItem> {

    /**
     * Starts with no items; callers add them afterwards, and getView relies on every position
     * holding a non-null item.
     */
    public SlidingMenuAdapter(Context context) {
        super(context, R.layout.row_menu_list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates only when no recycled row is offered; otherwise the old row is rebound in
        // place.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu_list, parent, false);
        }
        SlidingMenuItem item = getItem(position);
        ImageView rowIcon = convertView.findViewById(R.id.row_icon);
        TextView rowTitle = convertView.findViewById(R.id.row_title);
        rowIcon.setImageResource(item.getIconRes());
        rowTitle.setText(item.getTitle());
        return convertView;
    }
}
