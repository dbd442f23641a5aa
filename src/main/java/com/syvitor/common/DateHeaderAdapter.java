package com.syvitor.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syvitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-line SimpleAdapter whose list mixes item maps with header maps produced by addHeaders.
 */
public class DateHeaderAdapter extends SimpleAdapter {

    Context context;
    List<SimpleMap> data;
    int[] textViewIds = {R.id.text1, R.id.text2};

    public DateHeaderAdapter(Context context, List<SimpleMap> data) {

        super(context, data, R.layout.two_lines_item, new String[]{"title", "details"}, new int[]{R.id.text1, R.id.text2});
        this.context = context;
        this.data = data;

    }

    /**
     * Puts a header map before the first element of each new visitDate. Dates seen earlier get no
     * second header, so the input should already be grouped by date. Example: A, A, B, A gives
     * header A, A, A, header B, B, A.
     */
    public static List<SimpleMap> addHeaders(List<SimpleMap> elements) {

        List<SimpleMap> finalElements = new ArrayList<>();
        List<String> dateHeaders = new ArrayList<>();

        for (SimpleMap element : elements) {

            String dateHeader = element.get("visitDate");

            if (!dateHeaders.contains(dateHeader)) {
                //Add header to the list
                dateHeaders.add(dateHeader);
                // Add header item followed by the element
                SimpleMap headerObject = new SimpleMap();
                // A null visitDate still yields a header map, but getView treats an empty or null
                // "header" as a plain item.
                headerObject.put("header", dateHeader);
                finalElements.add(headerObject);
                finalElements.add(element);
            } else {
                //Else just add item to the list
                finalElements.add(element);
            }

        }

        return finalElements;
    }

    /**
     * data must be the same list given to super, so that positions line up with the rows
     * SimpleAdapter binds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Current Row View
        View row = super.getView(position, convertView, parent);
        // Current item
        SimpleMap item = data.get(position);
        // 1st line - Title of task
        TextView text1 = row.findViewById(textViewIds[0]);
        // 2nd line - Details of task
        TextView text2 = row.findViewById(textViewIds[1]);

        // Verify if header
        if(!TextUtils.isEmpty(item.get("header"))){
            // Show the date on the second line
            text2.setText(item.get("header"));
            // Show divider above every header but the first
            if(position != 0){
                row.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

        } else {
            // Hide divider for regular items
            row.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        return row;

    }

    /**
     * Always false, so a ListView's empty view is never shown, even when the list has no rows.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
