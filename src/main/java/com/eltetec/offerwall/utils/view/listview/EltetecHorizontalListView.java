/*
 * Lays out all of an adapter's views at once in a horizontal LinearLayout inside a
 * HorizontalScrollView, with no view recycling.
 */
package com.eltetec.offerwall.utils.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row showing every view of its adapter.
 */
public class EltetecHorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;

    public EltetecHorizontalListView(Context context) {
        this(context, null);
    }

    public EltetecHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new LinearLayout is horizontal by default, so items line up side by side.
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build every view afresh.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
