/*
 * Shows one image, given by a "link" extra, in a full-screen view. The static getIntent builds the
 * launching intent, onCreate reads the link, and the save and restore callbacks carry it across
 * recreation. onResume loads it with Glide, showing a spinner meanwhile, and loads nothing when
 * the link is missing or empty.
 */
package com.syvitor.ui.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;

public class FullScreenImageActivity extends CustomActivity {
    private static final String TAG = "FullScreenImageActivity";
    private TouchImageView image;

    private String link;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fulscreen_image_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("");
        // The toolbar is installed as the action bar and then hidden straight away.
        getSupportActionBar().hide();
        image = findViewById(R.id.info_image_view);

        // Without a "link" extra, link stays null and onResume returns before loading.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("link")) {
                link = getIntent().getExtras().getString("link");
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("link", link);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so the saved link replaces the one read from
        // the intent.
        link = savedInstanceState.getString("link");

    }

    /**
     * A static overload, distinct from Activity.getIntent(), that puts the link under the same
     * "link" key onCreate reads.
     */
    public static Intent getIntent(Context c, String link) {
        Intent intent = new Intent(c, FullScreenImageActivity.class);
        intent.putExtra("link",link);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // TextUtils.isEmpty is true for both null and "".
        if(TextUtils.isEmpty(link)) {
            return;
        }

        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(FullScreenImageActivity.this);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        // Runs on every resume; DiskCacheStrategy.ALL caches both the source and the transformed
        // image, and centerInside scales it down to fit without cropping.
        Glide.with(FullScreenImageActivity.this)
                .load(link)
                .apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(circularProgressDrawable)
        .centerInside())
                .into(image);
    }

}
