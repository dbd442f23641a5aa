/*
 * Array adapter that shows each Metric as a row with its title and, when present, its personal and
 * team goal values. Rows are recycled through convertView, so each optional value and its label
 * get their visibility set in both directions. The divider between the two goal columns appears
 * only when both values are non-empty.
 */
package com.syvitor.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.datastore.model.Metric;

import java.util.List;

public class MetricDetailsAdapter extends ArrayAdapter<Metric> {
    /**
     * The same list handed to the superclass; getView reads rows from it by position.
     */
    List<Metric> metricItems;
    public MetricDetailsAdapter(Context context, int textViewResourceId,
                                List<Metric> objects) {
        super(context, textViewResourceId, objects);
        this.metricItems= objects;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled one is offered.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.metric_detail_item, null);
        }
        Metric metric = metricItems.get(position);
        // A null entry returns the row without binding anything.
        if (metric != null){
            TextView metricName= (TextView) convertView.findViewById(R.id.metricName);
            metricName.setText(metric.getTitle());

            // A null or empty goal hides both the value and its label, so a recycled row does not
            // keep another metric's goal.
            if (metric.getMyGoals()!=null && !metric.getMyGoals().isEmpty()){
                TextView value= (TextView) convertView.findViewById(R.id.my_goals);
                value.setText(metric.getMyGoals());
                convertView.findViewById(R.id.my_goals).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.my_goals_label).setVisibility(View.VISIBLE);
            }else {
                convertView.findViewById(R.id.my_goals).setVisibility(View.GONE);
                convertView.findViewById(R.id.my_goals_label).setVisibility(View.GONE);
            }

            if (metric.getTeamGoals()!=null && !metric.getTeamGoals().isEmpty()){
                TextView value= (TextView) convertView.findViewById(R.id.team_goals);
                value.setText(metric.getTeamGoals());
                convertView.findViewById(R.id.team_goals).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.team_goals_label).setVisibility(View.VISIBLE);
            }else {
                convertView.findViewById(R.id.team_goals).setVisibility(View.GONE);
                convertView.findViewById(R.id.team_goals_label).setVisibility(View.GONE);
            }

            // The divider separates the two goal columns, so it shows only when both are visible.
            if (metric.getTeamGoals()!=null && !metric.getTeamGoals().isEmpty() && metric.getMyGoals()!=null && !metric.getMyGoals().isEmpty()){
                convertView.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);
            }else {
                convertView.findViewById(R.id.vertical_divider).setVisibility(View.GONE);
            }

        }

        return convertView;
    }


}
