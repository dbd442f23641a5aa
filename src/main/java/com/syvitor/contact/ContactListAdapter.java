package com.syvitor.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;
import com.syvitor.model.contact.Contacts;

import java.util.List;

/**
 * Binds contacts to rows. Tapping a row hands its contact to the fragment for the detail screen.
 */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

    private final List<Contacts> mValues;
    private ContactsFragment mContext;

    public ContactListAdapter(List<Contacts> items, ContactsFragment context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ContactListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactListAdapter.ViewHolder holder, int position) {
        String fullName;
        final Contacts mContactItem = mValues.get(position);
        holder.mItem = mContactItem;

        String firstName = mContactItem.getFirstName();
        // Capitalises only the first letter and leaves the rest, so "mcdonald" becomes "Mcdonald".
        // An empty name is kept as is.
        if(firstName.length() > 0) {
            firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
        }

        // The space is always added, so an empty first name leaves a leading space.
        fullName = firstName + " ";

        String lastName = mContactItem.getLastName();
        if(lastName.length() > 0) {
            lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
        }

        fullName += lastName;

        holder.mName.setText(fullName);

        // When the job title is null or empty, the view is hidden.
        if (mContactItem.getJobTitle()!=null){
            if (mContactItem.getJobTitle().isEmpty()){
                holder.mJobTitle.setVisibility(View.GONE);
            }else{
                holder.mJobTitle.setVisibility(View.VISIBLE);
                holder.mJobTitle.setText(mContactItem.getJobTitle());
            }
        }else{
            holder.mJobTitle.setVisibility(View.GONE);
        }


        // Captures this position's contact, so the tap opens the contact bound now.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.goToContactDetailsScreen(mContactItem);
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
