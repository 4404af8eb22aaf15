/*
 * Binds the result log list: each item is a Map as DBManager.getVListWithLimit builds it, and each
 * row is a TextView showing that map's package column.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;

import java.util.List;
import java.util.Map;

// one row a detected app, named by its package
@SuppressWarnings({ "rawtypes", "unchecked" })
final class ResultLogAdapter extends ArrayAdapter {
    final ResultLogActivity activity;

    ResultLogAdapter(Context context, ResultLogActivity activity, int resource, List list) {
        super(context, resource, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        // String.valueOf shows a missing package entry as the text "null" rather than throwing.
        row.setText(String.valueOf(((Map) getItem(position)).get(DBManager.COLUMN_PACKAGE)));
        return row;
    }
}
