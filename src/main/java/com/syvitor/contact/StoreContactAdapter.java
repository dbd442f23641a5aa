/*
 * Binds a list of contacts to recycled rows that show a capitalized full name and an optional job
 * title. Tapping a row opens ContactDetailsActivity in view mode. The list is held by reference
 * and read on each bind and count.
 */
package com.syvitor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.contact.Contacts;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a list of {@link Contacts}.
 */
public class StoreContactAdapter extends RecyclerView.Adapter<StoreContactAdapter.ViewHolder> {

    private List<Contacts> mValues;
    private Context mContext;

    public StoreContactAdapter(List<Contacts> items, Context pContext) {
        mValues = items;
        mContext = pContext;
    }

    /**
     * Replaces the backing list without notifying, so the caller must call a notify method
     * afterwards or the shown rows stay stale.
     */
    public void setData(List<Contacts> data) {
        mValues = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        final Contacts mContactItem = mValues.get(position);
        String fname = mContactItem.getFirstName();
        // Upper-cases only the first character: "anna" becomes "Anna", "mcDonald" becomes
        // "McDonald", and an empty name stays empty. Both names must be non-null, since length()
        // is called directly.
        fname = fname.length() > 0 ? fname.substring(0, 1).toUpperCase() + fname.substring(1) : fname;
        String lname = mContactItem.getLastName();
        lname = lname.length() > 0 ? lname.substring(0, 1).toUpperCase() + lname.substring(1) : lname;
        holder.mName.setText(fname + " " + lname);
        // Visibility is set on every branch because a recycled holder may still carry the previous
        // row's state; null and empty titles both hide the view.
        if (mContactItem.getJobTitle() != null) {
            if (mContactItem.getJobTitle().isEmpty()) {
                holder.mJobTitle.setVisibility(View.GONE);
            } else {
                holder.mJobTitle.setVisibility(View.VISIBLE);
                holder.mJobTitle.setText(mContactItem.getJobTitle());
            }
        } else {
            holder.mJobTitle.setVisibility(View.GONE);
        }
        // The listener captures this position's contact and reads the organization id from the
        // session when tapped, not when bound.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactDetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("access_mode", 2);
                mBundle.putInt("org_id", SyviTorApplication.getInstance().getSession().orgId);
                mBundle.putLong("contact_id", mContactItem.getId());
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public final TextView mJobTitle;
        public Contacts mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.fullname);
            mJobTitle = (TextView) view.findViewById(R.id.jobtitle);
        }
    }
}
