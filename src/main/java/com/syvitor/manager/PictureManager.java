/*
 * Loads the organization's photo categories from the server, sorts them by name and writes them to
 * the local category table. getPictureCategoriesAsync queues a Volley request on the shared
 * RestQueue. On success, its listener replaces the public categories list, saves it through
 * saveCategoryResponseData and reports GET_PICTURE_CATEGORIES with a Boolean telling whether every
 * row was inserted. Request failures go to the listener built by createMyReqErrorListener for the
 * same task id.
 */
package com.syvitor.manager;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.syvitor.model.Session;
import com.syvitor.model.form.Category;
import com.syvitor.persistence.FormDatabaseHelper;
import com.syvitor.provider.CategoryProvider;
import com.syvitor.service.GsonRequest;
import com.syvitor.service.RestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureManager extends AbstractManager {

    protected static final String TAG = "PictureManager";

    /**
     * Replaced on each successful fetch by a sorted, fixed-size list backed by the response array.
     */
    public List<Category> categories = new ArrayList<>();

    public PictureManager(Context context) {
        super(context);
    }

    public void getPictureCategoriesAsync() {
        final Session session = context.getSession();
        RestQueue restQueue = RestQueue.getInstance();
        GsonRequest jsonObjReq = new GsonRequest<>(
                "/organizations/" + session.orgId + "/photos/categories",
                Category[].class,
                null,
                new com.android.volley.Response.Listener<Category[]>() {
                    @Override
                    public void onResponse(Category[] res) {
                        // Arrays.asList wraps the array without copying, so sorting the list below
                        // reorders the array in place.
                        categories = Arrays.asList(res);
                        Collections.sort(categories, new Comparator<Category>() {
                            @Override
                            public int compare(Category o1, Category o2) {
                                // Case-insensitive, so "apple" sorts before "Banana".
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        });

                        boolean success = saveCategoryResponseData(categories);
                        // The boolean is autoboxed and goes to the Object constructor of Response,
                        // so hasError() is false even when the save was incomplete; callers must
                        // read getResponse() to tell.
                        taskSucceeded(GET_PICTURE_CATEGORIES, new Response(success));
                    }
                },
                createMyReqErrorListener(GET_PICTURE_CATEGORIES));

        // Volley policy: 60 000 ms timeout, one retry, and a backoff multiplier of 1.0, so the
        // retry also waits 60 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        restQueue.addToRequestQueue(jsonObjReq);
    }

    /**
     * Marks each category active and turns it into one ContentValues row, then inserts all rows in
     * a single bulkInsert call. Returns true only if the provider reports exactly as many inserted
     * rows as categories. For an empty list this means true when the provider reports 0.
     */
    private boolean saveCategoryResponseData(List<Category> categories) {
        ContentValues[] values = new ContentValues[categories.size()];

        for (int j = 0; j < categories.size(); ++j) {

            Category category = categories.get(j);
            // Mutates the shared Category objects, so the public categories list also sees them as
            // active.
            category.setActive(true);

            ContentValues cv = new ContentValues();
            FormDatabaseHelper.CategoryRecordTable.populateContentValues(cv, category);
            values[j] = cv;
        }

        int rowsInserted = getContext().getContentResolver().bulkInsert(CategoryProvider.CATEGORIES_URI, values);
        return (rowsInserted == categories.size());

    }


}
