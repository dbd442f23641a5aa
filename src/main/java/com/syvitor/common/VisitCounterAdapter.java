/*
 * Shows one row per store visit counter. Each row has the store name, the days left and a visits
 * string, plus a check mark when no visits remain. The store id is attached to the row as a tag
 * under tag_store_id.
 */
package com.syvitor.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.datastore.model.VisitCounter;

import java.util.List;

public class VisitCounterAdapter extends ArrayAdapter<VisitCounter> {

  /**
   * This is the same list handed to the superclass, so rows read the items the ArrayAdapter holds.
   */
  private List<VisitCounter> visitItems;

  public VisitCounterAdapter(Context context, int textViewResourceId,
      List<VisitCounter> objects) {
    super(context, textViewResourceId, objects);
    visitItems = objects;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent){
    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater)getContext().
          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent, so layout parameters from the root of the row layout are not
      // applied.
      convertView = vi.inflate(R.layout.visit_counter_detail_item, null);
    }
    VisitCounter counter = visitItems.get(position);
    // A null counter leaves a recycled row showing whatever it held before.
    if (counter != null) {
      // Zero or negative visits to complete marks the store as done; the check mark is hidden
      // explicitly otherwise because the row may be reused.
      if (counter.getVisitToComplete()<=0) {
        convertView.findViewById(R.id.imageViewCheckMark).setVisibility(View.VISIBLE);
      } else {
        convertView.findViewById(R.id.imageViewCheckMark).setVisibility(View.GONE);
      }
      ((TextView) convertView.findViewById(R.id.storeName)).setText("" + counter.getStoreName());

      ((TextView) convertView.findViewById(R.id.daysLeft)).setText("" + counter.getDaysLeft());

      String visitMsg = counter.getVisitDetails();
      // A missing visits string is shown as "0/0" and not as "null".
      if (visitMsg == null) {
        visitMsg= "0/0";
      }
      ((TextView) convertView.findViewById(R.id.visited)).setText("" + visitMsg);
      // Stores the store id on the row under tag_store_id, so code that holds only the view can
      // recover it.
      convertView.setTag(R.id.tag_store_id, counter.getStoreId());

    }
    return convertView;
  }
}
