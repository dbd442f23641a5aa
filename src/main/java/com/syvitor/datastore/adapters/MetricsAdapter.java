/*
 * Lists metrics as rows with a localized title and a subtitle built from the person's goals and
 * the team's goals. English titles that are recognized map to string resources; any other title is
 * shown as is.
 */
package com.syvitor.datastore.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.datastore.model.Metric;

import java.util.List;

public class MetricsAdapter extends RecyclerView.Adapter<MetricsAdapter.EventHolder> {

    private List<Metric> mValues;

    public MetricsAdapter(List<Metric> data) {
        this.mValues = data;
    }

    public void setData(List<Metric> data) {
        mValues = data;
        notifyDataSetChanged();
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.metrics_list_row, parent, false);
        EventHolder holder = new EventHolder(view);
        return holder;
    }
    private String[] metricsTitles = new String[]{
            "Contribution %",
            "Out of Office Days",
            "Goal Visits to Date",
            "Total Visits Expected",
            "Actual Qualified Visits"
    };

    /**
     * Matches only the exact English titles, including case. Any other string is returned
     * unchanged, so new metrics still show their raw title.
     */
    private String getLocalizedString(Context context, String stringToLocalize) {
        switch (stringToLocalize) {
            case "Contribution %":
                return context.getString(R.string.metrics_contribution);
            case "Out of Office Days":
                return context.getString(R.string.metrics_out_of_office_days);
            case "Goal Visits to Date":
                return context.getString(R.string.metrics_goal_visits_to_date);
            case "Total Visits Expected":
                return context.getString(R.string.metrics_total_visits_expected);
            case "Actual Qualified Visits":
                return context.getString(R.string.metrics_actual_qualified_visits);
        }

        return stringToLocalize;
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, final int pos) {
        final Metric metric = mValues.get(pos);
        String title, subtitle;

        // Resources are read through the view's context, so the title follows the current locale.
        String resMetricTitle = getLocalizedString(holder.title.getContext(), metric.getTitle());
        title = resMetricTitle;
        holder.title.setText(title);

        // The subtitle is "\n", then the optional "my goals" label and value, then "\n", then the
        // optional "team goals" label and value. For example, my goals "5" with empty team goals
        // gives "\n" + label + "5" + "\n". When both are empty it is "\n\n".
        String myGoalsSubtitle = "\n";

        if (!TextUtils.isEmpty(metric.getMyGoals())) {
            myGoalsSubtitle += holder.title.getContext().getString(R.string.my_goals);
            myGoalsSubtitle += metric.getMyGoals();
        }

        subtitle = myGoalsSubtitle + "\n";

        String teamGoalsSubtitle = subtitle;
        if (!TextUtils.isEmpty(metric.getTeamGoals())) {
            teamGoalsSubtitle += holder.title.getContext().getString(R.string.team_goals);
            teamGoalsSubtitle += metric.getTeamGoals();
        }

        holder.subtitle.setText(teamGoalsSubtitle);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the row's title and subtitle views, looked up once per inflated row.
     */
    public class EventHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView title;
        public final TextView subtitle;

        public EventHolder(View view) {
            super(view);
            this.view = view;
            title = (TextView) view.findViewById(R.id.metric_title);
            subtitle = (TextView) view.findViewById(R.id.metric_subtitle);
        }
    }
}
