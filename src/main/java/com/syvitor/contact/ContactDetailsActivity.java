/*
 * Lets the user create a contact or edit an existing one, with a store, address, country and
 * state, and sends it through ContactPresenter. onCreate reads the access mode, organisation and
 * store ids from the intent. It then asks the country, group, store and, in edit mode, contact
 * presenters for data, whose answers arrive later through the View callbacks. Those callbacks fill
 * the form and the shared lists countries, states, stores and groups. Choosing a store copies its
 * address, country and state into the form, and choosing a country in the spinner reloads its
 * states. submitClick validates the fields, getContactObject resolves the state and store ids, and
 * the create or update reply shows a toast and closes the screen after a delay.
 */
package com.syvitor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvitor.R;
import com.syvitor.common.BaseTask;
import com.syvitor.common.CommonUtils;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.country.Country;
import com.syvitor.country.CountryPresenter;
import com.syvitor.datastore.DataStore;
import com.syvitor.group.Group;
import com.syvitor.group.GroupPresenter;
import com.syvitor.model.contact.ContactResponse;
import com.syvitor.model.contact.Contacts;
import com.syvitor.model.store.StoreResponse;
import com.syvitor.model.store.Stores;
import com.syvitor.state.State;
import com.syvitor.state.StatePresenter;
import com.syvitor.store.Store;
import com.syvitor.store.StorePresenter;
import com.syvitor.ui.SearchableListActivity;
import com.syvitor.utils.Dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the view for five presenters at once, so every data callback below lands on this
 * activity and writes into its shared fields.
 */
public class ContactDetailsActivity extends CustomActivity implements Contact.View, Group.View, Store.View, Country.View, State.View {

    /**
     * Intent extra keys read in onCreate; an access mode of 1 means create, and any other value
     * means edit the contact named by ARG_CONTACT_ID.
     */
    public static final String ARG_ACCESS_MODE ="access_mode";
    public static final String ARG_ORG_ID ="org_id";
    public static final String ARG_STORE_ID ="store_id";
    public static final String ARG_CONTACT_ID ="contact_id";
    /**
     * Request codes that tell onActivityResult which picker answered.
     */
    private static final int REQ_SELECT_STATE = 1;
    private static final int REQ_SELECT_STORE = 2;
    /**
     * Ten digits in groups of three, three and four, with optional parentheses around the first
     * group and an optional dash, dot or space after the first and second groups; for example
     * (555) 123-4567 and 555.123.4567 both match, while 5551234 does not.
     */
    public static final String VALID_PHONE = "^\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$";

    /**
     * Anchored at both ends, so find() in validateEmail succeeds only when the whole text is one
     * address; the part after the last dot must be two to six letters, in either case.
     */
    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);


    /**
     * Filled by the presenter callbacks; setCountryList and setStateList swap in the response list
     * itself, so positions here line up with the country spinner and the state picker.
     */
    private List<com.syvitor.model.country.Country> countries;
    private List<com.syvitor.model.state.State> states;
    private List<com.syvitor.model.group.Group> groups;

    /**
     * Number of stores loaded so far; used both as the insert position for the next page and to
     * compute the next start row.
     */
    private int storelistsize;
    /**
     * Group whose stores are being loaded; 0 means the user has no selected group, so the
     * organisation's stores are loaded by user name instead.
     */
    private int mGroupID;
    private String mUserName;
    private int mOrgId;

    /**
     * Store preset by the intent, or taken from the loaded contact or a chosen store; 0 means
     * none, which skips the store lookup in setStoreList and the id fallback in getContactObject.
     */
    private long mStoreID = 0;
    /**
     * State id to select once states arrive; copied from the chosen store or the contact.
     */
    private long mStateID = 0;
    private long mCountryID;

    private com.syvitor.model.state.State selectedState;
    private com.syvitor.model.country.Country selectedCountry;
    private Stores selectedStore;

    private List<Stores> stores;
    /**
     * True when the current store list came from a group request; it decides whether showing
     * nicknames also needs the down-line permission.
     */
    private boolean  isGroupStore = false;

    /**
     * Permission name to flag, from CommonUtils; only ViewStoreNick and ViewStoreDownLineNick are
     * read here.
     */
    private HashMap<String, Boolean> permissionMap;
    /**
     * Set from permissionMap by setViewByNickStatus; both start false.
     */
    private boolean  viewbyNick = false, viewbyNickForGroup = false;

    private Hashtable<Integer,List<Stores> > groupstores;

    private EditText firstNameView, lastNameView, jobTitleView;
    private Button storeView, stateView;
    private EditText addressView, cityView, zipCodeView, phoneNumberView, emailView, notes;
    private Spinner countryView;
    private TextView titleView;

    /**
     * Contact loaded in edit mode; its id is sent with the update and returned by cancelClick.
     */
    private Contacts mContact;

    private ContactPresenter mContactPresenter;
    private CountryPresenter mCountryPresenter;
    private GroupPresenter mGroupPresenter;
    private StorePresenter mStorePresenter;
    private StatePresenter mStatePresenter;

    /**
     * Index of the next group to search when the preset store is not in the current list.
     */
    private int groupIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.countries = new ArrayList<>();
        this.states = new ArrayList<>();
        this.stores = new ArrayList<>();
        this.groups = new ArrayList<>();
        this.storelistsize = 0;
        this.groupIndex = 0;

        firstNameView =  findViewById(R.id.firstName);
        lastNameView = findViewById(R.id.lastName);
        jobTitleView = findViewById(R.id.jobTitle);
        storeView = findViewById(R.id.store);
        addressView = findViewById(R.id.address);
        cityView = findViewById(R.id.city);
        countryView = findViewById(R.id.country);
        stateView = findViewById(R.id.state);
        zipCodeView = findViewById(R.id.zipcode);
        phoneNumberView = findViewById(R.id.phone);
        emailView = findViewById(R.id.email);
        notes = findViewById(R.id.notes);


        storeView.setText(getResources().getString(R.string.select_store, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular()));
        stateView.setText(getResources().getString(R.string.select_state));
        TextView contactStoreLabel = findViewById(R.id.store_label);
        contactStoreLabel.setText(SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());

        FloatingActionButton btn_submit = findViewById(R.id.fab);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitClick(view);
            }
        });

        countryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The spinner lists country names in countries order, so the name is mapped back
                // to its country to get the id for the state request.
                String selectedCountryItem = countryView.getSelectedItem().toString();
                selectedCountry = getSelectedCountry(selectedCountryItem);
                mCountryID = selectedCountry.getId();
                // Each country change reloads states; setStateList then tries to select the state
                // held in mStateID.
                mStatePresenter.getStates(String.valueOf(mOrgId), String.valueOf(mCountryID));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The org and store ids read below default to 0 when their keys are absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mode = bundle.getInt(ARG_ACCESS_MODE);
        }
        mOrgId = bundle.getInt(ARG_ORG_ID);
        mStoreID = bundle.getInt(ARG_STORE_ID);

        // The selected group stored for the signed-in user decides which store request is used
        // below.
        mGroupID = DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getGroupDao().getSelectedGroup();
        mUserName = SyviTorApplication.getInstance().getSession().userName;

        // Stays up until a callback dismisses it, such as setStoreList once every store page is
        // in, or onError.
        showLoadingDialog();
        permissionMap = CommonUtils.getPermssionDetails();
        // Permissions are read before any store names are shown, because the nickname rules depend
        // on them.
        setViewByNickStatus();

        mContactPresenter = new ContactPresenter(this);
        mCountryPresenter = new CountryPresenter(this);
        mCountryPresenter.getCountries(String.valueOf(mOrgId));

        mGroupPresenter = new GroupPresenter(this);
        mGroupPresenter.getGroups(String.valueOf(mOrgId));

        mStorePresenter = new StorePresenter(this);
        // Org stores are paged 100 at a time from row 1; group stores ask for up to 1000 per page.
        // setStoreList keeps asking for more pages until the total row count is reached.
        if(mGroupID == 0) {
            isGroupStore = false;
            mStorePresenter.getStores(String.valueOf(mOrgId), 1, 100, mUserName);
        }
        else {
            isGroupStore = true;
            mStorePresenter.getGroupStores(String.valueOf(mOrgId), String.valueOf(mGroupID), 1, 1000);
        }

        // No states are requested here; they are fetched once a country is known, from the spinner
        // listener, a chosen store or the loaded contact.
        mStatePresenter = new StatePresenter(this);

        // Mode 1 starts with an empty form; any other mode loads the contact by id so
        // setContactDetail can fill the form.
        if(mode == 1) {
            getSupportActionBar().setTitle(app.getString(R.string.title_contact_details));
        }
        else {
            getSupportActionBar().setTitle(R.string.update_contact);

            showLoadingDialog();
            long contactID = bundle.getLong(ARG_CONTACT_ID);
            mContactPresenter.getContactDetails(String.valueOf(mOrgId), String.valueOf(contactID));
        }

    }

    @Override
    protected void onDestroy() {
        // Each presenter is told to stop and is dropped; clearing the lists afterwards makes
        // setStoreList and setStateList skip any answer that still arrives, since both check their
        // list for null.
        mContactPresenter.onDestroy();
        mContactPresenter = null;

        mGroupPresenter.onDestroy();
        mGroupPresenter = null;

        mStorePresenter.onDestroy();
        mStorePresenter = null;

        mCountryPresenter.onDestroy();
        mCountryPresenter = null;

        mStatePresenter.onDestroy();
        mStatePresenter = null;

        groups = null;
        stores = null;
        countries = null;
        states = null;
        mContact = null;

        dismissLoadingDialog();

        super.onDestroy();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SearchableListActivity returns the chosen text under extra_selected_item; a cancelled
        // picker gives no data and nothing changes.
        String selectedValue = null;
        if(data != null) {
            selectedValue = data.getStringExtra("extra_selected_item");
        }
        if(requestCode == REQ_SELECT_STATE && selectedValue != null) {

            stateView.setText(selectedValue);
            // Matched by name, case ignored; the state stays null when no loaded state has that
            // name, and getContactObject will try the label text again.
            selectedState = getState(selectedValue);
        }
        else if(requestCode == REQ_SELECT_STORE && selectedValue != null) {
            storeView.setText(selectedValue);
            selectedStore = null;
            // The text may be a store name or a nickname, so getStore(String) checks both.
            selectedStore = getStore(selectedValue);
            if(selectedStore != null)
            {
                // A picked store fills the address, country, city, zip code and state from its own
                // record, overwriting what was typed.
                mStateID = selectedStore.getStateId();

                    if (selectedStore.getAddress() != null) {
                        addressView.setText(selectedStore.getAddress());
                    }

                    if (selectedStore.getCountryId() != null) {
                        selectedCountry = null;
                        selectedCountry = getCountry(selectedStore.getCountryId().intValue());
                        if (selectedCountry != null)
                        {
                            mCountryID = selectedCountry.getId();
                        }
                        // Spinner positions match the countries list, so the country's index is
                        // its spinner position; an id that is not loaded gives -1.
                        int selectedIndex = getSelectedCountry(mCountryID);
                        countryView.setSelection(selectedIndex);
                    }

                    if (selectedStore.getCity() != null) {
                        cityView.setText(selectedStore.getCity().toString());
                    }

                    if (selectedStore.getZipCode() != null) {
                        zipCodeView.setText(selectedStore.getZipCode().toString());
                    }

                    selectedState = null;
                    // Uses the states already loaded; the states for a newly selected country come
                    // later through the spinner listener and setStateList, which looks up mStateID
                    // again.
                    selectedState = getState((int) mStateID);
                    if( selectedState != null && selectedState.getStateName() != null) {
                        stateView.setText(selectedState.getStateName());
                    }
                }

        }
    }

    /**
     * Linear search by id; returns null when no loaded country has that id.
     */
    private com.syvitor.model.country.Country getCountry(int CountryID) {
        if(countries != null )
        {
            for (int i = 0; i < countries.size(); i++)
            {
                com.syvitor.model.country.Country country = countries.get(i);
                if (country.getId().intValue() == CountryID )
                {
                    return country;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first state whose name equals strName ignoring case, or null.
     */
    private com.syvitor.model.state.State getState(String strName) {
        if(states != null )
        {
            for (int i = 0; i < states.size(); i++)
            {
                com.syvitor.model.state.State state = states.get(i);
                if (state.getStateName().equalsIgnoreCase(strName) )
                {
                    return state;
                }
            }
        }

        return null;
    }

    /**
     * Returns the state with this id, or null; ids are compared as ints.
     */
    private com.syvitor.model.state.State getState(int stateID) {
        if(states != null )
        {
            for (int i = 0; i < states.size(); i++)
            {
                com.syvitor.model.state.State state = states.get(i);
                if (state.getId().intValue() == stateID )
                {
                    return state;
                }
            }
        }

        return null;
    }

    /**
     * Matches either the store name or the nickname, ignoring case, so it works whichever form the
     * picker showed; the first store in list order wins.
     */
    private Stores getStore(String strName) {
        if(stores != null )
        {
            for (int i = 0; i < stores.size(); i++)
            {
                Stores store = stores.get(i);
                if (store.getStoreName().equalsIgnoreCase(strName) )
                {
                    return store;
                }

                if(store.getNickname() != null) {
                    if (store.getNickname().equalsIgnoreCase(strName) )
                    {
                        return store;
                    }
                }


            }
        }

        return null;
    }

    /**
     * Returns the loaded store with this id or null, so it only finds stores from pages and groups
     * already fetched.
     */
    private Stores getStore(int StoreID) {
        if(this.stores != null )
        {
            for (int i = 0; i < this.stores.size(); i++) {
                Stores store = this.stores.get(i);
                if (store.getId().intValue() == StoreID) {
                    return store;
                }
            }
        }

        return null;
    }

    /**
     * Builds the picker list with the same name-or-nickname rules used to show the store, sorted
     * ignoring case; onActivityResult then maps the chosen text back with getStore(String).
     */
    public void selectStore(View view) {

        if(stores == null)
            return;

        String[] storelist = getStoreList(stores);

        ArrayList<String> storeList= new ArrayList<String>();
        Collections.addAll(storeList, storelist);
        Collections.sort(storeList, new SortIgnoreCase());
        Intent intent = new Intent(this, SearchableListActivity.class);
        intent.putExtra("extra_title", "Store");
        intent.putStringArrayListExtra("extra_options", storeList);
        startActivityForResult(intent, REQ_SELECT_STORE);
    }

    /**
     * Orders strings by their lower-case forms, so "apple" sorts before "Banana"; elements must be
     * Strings or the cast fails.
     */
    public class SortIgnoreCase implements Comparator<Object> {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }

    /**
     * Offers the state names in loaded order; the list is empty until a country's states have
     * arrived.
     */
    public void selectState(View view) {

        if(states == null)
            return;


        ArrayList<String> stateList = new ArrayList<>();

        for (int i=0;i<states.size();i++) {
            stateList.add(states.get(i).getStateName());
        }

        Intent intent = new Intent(this, SearchableListActivity.class);
        intent.putExtra("extra_title", "State");
        intent.putStringArrayListExtra("extra_options", stateList);
        startActivityForResult(intent, REQ_SELECT_STATE);
    }

    /**
     * Returns RESULT_CANCELED with hasChanged false, plus the contact id when one was loaded, so
     * the caller can tell nothing was saved.
     */
    public void cancelClick(View view) {

        Intent intent = new Intent();
        if(mContact != null) {
            intent.putExtra("contactId", mContact.getId());
        }
        intent.putExtra("hasChanged", false);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, each showing a toast: required fields,
     * then length limits, then phone and email format, then the state and store lookup in
     * getContactObject.
     */
    public void submitClick(View view) {


        // Only the first empty field in this order is named; for example with both last name and
        // city empty, the message names 'LastName'.
        String emptyField = "";
        if (firstNameView.getText().toString().length() == 0) {
            emptyField = "'FirstName'";
        } else if (lastNameView.getText().toString().length() == 0) {
            emptyField = "'LastName'";
        } else if (storeView.getText().toString().length() == 0) {
            emptyField = "'Store'";
        } else if (addressView.getText().toString().length() == 0) {
            emptyField = "'Address'";
        } else if (countryView.getSelectedItem() == null || countryView.getSelectedItem().toString().length() == 0) {
            emptyField = "'Country'";
        } else if (stateView.getText().toString().length() == 0) {
            emptyField = "'State'";
        } else if (cityView.getText().toString().length() == 0) {
            emptyField = "'City'";
        } else if (zipCodeView.getText().toString().length() == 0) {
            emptyField = "'Zip Code'";
        }


        // The required-field text must hold a <FieldName> placeholder, which is replaced with the
        // empty field's name.
        String errorMsg = app.getString(R.string.value_alert_contact_requiredfield);
        if (errorMsg.contains("<FieldName>")) {
            errorMsg = errorMsg.replaceAll("<FieldName>", emptyField);
        } else {
            errorMsg = "";
        }

        if(emptyField != "") {
            String message = app.getString(R.string.value_alert_title_oops) + " " +errorMsg;
            onToastMessage(message);
            return;
        }
        // Length limits are 25 characters for each name, 50 for the job title and 500 for notes.
        if(firstNameView.getText().length() > 25)
        {
            String errorMessage = getResources().getString(R.string.firstname_max_limit);
            String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
            onToastMessage(message);
            return;
        }
        if(lastNameView.getText().length() > 25)
        {
            String errorMessage = getResources().getString(R.string.lastname_max_limit);
            String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
            onToastMessage(message);
            return;
        }
        if(jobTitleView.getText().length() > 50)
        {
            String errorMessage = getResources().getString(R.string.jobtitle_max_limit);
            String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
            onToastMessage(message);
            return;
        }
        if(notes.getText().length() > 500)
        {
            String errorMessage = getResources().getString(R.string.note_max_limit);
            String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
            onToastMessage(message);
            return;
        }

        // Phone and email are optional and are only checked when not blank.
        if(phoneNumberView.getText().toString().length() != 0 )
        {
            if(validatePhone(phoneNumberView.getText().toString()) == false) {
                String errorMessage = getResources().getString(R.string.invalid_phone);
                String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
                onToastMessage(message);
                return;
            }

        }

        if(emailView.getText().toString().length() != 0 ) {

            if (validateEmail(emailView.getText().toString()) == false) {
                String errorMessage = getResources().getString(R.string.invalid_email);
                String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
                onToastMessage(message);
                return;
            }
        }

        // getContactObject returns null after showing its own toast when the state or store cannot
        // be resolved, so nothing is sent then.
        com.syvitor.model.contact.Contact contact = getContactObject();
        if(contact != null) {
            showLoadingDialog();
            // The reply arrives in onContactCreated or onContactUpdate; an update goes to the
            // loaded contact's id.
            if (mode == 1) {
                mContactPresenter.createContact(String.valueOf(mOrgId), contact);
            } else {
                mContactPresenter.updateContact(String.valueOf(mOrgId), String.valueOf(mContact.getId()), contact);
            }
        }
    }

    /**
     * Keeps the contact for later id use and fills the form; names and job title get an upper-case
     * first letter. The store is found by name among the stores loaded so far, so it is only shown
     * if that store's page has already arrived.
     */
    public void readContact(Contacts contact) {

        mContact = contact;

        String name = contact.getFirstName();
        if(name != null) {
            if (name.length() > 0) {
                name = name.substring(0, 1).toUpperCase() + name.substring(1);
            }
            firstNameView.setText(name);
        }

        String lastName = contact.getLastName();
        if(lastName != null) {
            if (lastName.length() > 0) {
                lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
            }
            this.lastNameView.setText(lastName);
        }

        String title = contact.getJobTitle();
        if(title != null){
            if (title.length() > 0) {
                title = title.substring(0, 1).toUpperCase() + title.substring(1);
            }
            this.jobTitleView.setText(title);
        }

         selectedStore = null;
        selectedStore = getStore(contact.getStoreName());
        if(selectedStore != null) {

            // Nicknames are shown for group stores only with both nickname permissions, and for
            // other stores with ViewStoreNick alone; setStoreList, setStore and getStoreList use
            // the same rule.
            if(isGroupStore) {

                if (selectedStore.getNickname() != null && viewbyNick && viewbyNickForGroup) {
                    this.storeView.setText(selectedStore.getNickname());
                } else {
                    this.storeView.setText(selectedStore.getStoreName());
                }
            }
            else {
                if (selectedStore.getNickname() != null && viewbyNick) {
                    this.storeView.setText(selectedStore.getNickname());
                } else {
                    this.storeView.setText(selectedStore.getStoreName());
                }
            }
        }

        this.addressView.setText(contact.getAddress());
        this.cityView.setText(contact.getCity());
        this.zipCodeView.setText(contact.getZipCode());
        if(contact.getPhone() != null) {
            this.phoneNumberView.setText(contact.getPhone());
        }
        if(contact.getEmail() != null) {
            this.emailView.setText(contact.getEmail());
        }
        if(contact.getNotes() != null) {
            this.notes.setText(contact.getNotes());
        }
    }

    /**
     * Reply to getContactDetails; a null contact only closes the loading dialog.
     */
    @Override
    public void setContactDetail(Contacts contact) {


            dismissLoadingDialog();

            if (contact != null) {

            readContact(contact);

            // In edit mode the contact's country, state and store ids replace the ones from the
            // intent; selecting the country and requesting its states lets setStateList pick the
            // contact's state.
            if(mode == 1) {

                countryView.setSelection(-1);

            }
            else {
                mCountryID = mContact.getCountryId();
                mStateID = mContact.getStateId();
                mStoreID = mContact.getStoreId();
                int idx = getSelectedCountry(mContact.getCountryId());
                countryView.setSelection(idx);
                mStatePresenter.getStates(String.valueOf(mOrgId), String.valueOf(mContact.getCountryId()));
            }
        }
    }

    @Override
    public void setContactList(ContactResponse contactResponse) {
//should do nothing as this a contact details
    }

    /**
     * Each page is appended, and the next page is requested from row storelistsize + 1 while the
     * reported total is larger; with a total of 250 and pages of 100, requests start at rows 1,
     * 101 and 201. Only after the last page is the preset store looked up and the dialog
     * dismissed.
     */
    @Override
    public void setStoreList(StoreResponse storeResponse) {

        if(storeResponse != null && stores != null) {
            // Inserting at storelistsize is the same as appending, because storelistsize is set to
            // the list size after each page and reset to 0 with the list.
            this.stores.addAll(storelistsize, storeResponse.getList());
            storelistsize = this.stores.size();

            if(storeResponse.getTotalRowCount() != null ) {
                if (storeResponse.getTotalRowCount().intValue() > storelistsize) {
                    if (mGroupID == 0) {
                        isGroupStore = false;
                        mStorePresenter.getStores(String.valueOf(mOrgId), (storelistsize + 1), 100, mUserName);
                    } else {
                        isGroupStore = true;
                        mStorePresenter.getGroupStores(String.valueOf(mOrgId), String.valueOf(mGroupID), (storelistsize + 1), 1000);
                    }

                    return;
                }
            }

                    // With a preset store id, the store's name and address fill the form and the
                    // states of its country are requested.
                    if (mStoreID != 0) {

                        selectedStore = null;
                        selectedStore = getStore((int) mStoreID);
                        if (selectedStore != null) {

                            if (isGroupStore) {

                                if (selectedStore.getNickname() != null && viewbyNick && viewbyNickForGroup) {
                                    storeView.setText(selectedStore.getNickname());
                                } else {
                                    storeView.setText(selectedStore.getStoreName());
                                }
                            } else {
                                if (selectedStore.getNickname() != null && viewbyNick) {
                                    storeView.setText(selectedStore.getNickname());
                                } else {
                                    storeView.setText(selectedStore.getStoreName());
                                }
                            }

                            // A store without a country keeps the previous mCountryID.
                            if (selectedStore.getCountryId() != null) {
                                mCountryID = selectedStore.getCountryId();
                            }
                            mStateID = selectedStore.getStateId();

                            int selectedIndex = getSelectedCountry(mCountryID);
                            countryView.setSelection(selectedIndex);
                            mStatePresenter.getStates(String.valueOf(mOrgId), String.valueOf(mCountryID));

                            addressView.setText(selectedStore.getAddress());
                            if (selectedStore.getCity() != null) {
                                cityView.setText(selectedStore.getCity().toString());
                            }
                            if (selectedStore.getZipCode() != null) {
                                zipCodeView.setText(selectedStore.getZipCode().toString());
                            }
                        } else {

                            // The preset store was not among the loaded stores, so the stores of
                            // each group are loaded in turn from row 1 until it is found or the
                            // groups run out. Once groupIndex reaches the group count the search
                            // stops and the dialog is dismissed.
                            if (groupIndex < this.groups.size()) {

                                //clear the stores before getting from another group
                                this.stores.removeAll(this.stores);
                                // The count must go back to 0 with the cleared list so the next
                                // group's pages fill it from the start.
                                storelistsize = 0;

                                com.syvitor.model.group.Group currentGroup = this.groups.get(groupIndex);
                                isGroupStore = true;
                                mGroupID = currentGroup.getId();
                                mStorePresenter.getGroupStores(String.valueOf(mOrgId), String.valueOf(mGroupID), 1, 1000);
                                groupIndex++;

                                return;
                            }
                        }
                    }

        }

        dismissLoadingDialog();
    }

    /**
     * The spinner adapter is built from the names in list order, which keeps spinner positions
     * equal to indexes in countries.
     */
    @Override
    public void setCountryList(List<com.syvitor.model.country.Country> countryResponse) {

        if(countryResponse != null) {
            this.countries.removeAll(this.countries);
            this.countries = countryResponse;
            List<String> list = new ArrayList<String>();

            for (int i=0; i < this.countries.size(); i++) {
                list.add(this.countries.get(i).getCountryName());
            }

            SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(this, list);

            countryView.setAdapter(adapter);
        }
    }

    /**
     * Returns the position of the country with this id, or -1 when the id is null or not loaded;
     * callers pass it straight to the spinner.
     */
    private int getSelectedCountry(Long countryID) {
        int index = -1;
        if(countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countryID != null && countryID.equals(countries.get(i).getId()))
                    return i;
            }
        }

        return index;
    }

    /**
     * Looks up a country by name, ignoring case.
     */
    private com.syvitor.model.country.Country getSelectedCountry(String  strCountryName) {

        com.syvitor.model.country.Country country = null;
        if(countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                country = countries.get(i);
                if (country.getCountryName().equalsIgnoreCase(strCountryName))
                    return country;
            }
        }

        return country;
    }

    /**
     * Replaces the states and picks the one to show. Outside mode 2 it uses mStateID, leaving the
     * label alone when that is 0. In mode 2 it uses the loaded contact's state, then the selected
     * store's state, else resets the label to the prompt.
     */
    @Override
    public void setStateList(List<com.syvitor.model.state.State> stateResponse) {

        if(stateResponse != null && states != null) {
            this.states.removeAll(this.states);
            this.states = stateResponse;
            // Cleared so a state from the previous country's list is not kept as the selection.
            this.selectedState = null;
            if(mode != 2) {
                if (mStateID != 0) {
                    selectedState = getState((int)mStateID);
                    if(selectedState != null) {
                        stateView.setText(selectedState.getStateName());
                    }
                    else {
                        stateView.setText(getResources().getString(R.string.select_state));
                    }
                }
            }
            else {
                if(mContact != null) {
                    selectedState = getState(mContact.getStateId().intValue());
                    if (selectedState != null) {
                        stateView.setText(selectedState.getStateName());
                    } else {
                        if (selectedStore != null) {
                            selectedState = getState(selectedStore.getStateId().intValue());
                        }
                        if (selectedState != null) {
                            stateView.setText(selectedState.getStateName());
                        } else {
                            stateView.setText(getResources().getString(R.string.select_state));
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept for the store search in setStoreList, which walks these groups when the preset store is
     * missing.
     */
    @Override
    public void setGroupList(List<com.syvitor.model.group.Group> groupResponse) {

        if(groupResponse != null) {
            this.groups.removeAll(this.groups);
            this.groups = groupResponse;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A 401 code logs the user out; other errors close the loading dialog and show the service
     * message.
     */
    @Override
    public void onError(String message, int errorCode) {
        if(errorCode == 401) {
            applyLogout();
        }
        else {
            dismissLoadingDialog();
            BaseTask.showServiceErrorDialog(this, message);
        }
    }

    /**
     * Applies one store's data to the form the same way setStoreList does for the preset store,
     * including the state request for its country.
     */
    @Override
    public void setStore(Stores store) {

        if(store != null) {

                selectedStore = store;

                if (isGroupStore ) {


                    if (selectedStore.getNickname() != null && viewbyNick && viewbyNickForGroup) {
                        storeView.setText(selectedStore.getNickname());
                    } else {
                        storeView.setText(selectedStore.getStoreName());
                    }
                }
                else {
                    if (selectedStore.getNickname() != null && viewbyNick) {
                        storeView.setText(selectedStore.getNickname());
                    } else {
                        storeView.setText(selectedStore.getStoreName());
                    }
                }

                if (selectedStore.getCountryId() != null) {
                    mCountryID = selectedStore.getCountryId();
                }
                mStateID = selectedStore.getStateId();

                int selectedIndex = getSelectedCountry(mCountryID);
                countryView.setSelection(selectedIndex);

                mStatePresenter.getStates(String.valueOf(mOrgId), String.valueOf(mCountryID));

                addressView.setText(selectedStore.getAddress());
                if (selectedStore.getCity() != null) {
                    cityView.setText(selectedStore.getCity().toString());
                }
                if (selectedStore.getZipCode() != null) {
                    zipCodeView.setText(selectedStore.getZipCode().toString());
                }

        }

        dismissLoadingDialog();
    }

    /**
     * Counts as success only when the reply equals, ignoring case, the English text mapped from
     * the localized success message; any other reply shows the failure toast. Either way the
     * screen closes 2500 ms later.
     */
    @Override
    public void onContactCreated(String data) {

        if(data.equalsIgnoreCase(Dictionary.LOCAL_TO_ENGLISH.get(getResources().getString(R.string.message_success)))) {

           String successMsg = getResources().getString(R.string.contact_create_success);
           String message = app.getString(R.string.value_alert_title_success) + " " + successMsg;
           onToastMessage(message);
        }
        else {
            String failMsg = getResources().getString(R.string.contact_create_fail);
            String message = app.getString(R.string.value_alert_title_oops) + " " + failMsg;
            onToastMessage(message);
        }

        finishAfterToast(2500);
    }

    /**
     * Same success test as onContactCreated, with the update messages.
     */
    @Override
    public void onContactUpdate(String data) {
        if(data.equalsIgnoreCase(Dictionary.LOCAL_TO_ENGLISH.get(getResources().getString(R.string.message_success)))) {

            String successMsg = getResources().getString(R.string.contact_update_success);
            String message = app.getString(R.string.value_alert_title_success) + " " + successMsg;
            onToastMessage(message);
        }
        else {
            String failMsg = getResources().getString(R.string.contact_update_fail);
            String message = app.getString(R.string.value_alert_title_oops) + " " + failMsg;
            onToastMessage(message);
        }

        finishAfterToast(2500);
    }

    /**
     * Waits toastLength milliseconds on the main thread so the toast can be read, then closes the
     * dialog and finishes.
     */
    private void finishAfterToast(int toastLength) {

        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                finish();
            }
        }, toastLength);
    }

    /**
     * Copies the form into a new model contact. The state comes from selectedState, else from the
     * state label text. The store comes from selectedStore, else the store label text, else
     * mStoreID. If either cannot be resolved it shows a toast and returns null.
     */
    private com.syvitor.model.contact.Contact getContactObject()
    {


        com.syvitor.model.contact.Contact contact = new com.syvitor.model.contact.Contact();
        contact.setAddress(addressView.getText().toString());
        contact.setCity(cityView.getText().toString());
        contact.setCountryId(mCountryID);
        contact.setEmail(emailView.getText().toString());
        contact.setFirstName(firstNameView.getText().toString());
        contact.setJobTitle(jobTitleView.getText().toString());
        contact.setLastName(lastNameView.getText().toString());
        contact.setNotes(notes.getText().toString());
        contact.setPhone(phoneNumberView.getText().toString());

        if(this.selectedState != null) {
            contact.setStateId(this.selectedState.getId());
        }
        else {
            this.selectedState = null;
            this.selectedState = getState(stateView.getText().toString());
            if( this.selectedState != null) {
                contact.setStateId(this.selectedState.getId());
            }
            else {
                String errorMessage = getResources().getString(R.string.invalid_state);
                String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
                onToastMessage(message);
                return null;
            }
        }

        if(this.selectedStore != null) {
            contact.setStoreId(this.selectedStore.getId());
        }
        else {
            this.selectedStore = null;
            this.selectedStore = getStore(storeView.getText().toString());
            if( this.selectedStore != null) {
                contact.setStoreId(this.selectedStore.getId());
            }
            else {
                if(mStoreID != 0) {
                    contact.setStoreId(mStoreID);
                }
                else {
                    String errorMessage = getResources().getString(R.string.invalid_store, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
                    String message = app.getString(R.string.value_alert_title_oops) + " " + errorMessage;
                    onToastMessage(message);
                    return null;
                }

            }
        }



        contact.setZipCode(zipCodeView.getText().toString());
        // A new contact is sent with id 0; an update carries the loaded contact's id.
        if (mode == 1)
            contact.setId(0L);
        else
            contact.setId(mContact.getId());

        return contact;
    }


    /**
     * Builds display names in the order of stores, using a nickname only where the permissions
     * allow it and the nickname is set.
     */
    private String[] getStoreList(List<Stores> stores) {

        String[] arr=new String[stores.size()];
        for (int i=0;i<stores.size();i++) {
            Stores store = stores.get(i);

            if(isGroupStore) {

                if (viewbyNick && viewbyNickForGroup) {
                    if (store.getNickname() != null) {
                        arr[i] = store.getNickname();
                    } else {
                        arr[i] = store.getStoreName();
                    }
                } else {
                    arr[i] = store.getStoreName();
                }
            }
            else {
                if (store.getNickname() != null && viewbyNick) {
                    arr[i] = store.getNickname();
                } else {
                    arr[i] = store.getStoreName();
                }
            }
        }

        return arr;
    }

    private boolean validateEmail(String email) {

        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    /**
     * Pattern.matches compiles VALID_PHONE on each call and needs the whole string to match.
     */
    private boolean validatePhone(String phone) {

        boolean bRet = Pattern.matches(VALID_PHONE, phone);

        return bRet;
    }

    /**
     * A missing key leaves its flag false; with a null map the flags keep their current values.
     */
    private void setViewByNickStatus() {


        if(permissionMap != null) {

            viewbyNick = false;
            viewbyNickForGroup = false;

            if (permissionMap.containsKey("ViewStoreNick")) {
                viewbyNick = permissionMap.get("ViewStoreNick").booleanValue();
            }

            if (permissionMap.containsKey("ViewStoreDownLineNick")) {
                viewbyNickForGroup = permissionMap.get("ViewStoreDownLineNick").booleanValue();
            }
        }
    }


}
