/*
 * Shows the organization's contacts, or one store's contacts, in a RecyclerView and keeps them in
 * step with the server. Each resume and each swipe-to-refresh clears the list and asks
 * ContactPresenter for the first page, and the presenter answers through setContactList or
 * onError. setContactList adds each page to mContactList and requests the next one until the
 * server's total is reached, then updates the adapter and hides the spinners. The floating action
 * button and contact taps open ContactDetailsActivity in create or view mode.
 */
package com.syvitor.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.contact.ContactResponse;
import com.syvitor.model.contact.Contacts;
import com.syvitor.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends CustomFragment implements Contact.View,
        CustomFragment.MainFabListener {

    private static final String KEY_STORE_ID = "storeId";
    private ContactPresenter mPresenter;
    private List<Contacts> mContactList;
    private ContactListAdapter mContactListAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noContactTextView;
    /**
     * Count of contacts loaded so far in the current download, and the position where the next
     * page is inserted.
     */
    private int contactlistsize;
    private int orgId;
    private ProgressBar loadProgress;
    /**
     * Chooses the store-scoped getContacts overload for the first page and for every follow-up
     * page.
     */
    private boolean isStoreContacts;
    private View recyclerView;
    private int storeId = 0;

    public ContactsFragment() {
        isStoreContacts = false;
    }

    public static ContactsFragment newInstance(int storeID) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_STORE_ID, storeID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The presenter and the list are rebuilt with each view, and the list must exist before
        // setupRecyclerView passes it to the adapter.
        mPresenter = new ContactPresenter(this);
        mContactList = new ArrayList<>();
        if (getArguments() != null)
            storeId = getArguments().getInt(KEY_STORE_ID);
        final View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadContactList();
            }
        });
        // Set the adapter
        recyclerView = view.findViewById(R.id.contact_list);
        setupRecyclerView((RecyclerView) recyclerView);

        loadProgress = view.findViewById(R.id.load_progress);
        noContactTextView = view.findViewById(R.id.no_contact_textview);
        orgId = SyviTorApplication.getInstance().getSession().orgId;
        showViewAnimated(true, loadProgress);
        // Extras on the activity intent take precedence over the argument value: arguments storeId
        // 3 and intent storeId 7 give 7 in store mode. Without the intent key the list is
        // organization-wide, even if the arguments held a store.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.containsKey(KEY_STORE_ID)) {
            storeId = bundle.getInt(KEY_STORE_ID);
            isStoreContacts = true;
        } else
            isStoreContacts = false;
        return view;
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        mContactListAdapter = new ContactListAdapter(mContactList, this);
        recyclerView.setAdapter(mContactListAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.setFabImage(R.drawable.ic_contact_add);
        mListener.setFabListener(this);
        // Reloads on every resume, so coming back from ContactDetailsActivity shows fresh data.
        downloadContactList();
    }

    @Override
    public void onDestroy() {
        mContactList = null;
        mPresenter.onDestroy();
        mPresenter = null;
        super.onDestroy();
    }

    private void downloadContactList() {
        showViewAnimated(false, noContactTextView);
        // During a swipe refresh the layout already shows its own indicator, so the centre spinner
        // is shown only for other loads.
        if (!refreshLayout.isRefreshing()) {
            showViewAnimated(true, loadProgress);
        }
        // Reads the session's organization each time rather than the orgId field cached in
        // onCreateView.
        int orgId = SyviTorApplication.getInstance().getSession().orgId;
        // Clearing, notifying, then zeroing contactlistsize makes the paging in setContactList
        // start from an empty list.
        mContactList.clear();
        mContactListAdapter.notifyDataSetChanged();
        contactlistsize = 0;
        if (isStoreContacts) {
            // First page request; setContactList passes contactlistsize + 1 in this same argument
            // slot for later pages.
            mPresenter.getContacts(Integer.toString(orgId), storeId, 1L, 100L, true);
        } else {
            mPresenter.getContacts(Integer.toString(orgId), 1L, 100L, true);
        }
    }

    /**
     * Access mode 1 with the organization and store ids, where goToContactDetailsScreen uses mode
     * 2 with a contact id.
     */
    public void addContact() {
        Intent intent = new Intent(getActivity(), ContactDetailsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("access_mode", 1);
        mBundle.putInt("org_id", orgId);
        mBundle.putInt("store_id", storeId);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @Override
    public void onFabClick() {
        addContact();
    }


    @Override
    public void setContactList(ContactResponse contactData) {
        // A response can arrive after the fragment is detached, and its views and activity must
        // not be touched then.
        if (!isAdded()) {
            return;
        }
        if (contactData != null) {
            int totalRowCount = contactData.getTotalRowCount().intValue();
            mContactList.addAll(contactlistsize, contactData.getList());
            // Assigns the new size and compares it with the server total. With 250 rows, pages of
            // 100 bring the size to 100 and then 200, requesting from 101 and then 201; the third
            // page reaches 250 and falls through to display.
            if (totalRowCount > (contactlistsize = mContactList.size())) {
                // Follow-up pages use the same store mode as the first page.
                if (isStoreContacts)
                    mPresenter.getContacts(String.valueOf(orgId), storeId, contactlistsize + 1, 100L, true);
                else
                    mPresenter.getContacts(String.valueOf(orgId), contactlistsize + 1, 100L, true);
                // Returning here keeps the spinners visible and delays notifyDataSetChanged until
                // the last page.
                return;
            } else if (mContactList.size() == 0) {
                // The adapter was already notified of the clear in downloadContactList, so only
                // the empty message is needed.
                showViewAnimated(true, noContactTextView);
            } else {
                showViewAnimated(false, noContactTextView);
                mContactListAdapter.notifyDataSetChanged();
            }
        }
        // Reached after the last page, on an empty result, or on a null response; a null response
        // leaves the list empty without the empty message.
        refreshLayout.setRefreshing(false);
        showViewAnimated(false, loadProgress);
    }

    @Override
    public void onContactCreated(String pResultMessage) {
    }

    @Override
    public void onContactUpdate(String result) {
        //do nothing
    }

    @Override
    public void setContactDetail(Contacts pContactDetails) {
        //do nothing
    }

    @Override
    public void onError(String message, int resultCode) {
        // An unauthorized response logs the user out instead of showing a dialog, and the spinners
        // are left as they are.
        if (resultCode == 401) {//401 statuscode
            applyLogout();
        } else {
            refreshLayout.setRefreshing(false);
            showViewAnimated(false, loadProgress);
            BaseTask.showServiceErrorDialog(getActivity(), message);
        }
    }

    public void goToContactDetailsScreen(Contacts pContact) {
        Intent intent = new Intent(getActivity(), ContactDetailsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("access_mode", 2);
        mBundle.putInt("org_id", orgId);
        mBundle.putLong("contact_id", pContact.getId());
        intent.putExtras(mBundle);
        startActivity(intent);
    }
}
