/*
 * RecyclerView adapter that draws each CustomerCallBack in a customer_callback_item row as the
 * customer's full name, the status name and the trimmed rep last name. Taps go to the
 * CustomerCallbackListener given at construction. The whole list is swapped through updateData.
 */
package com.syvitor.ui.customercallback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.service.rest.model.CustomerCallBack;

import java.util.List;

public class CustomerCallbackItemsAdapter extends RecyclerView.Adapter<CustomerCallbackItemsAdapter.ViewHolder> {

    private List<CustomerCallBack> items;
    private Context context;
    private CustomerCallbackListener listener;

    public CustomerCallbackItemsAdapter(final Context context, final List<CustomerCallBack> items, final CustomerCallbackListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference and redraws every row, since no per-item change
     * information is given.
     */
    public void updateData(final List<CustomerCallBack> updatedList) {
        this.items = updatedList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_callback_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the tapped item; the activity uses it to store the selection and open the details
     * screen.
     */
    public interface CustomerCallbackListener {
        void onItemClick(CustomerCallBack customerCallBack);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView customerUserName;
        TextView repLastName;
        TextView callbackStatus;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            repLastName = (TextView) itemView.findViewById(R.id.rep_last_name);
            customerUserName = (TextView) itemView.findViewById(R.id.customer_name);
            callbackStatus = (TextView) itemView.findViewById(R.id.callback_status);
        }

        public void bind(final CustomerCallBack customerCallBack, final CustomerCallbackListener listener) {
            // The listener is set again on each bind, so a recycled holder reports the item it
            // currently shows, not one it showed before.
            itemView.setOnClickListener(v -> listener.onItemClick(customerCallBack));
            // Formatted as "first last", e.g. "First" and "Last" give "First Last".
            customerUserName.setText(String.format("%s %s", customerCallBack.getCustomerFirstName(), customerCallBack.getCustomerLastName()));
            callbackStatus.setText(customerCallBack.getCustomerCallbackStatus().getName());
            repLastName.setText(customerCallBack.getRepLastName().trim());
        }
    }
}
