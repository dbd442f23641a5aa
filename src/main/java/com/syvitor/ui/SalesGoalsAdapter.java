/*
 * Binds a list of SalesGoals to rows that show a current period and a previous period. updateData
 * swaps in the whole list and redraws every row. For each row, bind decides separately whether to
 * show each period block, and shows the name line only when at least one block is visible.
 */
package com.syvitor.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.datastore.model.SalesGoals;

import java.util.List;

public class SalesGoalsAdapter extends RecyclerView.Adapter<SalesGoalsAdapter.SalesGoalsViewHolder> {

    /**
     * updateData replaces this list rather than copying it. getItemCount reads its size, so the
     * list must never be null.
     */
    private List<SalesGoals> data;


    SalesGoalsAdapter(List<SalesGoals> data) {
        this.data = data;
    }

    void updateData(List<SalesGoals> data) {
        this.data = data;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public SalesGoalsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_goals_item, parent, false);
        return new SalesGoalsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SalesGoalsViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class SalesGoalsViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        TextView textViewCurrentValue;
        TextView textViewPreviousValue;
        ConstraintLayout currentMetricsContainer;
        ConstraintLayout previousMetricsContainer;

        SalesGoalsViewHolder(View view) {
            super(view);
            textViewName = view.findViewById(R.id.textViewName);
            textViewPreviousValue = view.findViewById(R.id.textViewPreviousPeriodValue);
            textViewCurrentValue = view.findViewById(R.id.textViewCurrentPeriodValue);
            currentMetricsContainer = view.findViewById(R.id.currentPeriodContainer);
            previousMetricsContainer = view.findViewById(R.id.previousPeriodContainer);
        }

        /**
         * Example: a goal with no current data that has previous-period display turned on and a
         * previous actual shows the name and the previous block only. With neither period present,
         * the whole row shows nothing.
         */
        void bind(int position) {
            SalesGoals currentGoal = data.get(position);
            // The name is hidden first because holders are reused; only a visible period block
            // turns it back on.
            textViewName.setVisibility(View.GONE);
            if (!currentGoal.doesCurrentMonthGoalExist() && !currentGoal.doesCurrentMonthActualExist()) {
                currentMetricsContainer.setVisibility(View.GONE);
            } else {
                textViewName.setText(String.format("%s - %s", currentGoal.getName(), currentGoal.getDescription()));
                textViewName.setVisibility(View.VISIBLE);
                currentMetricsContainer.setVisibility(View.VISIBLE);
                textViewCurrentValue.setText(currentGoal.getCurrentMonthData());
            }
            // The previous block needs the showPreviousPeriod flag plus either an actual or a goal
            // for that month.
            if (currentGoal.isShowPreviousPeriod() && (currentGoal.doesPreviousMonthActualExist() || currentGoal.isDoesPreviousMonthGoalExist())) {
                textViewName.setText(String.format("%s - %s", currentGoal.getName(), currentGoal.getDescription()));
                textViewName.setVisibility(View.VISIBLE);
                previousMetricsContainer.setVisibility(View.VISIBLE);
                textViewPreviousValue.setText(currentGoal.getLastMonthData());
            } else {
                previousMetricsContainer.setVisibility(View.GONE);
            }
        }

    }
}
