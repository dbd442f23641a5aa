/*
 * Hosts the contacts screen: it sets up the toolbar with an up button and a title that can include
 * a store nickname, and owns a floating action button. A fragment registers a listener to handle
 * clicks on the button and calls the overridden setters to change its image and visibility.
 */
package com.syvitor.contact;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.CustomFragment;

public class ContactsActivity extends CustomActivity {

    private FloatingActionButton fab;
    /**
     * Holds a single listener; each call to setFabListener replaces the previous one.
     */
    private CustomFragment.MainFabListener fabListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = getString(R.string.tab_contacts);
        // With a store nickname in the launch extras, the title reads "<contacts tab title> -
        // <nickname>".
        if(extras.containsKey("storeNickName")){
            title = title + " - " + extras.getString("storeNickName");
        }
        getSupportActionBar().setTitle(title);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that comes before any listener is registered does nothing.
                if (fabListener != null) {
                    fabListener.onFabClick();
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Changing the image also shows the button, even if it was hidden.
     */
    @Override
    public void setFabImage(int resId) {
        fab.setImageResource(resId);
        fab.show();
    }

    @Override
    public void setFabVisible(boolean visible) {
        if (visible) fab.show();
        else fab.hide();
    }

    @Override
    public void setFabListener(CustomFragment.MainFabListener fabListenerIn) {
        fabListener = fabListenerIn;
    }

}
