/*
 * Lists SimpleMap items as two-line rows, with the title rendered from BB code through HTML above
 * the details, and highlights one selected row in a fixed blue colour. setSelectedIndex records
 * that row and redraws the list, and getView reads it when binding each row.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.SimpleMap;
import com.syvitor.common.Util;

public class CustomArrayAdapter extends ArrayAdapter<SimpleMap>{

    private SimpleMap [] objects;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex;

    private LayoutInflater inflater;

    private int selectedColor = Color.parseColor("#0194CD");

    public CustomArrayAdapter(Context context, int textViewResourceId, SimpleMap [] objects) {
        super(context, textViewResourceId, objects);

        this.objects = objects;
        this.selectedIndex = -1;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedIndex(int ind) {
        this.selectedIndex = ind;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;

        // Recycled row views are reused; only new rows are inflated.
        if (v == null) {
            v = inflater.inflate(R.layout.list_row, parent, false);
        }

        TextView et = (TextView)v.findViewById(R.id.text1);
        TextView dt = (TextView)v.findViewById(R.id.text2);

        et.setText(Html.fromHtml(Util.fromBbCode(objects[pos].getTitle())));
        dt.setText(objects[pos].getDetails());

        // The background is set on every bind, so a recycled row does not keep an old highlight.
        v.setBackgroundColor(pos == selectedIndex ? selectedColor : Color.TRANSPARENT);

        return v;
    }
}
