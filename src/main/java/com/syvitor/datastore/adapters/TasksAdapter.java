/*
 * Shows tasks in a RecyclerView. The title is rendered as HTML, the subtitle holds a localized
 * status and the creator's "Last, First" name, and unviewed tasks are shown in bold. Tapping a row
 * reads the task id from the task's SimpleMap and opens TaskDetailsActivity in mode 2.
 */
package com.syvitor.datastore.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.SimpleMap;
import com.syvitor.datastore.model.Task;
import com.syvitor.ui.TaskDetailsActivity;
import com.syvitor.utils.StringUtils;

import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.TaskHolder> {
    private List<Task> mValues;

    public TasksAdapter(List<Task> items) {
        super();
        mValues = items;
    }

    public void setData(List<Task> list) {
        mValues = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_row, parent, false);
        // The action button is hidden once when the view is created. Binding never shows it, so it
        // stays hidden for every row that reuses this view.
        view.findViewById(R.id.task_action).setVisibility(View.GONE);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskHolder holder, int position) {
        final Task task = mValues.get(position);

        // The title goes through StringUtils.toHtmlText before Html.fromHtml, so it is shown as
        // formatted text and not as raw markup.
        holder.title.setText(Html.fromHtml(StringUtils.toHtmlText(task.getTitle())));
        String status;
        // The three known statuses map to string resources, for example "Closed" to
        // R.string.closed. Any other value shows the literal "Open", not the R.string.open
        // resource.
        switch (task.getStatus()) {
            case "Open":
                status = holder.title.getContext().getString(R.string.open);
                break;
            case "In Progress":
                status = holder.title.getContext().getString(R.string.in_progress);
                break;
            case "Closed":
                status = holder.title.getContext().getString(R.string.closed);
                break;
            default:
                status = "Open";
                break;
        }
        // This gives, for example, "In Progress - Last, First", using the localized status text.
        String allInfo = status + " - " + task.getCreatedBy().getLastName() + ", " +
                task.getCreatedBy().getFirstName();
        holder.subtitle.setText(allInfo);

        // Both branches set the typeface, so a recycled row never keeps the bold of a previously
        // unviewed task.
        if (task.isHasTaskBeenViewed()) {
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.subtitle.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.subtitle.setTypeface(null, Typeface.BOLD);
        }

        holder.view.setOnClickListener(null);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleMap taskMap = task.toSimpleHashMap();
                Intent intent = new Intent(holder.view.getContext(), TaskDetailsActivity.class);
                intent.putExtra("mode", 2);
                // The map's "id" string is parsed with Integer.parseInt, which throws
                // NumberFormatException if the value is not a decimal integer.
                intent.putExtra("taskId", Integer.parseInt(taskMap.get("id")));
                holder.view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row view and its task_title and task_subtitle text views.
     */
    public class TaskHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView title, subtitle;

        public TaskHolder(View view) {
            super(view);
            this.view = view;
            this.title = (TextView) view.findViewById(R.id.task_title);
            this.subtitle = (TextView) view.findViewById(R.id.task_subtitle);
        }
    }

}
