/*
 * Builds a text table from nested LinearLayouts. Each setter replaces its list and rebuilds every
 * row from scratch: the head row first and in bold, then each body row in order.
 */
package com.dorvatia.love.modul.liveroom.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards table of an activity rule: a head row and body rows, one cell a column.
 */
public class LianLianKanRewardsView extends LinearLayout {

    private List<String> head = new ArrayList<>();
    private List<List<String>> body = new ArrayList<>();

    public LianLianKanRewardsView(Context context) {
        this(context, null);
    }

    public LianLianKanRewardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTableHeadList(List<String> head) {
        // A null list becomes empty, so rebuild can iterate without null checks. Setting the head
        // and then the body rebuilds the table twice.
        this.head = head != null ? head : new ArrayList<String>();
        rebuild();
    }

    public void setTableBodyList(List<List<String>> body) {
        this.body = body != null ? body : new ArrayList<List<String>>();
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        addRow(head, true);
        for (List<String> row : body) {
            addRow(row, false);
        }
    }

    private void addRow(List<String> cells, boolean isHead) {
        // A null or empty row adds no view, so an empty head makes the table start at the first
        // body row.
        if (cells == null || cells.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (String cell : cells) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(cell);
            if (isHead) {
                text.getPaint().setFakeBoldText(true);
            }
            // Width 0 with weight 1 splits the row equally among its own cells. Three cells get a
            // third of the width each, while a two-cell row splits into halves.
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
