/*
 * Supplies the row of category tab labels as plain TextViews, colouring only the position chosen
 * at construction with the theme colour and the rest grey. The selection is fixed per instance, so
 * changing tabs means building a new adapter.
 */
package com.eltetec.offerwall.ui.adapter.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Category tabs: position 0 is all offers, 1 to 6 the categories. The selected tab takes the
 * theme colour.
 */
public class TabAdapter extends BaseAdapter {

    /**
     * The array index is both the tab position and the item id, so this order decides which tab is
     * "ALL".
     */
    private static final String[] TABS = {"ALL", "CPI", "CPE", "CPS", "CPC", "CPA", "CPM"};

    private final Context context;
    private final int selected;
    private final int themeColor;

    public TabAdapter(Context context, int selected, int themeColor) {
        this.context = context;
        this.selected = selected;
        this.themeColor = themeColor;
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    @Override
    public Object getItem(int position) {
        return TABS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view only when it is a TextView, otherwise makes a new one.
        TextView tab = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tab.setText(TABS[position]);
        tab.setPadding(30, 20, 30, 20);
        tab.setTextColor(position == selected ? themeColor : Color.GRAY);
        return tab;
    }
}
