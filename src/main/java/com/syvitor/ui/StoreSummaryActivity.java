/*
 * Shows a store summary screen titled with the app's singular store label, with a white back arrow
 * in the toolbar that closes the activity.
 */
package com.syvitor.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.SyviTorApplication;

public class StoreSummaryActivity extends CustomActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_summary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String storeLabel = SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular();

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.title_store_summary, storeLabel));

        // The back arrow is wrapped so it can be tinted on every API level.
        Drawable drawable = DrawableCompat.wrap(app.getResources().getDrawable(R.drawable.baseline_arrow_back_black_24dp));
        // mutate gives this drawable its own state, so the white tint does not change other users
        // of the same resource.
        DrawableCompat.setTint(drawable.mutate(), Color.WHITE);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreSummaryActivity.this.finish();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
